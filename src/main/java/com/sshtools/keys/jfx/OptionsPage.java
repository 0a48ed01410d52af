/*
 * Options tile: onConfigure binds the agent socket field and verbose check box to the app
 * preferences, close releases that binding, and Back removes the tile.
 */
package com.sshtools.keys.jfx;

import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.PrefBind;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

public class OptionsPage extends AbstractTile<KeyUIApp> {
	private PrefBind prefBind;

	@FXML
	TextField agentSocket;
	@FXML
	CheckBox verbose;

	@Override
	protected void onConfigure() {
		// The control ids are the preference keys DeployPage reads.
		prefBind = new PrefBind(getContext().getContainer().getAppPreferences());
		prefBind.bind(agentSocket);
		prefBind.bind(verbose);
	}

	/**
	 * Needs onConfigure to have run first, as that is where prefBind is set.
	 */
	@Override
	public void close() {
		prefBind.close();
	}

	@FXML
	private void back(ActionEvent evt) {
		getTiles().remove(this);
	}
}
