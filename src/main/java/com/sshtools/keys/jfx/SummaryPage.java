/*
 * Confirmation page shown before deployment. shown() collects the selected host and profile from
 * FoundServicesPage, the action from ActionPage and the user and key-server settings from
 * ProvisionPage, then fills the labels. It throws IllegalStateException if no host or profile is
 * selected. deploy opens DeployPage.
 */
package com.sshtools.keys.jfx;

import com.nervepoint.discoinferno.domain.HostService;
import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.FXUtil;
import com.sshtools.jajafx.PageTransition;
import com.sshtools.jajafx.Tiles;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import org.kordamp.ikonli.javafx.FontIcon;

public class SummaryPage extends AbstractTile<KeyUIApp> {
	
	static final ResourceBundle RESOURCES = ResourceBundle.getBundle(SummaryPage.class.getName());

	@FXML
	private Label deployHostAndPort;
	@FXML
	private Label deployAsUsername;
	@FXML
	private Label keyServer;
	@FXML
	private Label action;
	@FXML
	private Hyperlink actionButton;
	@FXML
	private FontIcon actionButtonIcon;
	
	@Override
	protected void onConfigure() {}

	/**
	 * Every label is recomputed from the other pages' current state on each call, so it reflects
	 * changes made after going back. onConfigure does nothing.
	 */
	public void shown() {
		
		Tiles<KeyUIApp> wiz = getTiles();
		ActionPage actionPage = wiz.getPage(ActionPage.class);
		FoundServicesPage foundServicesPage = wiz.getPage(FoundServicesPage.class);
		ProvisionPage provisionPage = wiz.getPage(ProvisionPage.class);
		
		HostService selectedHost = foundServicesPage.getSelectedHostService().orElseThrow(() -> new IllegalStateException("No host is selected."));
		Profile selectedProfile = foundServicesPage.getSelectedProfile().orElseThrow(() -> new IllegalStateException("No host is selected."));
		
		// A blank profile username is shown as root, the same default Profiles writes when saving.
		var username = selectedProfile.getUsername().equals("") ? "root" : selectedProfile.getUsername();
		// The insertion-ordered set puts the connecting user first and drops repeats. For example,
		// username root with other users "root admin" gives "root,admin".
		Set<String> allUsers = new LinkedHashSet<>();
		if(provisionPage.provisionConnectingUser.isSelected())
			allUsers.add(username);
		// The text is split on runs of whitespace. Leading whitespace yields an empty first token,
		// which the filter removes. For example, " alice\n bob" gives alice and bob.
		allUsers.addAll(Arrays.asList(provisionPage.otherUsers.getText().split("\\s+")).
				stream().
				filter(ss -> !ss.equals("")).
				map(String::trim).
				collect(Collectors.toList()));
		
		// The same clean check picks the summary text, the button text and its icon, so all three
		// always agree.
		action.setText(actionPage.clean.isSelected() ? RESOURCES.getString("clean") : RESOURCES.getString("installOrUpdate"));
		actionButton.setText(actionPage.clean.isSelected() ? RESOURCES.getString("clean") : RESOURCES.getString("installOrUpdate"));
		actionButtonIcon.setIconLiteral(actionPage.clean.isSelected() ? "fas-eraser" : "fas-upload");
		// The joined user list, the host address and the port are passed as the three format
		// arguments.
		deployHostAndPort.setText(MessageFormat.format(RESOURCES.getString("deployUsersHostAndPort"), 
				String.join(",", allUsers), 
				selectedHost.getAddress().getHostAddress(), selectedHost.getPort()));
		deployAsUsername.setText(username);
		keyServer.setText(MessageFormat.format(RESOURCES.getString("keyServerHostAndPort"), 
				FXUtil.textOrPrompt(provisionPage.keyServer), 
				FXUtil.textOrPrompt(provisionPage.keyServerPort)));
		
	}
	
	@Override
	public void close() {
	}

	@FXML
	private void back(ActionEvent evt) {
		getTiles().remove(this);
	}

	/**
	 * Public and FXML-bound, so it can be triggered both from the view and from code.
	 */
	@FXML
	public void deploy() {
		getTiles().popup(DeployPage.class, PageTransition.FROM_RIGHT);
	}
}
