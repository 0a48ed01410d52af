/*
 * Stand-in for the jajafx wizard page: a node whose view is <SimpleName>.fxml beside the class,
 * loaded with the page as controller and the bundle named after the class when there is one.
 */
package com.sshtools.jajafx;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public abstract class AbstractTile<A extends JajaFXApp<?>> extends StackPane {
	private Tiles<A> tiles;

	@SuppressWarnings("unchecked")
	void init(Tiles<?> tiles) {
		this.tiles = (Tiles<A>) tiles;
		var url = getClass().getResource(getClass().getSimpleName() + ".fxml");
		if (url == null)
			return;
		var loader = new FXMLLoader(url);
		loader.setClassLoader(getClass().getClassLoader());
		loader.setController(this);
		try {
			loader.setResources(ResourceBundle.getBundle(getClass().getName()));
		} catch (MissingResourceException mre) {
		}
		try {
			getChildren().add(loader.<Node>load());
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}

	public Tiles<A> getTiles() {
		return tiles;
	}

	public A getContext() {
		return tiles.app;
	}

	protected void onConfigure() {
	}

	public void shown() {
	}

	public void hidden() {
	}

	public void close() {
	}
}
