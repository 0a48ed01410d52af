/*
 * Last wizard page: its only action asks the tile container to start the wizard again, and its
 * configure and close hooks do nothing.
 */
package com.sshtools.keys.jfx;

import com.sshtools.jajafx.AbstractTile;

import java.util.ResourceBundle;

import javafx.fxml.FXML;

public class DonePage extends AbstractTile<KeyUIApp> {
	static final ResourceBundle RESOURCES = ResourceBundle.getBundle(DonePage.class.getName());
	
	@Override
	protected void onConfigure() {
	}

	@Override
	public void close() {
	}
	@FXML
	public void startAgain() {
		getTiles().startAgain();
	}
}
