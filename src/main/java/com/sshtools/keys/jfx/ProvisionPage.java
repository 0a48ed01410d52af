/*
 * Provisioning settings page. It requires a key server and an authentication key, limits the port
 * to integers from 0 to 65535, and persists the controls through preference bindings. It shows the
 * provisioning section only while ActionPage's install/update choice is selected. Next stays
 * disabled until validation passes. SummaryPage reads several of these package-private controls
 * directly.
 */
package com.sshtools.keys.jfx;

import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.FXUtil;
import com.sshtools.jajafx.PageTransition;
import com.sshtools.jajafx.PrefBind;

import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class ProvisionPage extends AbstractTile<KeyUIApp> {
	
	static final ResourceBundle RESOURCES = ResourceBundle.getBundle(ProvisionPage.class.getName());

	/**
	 * Owns the preference bindings and is released in close.
	 */
	private PrefBind prefBind;

	@FXML
	TextField keyServer;
	
	@FXML
	TextField keyServerPort;

	@FXML
	CheckBox provisionConnectingUser;
	
	@FXML
	CheckBox provisionOtherUsers;
	
	@FXML
	CheckBox confirmConfigChanges;
	
	@FXML
	CheckBox backupConfiguration;

	@FXML
	CheckBox forceSyncronization;
	
	@FXML
	CheckBox preventRootLogin;
	
	@FXML
	CheckBox removePasswordAuthentication;
	
	@FXML
	TextArea otherUsers;
	
	@FXML
	TextField keyServerAuthenticationKey;
	
	@FXML
	VBox provisioning;
	
	@FXML
	Hyperlink next;
	
	private ValidationSupport validationSupport;
	
	@Override
	protected void onConfigure() {
		
		validationSupport = new ValidationSupport();
		validationSupport.registerValidator(keyServer,
				Validator.createEmptyValidator(
						RESOURCES.getString("keyServer.required")
				)
		);
		validationSupport.registerValidator(keyServerAuthenticationKey,
				Validator.createEmptyValidator(
						RESOURCES.getString("keyServerAuthenticationKey.required")
				)
		);
		
		FXUtil.makeIntegerTextField(0, 65535, keyServerPort);
		
		prefBind = new PrefBind(KeyUIApp.PREFERENCES);
		// The controls are bound in three calls grouped by control kind: text fields, check boxes,
		// then the text area.
		prefBind.bind(keyServer, keyServerPort, keyServerAuthenticationKey);
		prefBind.bind(provisionConnectingUser, provisionOtherUsers, backupConfiguration, preventRootLogin, 
				removePasswordAuthentication, forceSyncronization, confirmConfigChanges);
		prefBind.bind(otherUsers);
		
		
		ActionPage actionPage = getTiles().getPage(ActionPage.class);
		// Binding managed to visible makes the hidden section give up its layout space, so nothing
		// leaves a gap.
		provisioning.managedProperty().bind(provisioning.visibleProperty());
		// This reads ActionPage through the tile set, so that page must already be reachable there
		// when this page is configured.
		provisioning.visibleProperty().bind(actionPage.installUpdate.selectedProperty());
		// The other-users list can only be edited while provisionOtherUsers is ticked.
		otherUsers.disableProperty().bind(Bindings.not(provisionOtherUsers.selectedProperty()));
		next.disableProperty().bind(validationSupport.invalidProperty());
	}

	@FXML
	private void next(ActionEvent evt) {
		getTiles().popup(SummaryPage.class, PageTransition.FROM_RIGHT);
	}

	@FXML
	private void back(ActionEvent evt) {
		getTiles().remove(this);
	}
	
	@FXML
	private void signUp(ActionEvent evt) {
		// Opens the sign-up page through the application's host services, which is usually the
		// default browser.
		getContext().getHostServices().showDocument("https://signup.vendor.example");
	}

	/**
	 * Returns true when none of the two registered validators reports an empty field.
	 */
	public boolean validate() {
		return !validationSupport.isInvalid();
	}

	@Override
	public void close() {
		prefBind.close();
	}
}
