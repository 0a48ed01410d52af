/*
 * Lets the user pick one of two actions with a radio group and then move on to the authentication
 * page. The chosen toggle is saved in the app preferences through PrefBind. onConfigure must run
 * before close, because close releases the binding that onConfigure creates.
 */
package com.sshtools.keys.jfx;

import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.PageTransition;
import com.sshtools.jajafx.PrefBind;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;

public class ActionPage extends AbstractTile<KeyUIApp> {
	private PrefBind prefBind;
	
	@FXML
	ToggleGroup action;
	@FXML
	RadioButton clean;
	@FXML
	RadioButton installUpdate;
	@FXML
	Hyperlink next;
	
	@Override
	protected void onConfigure() {
		// The next link stays disabled until some toggle in the group is selected.
		next.disableProperty().bind(Bindings.isNull(action.selectedToggleProperty()));
		prefBind = new PrefBind(KeyUIApp.PREFERENCES);
		prefBind.bind(action, "action");
	}
	
	@Override
	public void close() {
		prefBind.close();
	}
	
    @FXML
    private void clean(MouseEvent evt) {
    	clean.setSelected(true);
    	selectAndNext(evt);
    }

    @FXML
    private void installUpdate(MouseEvent evt) {
    	installUpdate.setSelected(true);
    	selectAndNext(evt);
    }

    @FXML
    private void selectAndNext(MouseEvent evt) {
    	if(evt.getClickCount() == 2) {
    		next(null);
    	}
    }
    
    @FXML
    private void next(ActionEvent evt) {
        getTiles().popup(AuthenticationPage.class,
        		PageTransition.FROM_RIGHT);
	}

    @FXML
    private void back(ActionEvent evt) {
        getTiles().remove(this);
	}
	
	

}
