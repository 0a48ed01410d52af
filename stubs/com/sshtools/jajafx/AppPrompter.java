/*
 * Stand-in for the jajafx prompter: asks with dialogs on the JavaFX thread, owned by the tiles'
 * window, blocking the calling thread until answered.
 */
package com.sshtools.jajafx;

import com.sshtools.sequins.Prompter;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.PasswordField;

public class AppPrompter implements Prompter {
	private final Tiles<?> tiles;
	private final ResourceBundle bundle;

	public AppPrompter(Tiles<?> tiles, ResourceBundle bundle) {
		this.tiles = tiles;
		this.bundle = bundle;
	}

	@Override
	public String password(String key, Object... args) {
		return onFx(() -> {
			var field = new PasswordField();
			var dialog = new Dialog<String>();
			dialog.initOwner(tiles.getScene().getWindow());
			dialog.setHeaderText(text(key, args));
			dialog.getDialogPane().setContent(field);
			dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
			dialog.setResultConverter(b -> b == ButtonType.OK ? field.getText() : null);
			Platform.runLater(field::requestFocus);
			return dialog.showAndWait().orElse(null);
		});
	}

	@Override
	public boolean yesNo(String key, Object... args) {
		return onFx(() -> {
			var alert = new Alert(Alert.AlertType.CONFIRMATION, text(key, args), ButtonType.YES, ButtonType.NO);
			alert.initOwner(tiles.getScene().getWindow());
			alert.setHeaderText(null);
			return alert.showAndWait().orElse(ButtonType.NO) == ButtonType.YES;
		});
	}

	private String text(String key, Object... args) {
		return MessageFormat.format(bundle.getString(key), args);
	}

	private static <T> T onFx(Supplier<T> task) {
		return Platform.isFxApplicationThread() ? task.get() : CompletableFuture.supplyAsync(task, Platform::runLater).join();
	}
}
