/*
 * JavaFX application that takes its window title and icon from resources, tries to open the
 * operating-system keyring, and fills the window with a tile wizard that starts at SearchPage.
 */
package com.sshtools.keys.jfx;

import com.github.javakeyring.BackendNotSupportedException;
import com.github.javakeyring.Keyring;
import com.sshtools.jajafx.JajaFXApp;
import com.sshtools.jajafx.PageTransition;
import com.sshtools.jajafx.Tiles;

import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.scene.Node;

public class KeyUIApp extends JajaFXApp<KeyUI> {

	static final ResourceBundle RESOURCES = ResourceBundle.getBundle(KeyUI.class.getName());
	static final Preferences PREFERENCES = Preferences.userNodeForPackage(KeyUI.class);

	private Tiles<KeyUIApp> wizard;
	private Keyring keyring;

	public static void main(String[] args) {
		launch(args);
	}

	public KeyUIApp() {
		// The shared app instance is cast to KeyUI, so it must have been created as a KeyUI before
		// this runs.
		super(KeyUIApp.class.getResource("icon.png"), RESOURCES.getString("title"), (KeyUI) KeyUI.getInstance());
		try {
			// If no keyring backend is supported, the error is only printed. keyring stays null,
			// and isKeyringAvailable then returns false.
			keyring = Keyring.create();
		} catch (BackendNotSupportedException e) {
			e.printStackTrace();
		}
	}

	public boolean isKeyringAvailable() {
		return keyring != null;
	}
	
	@Override
	protected Node createContent() {
		wizard = new Tiles<>(this);
		// SearchPage is shown first, and later pages get its HostServices through the tile set.
		wizard.popup(SearchPage.class, PageTransition.FROM_RIGHT);
		wizard.getStyleClass().add("padded");
		return wizard;
	}

}
