/*
 * Probes one host that the user typed for SSH services, on a background thread. When services are
 * found it adds them to the search page's host services and closes this page. The controls are
 * locked and a spinner is shown while the probe runs. Every UI change made by the worker is posted
 * back to the FX thread.
 */
package com.sshtools.keys.jfx;

import com.nervepoint.discoinferno.service.FinderService;
import com.sshteam.lib.SshServerFinder;
import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.FXUtil;
import com.sshtools.sequins.Progress;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid;
import org.kordamp.ikonli.javafx.FontIcon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddHostPage extends AbstractTile<KeyUIApp> {
	static final Logger LOG = LoggerFactory.getLogger(AddHostPage.class);
    static final ResourceBundle RESOURCES = ResourceBundle.getBundle(AddHostPage.class.getName());
    
    @FXML
    Label text;
    @FXML
    Label status;
    @FXML
    TextField address;
    @FXML
    Hyperlink submit;
    @FXML
    Hyperlink cancel;

    @FXML
    private void add() {
    	submit.setDisable(true);
    	address.setDisable(true);
    	status.setVisible(true);
    	status.setText(MessageFormat.format(RESOURCES.getString("probing"), address.getText()));
    	var spinGraphic = FontIcon.of(FontAwesomeSolid.SPINNER);
        spinGraphic.getStyleClass().addAll("icon-success", "medium-icon");
        FXUtil.spin(spinGraphic, true);
        status.setGraphic(spinGraphic);
    	// Name lookup and probing can block, so they run off the FX thread; getByName also accepts
    	// a literal IP address.
    	new Thread(() -> {
    		try {
    			var addr = InetAddress.getByName(address.getText());
    			var sshServerFinder = new SshServerFinder(FinderService.FindType.SERVICES, () -> Progress.sink(), Arrays.asList(addr));
    			sshServerFinder.find();
    			
    			var searchPage = getTiles().getPage(SearchPage.class);
    			var hostServices = searchPage.getHostServices();
    			var found = sshServerFinder.getSshServices();
    			// An empty result is turned into an exception, so it takes the same path as a
    			// failed lookup or probe and shows the probeFailed message.
    			if(found.size() == 0) {
    				throw new Exception(RESOURCES.getString("noSSHServicesFound"));
    			}
    			found.forEach(hs -> hostServices.addUserHostService(hs));
    			
    			Platform.runLater(() -> {
    				spinGraphic.getStyleClass().remove("icon-success");
    		    	status.setVisible(false);
    				getTiles().remove(this);
    			});
    		}
    		catch(Exception e) {
    			LOG.error("Failed to probe.", e);
    			Platform.runLater(() -> {
    				spinGraphic.getStyleClass().remove("icon-success");
    		    	spinGraphic.getStyleClass().add("icon-danger");
	    			spinGraphic.setIconCode(FontAwesomeSolid.EXCLAMATION_CIRCLE);
    				status.setText(MessageFormat.format(RESOURCES.getString("probeFailed"), address.getText(), e.getLocalizedMessage()));
    			});
    		}
    		finally {
    			// This is queued after the success or failure runnable, so the spin stops and the
    			// controls are re-enabled in every case, after the status has been updated.
    			Platform.runLater(() -> {
    		        FXUtil.spin(spinGraphic, false);
    		    	submit.setDisable(false);
    		    	address.setDisable(false);
    			});
    		}
    	}, "Start").start();
    }

    @FXML
    private void cancel() {
    	getTiles().remove(this);
    }
}
