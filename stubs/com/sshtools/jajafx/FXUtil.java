/*
 * Stand-in for the jajafx helpers: spinning icons and integer text fields.
 */
package com.sshtools.jajafx;

import java.nio.file.Path;
import java.util.Optional;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.util.Duration;

public final class FXUtil {

	private FXUtil() {
	}

	public static void spin(Node node, boolean spin) {
		var anim = (RotateTransition) node.getProperties().computeIfAbsent(FXUtil.class, k -> {
			var rt = new RotateTransition(Duration.seconds(1), node);
			rt.setByAngle(360);
			rt.setCycleCount(Animation.INDEFINITE);
			rt.setInterpolator(Interpolator.LINEAR);
			return rt;
		});
		if (spin)
			anim.play();
		else {
			anim.stop();
			node.setRotate(0);
		}
	}

	public static void makeIntegerTextField(int min, int max, TextField field) {
		field.setTextFormatter(new TextFormatter<>(c -> {
			var text = c.getControlNewText();
			if (text.isEmpty())
				return c;
			try {
				var val = Integer.parseInt(text);
				return val >= min && val <= max ? c : null;
			} catch (NumberFormatException nfe) {
				return null;
			}
		}));
	}

	public static String textOrPrompt(TextField field) {
		var text = field.getText();
		return text == null || text.isBlank() ? field.getPromptText() : text;
	}

	public static int intTextfieldValue(TextField field) {
		return Integer.parseInt(textOrPrompt(field));
	}

	public static Optional<Path> emptyPathIfBlankString(String path) {
		return path == null || path.isBlank() ? Optional.empty() : Optional.of(Path.of(path));
	}
}
