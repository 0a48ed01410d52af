/*
 * Stand-in for the jajafx JavaFX application: one window with a title, an icon and the app's content.
 */
package com.sshtools.jajafx;

import java.net.URL;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public abstract class JajaFXApp<C extends JajaApp<?>> extends Application {
	private final URL icon;
	private final String title;
	private final C container;

	protected JajaFXApp(URL icon, String title, C container) {
		this.icon = icon;
		this.title = title;
		this.container = container;
	}

	protected abstract Node createContent();

	public C getContainer() {
		return container;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void start(Stage stage) {
		stage.setTitle(title);
		stage.getIcons().add(new Image(icon.toString()));
		stage.setScene(new Scene(new StackPane(createContent()), 640, 520));
		stage.show();
	}
}
