/*
 * Edits the login settings of the profile selected on the found-services page, and picks the
 * directives file that the deploy step uses later. The username, key and three authentication
 * checkboxes are bound both ways to that profile, so each edit lands in it at once. Both back and
 * next save the profiles before leaving. The directives path and its update checkbox are saved
 * separately through PrefBind.
 */
package com.sshtools.keys.jfx;

import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.PageTransition;
import com.sshtools.jajafx.PrefBind;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

public class AuthenticationPage extends AbstractTile<KeyUIApp> {
    static final ResourceBundle RESOURCES = ResourceBundle.getBundle(AuthenticationPage.class.getName());
	private PrefBind prefBind;
    
    @FXML
    private TextField username;
    @FXML
    private TextField privateKey;
    @FXML
    private CheckBox agentAuthentication;
    @FXML
    private CheckBox passwordAuthentication;
    @FXML
    private CheckBox defaultIdentities;
    @FXML
    TextField directivesFile;
    @FXML
    CheckBox updateDirectives;
    private FileChooser keyChooser;
    private FileChooser directivesChooser;
    
	@Override
	public void close() {
		prefBind.close();
	}
    

    @Override
    protected void onConfigure() {
    	prefBind = new PrefBind(KeyUIApp.PREFERENCES);
    	prefBind.bind(directivesFile);
    	prefBind.bind(updateDirectives);
    	
        // A selected profile is required; reaching this page without one throws
        // IllegalStateException during configuration.
        var foundServicesPage = getTiles().getPage(FoundServicesPage.class);
        var profile = foundServicesPage.getSelectedProfile().
        		orElseThrow( () -> new IllegalStateException("No target is selected."));
        
        // The prompt shows root because the deploy page uses root when the username is empty.
        username.setPromptText("root");
        username.textProperty().bindBidirectional(profile.usernameProperty());
        privateKey.textProperty().bindBidirectional(profile.identityFileProperty());
        agentAuthentication.selectedProperty().bindBidirectional(profile.agentAuthenticationProperty());
        passwordAuthentication.selectedProperty().bindBidirectional(profile.passwordAuthenticationProperty());
        defaultIdentities.selectedProperty().bindBidirectional(profile.defaultIdentitiesProperty());
        
        // When this path exists relative to the working directory, it is shown only as prompt
        // text; the field itself stays empty unless the user types or browses.
        var devConfig = Path.of("../key-management-install4j/conf/sshteam_config");
        if (Files.exists(devConfig)) {
        	directivesFile.setPromptText(devConfig.toString());
        }
    }

    @FXML
    private void back(ActionEvent evt) {
    	// Saving here as well as in next keeps the edits made on this page even when the user goes
    	// back.
    	getTiles().getPage(FoundServicesPage.class).getProfiles().save();
        getTiles().remove(this);
    }
    
    @FXML
    private void browseDirectivesFile() {
        // The chooser is created once and reused, so later dialogs keep its state; its starting
        // folder is the one holding the prompt text's path at first use.
        if(directivesChooser == null) {
        	directivesChooser = new FileChooser();
        	directivesChooser.setInitialDirectory(Paths.get(directivesFile.getPromptText()).toAbsolutePath().getParent().toFile());
        }
        directivesChooser.setTitle(RESOURCES.getString("directivesFile.choose.title"));
        var selectedFile = directivesChooser.showOpenDialog(getScene().getWindow());
        if (selectedFile != null) {
        	directivesFile.setText(selectedFile.getAbsolutePath());
        }
    }
    

    @FXML
    private void browsePrivateKey() {
        // Created once and reused; the first dialog starts in the .ssh folder under the user's
        // home directory.
        if(keyChooser == null) {
        	keyChooser = new FileChooser();
        	keyChooser.setInitialDirectory(Paths.get(System.getProperty("user.home"), ".ssh").toFile());
        }
        keyChooser.setTitle(RESOURCES.getString("privateKey.choose.title"));
        // A cancelled dialog returns null and leaves the field unchanged.
        var selectedFile = keyChooser.showOpenDialog(getScene().getWindow());
        if (selectedFile != null) {
        	privateKey.setText(selectedFile.getAbsolutePath());
        }
    }

    @FXML
    private void next(ActionEvent evt) {
    	getTiles().getPage(FoundServicesPage.class).getProfiles().save();
        // Moves on to the provisioning options; the deploy page later reads this page's
        // directivesFile text directly.
        getTiles().popup(ProvisionPage.class,
        		PageTransition.FROM_RIGHT);
    }
}
