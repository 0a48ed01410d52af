/*
 * Stand-in for the jajafx about page, built in code: title, the command's version lines, the
 * inception year and a back link.
 */
package com.sshtools.jajafx;

import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import picocli.CommandLine;

public class AboutPage extends AbstractTile<JajaFXApp<?>> {

	@Override
	protected void onConfigure() {
		var container = JajaApp.getInstance();
		var title = new Label(getContext().getTitle());
		title.setStyle("-fx-font-size: 2em; -fx-font-weight: bold;");
		var box = new VBox(8, title);
		box.setAlignment(Pos.CENTER);
		try {
			var provider = container.getClass().getAnnotation(CommandLine.Command.class).versionProvider();
			for (var line : provider.getDeclaredConstructor().newInstance().getVersion())
				box.getChildren().add(new Label(line));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		var back = new Hyperlink("Back");
		back.setOnAction(e -> getTiles().remove(this));
		box.getChildren().addAll(new Label("\u00a9 " + container.getInceptionYear()), back);
		getChildren().add(box);
	}
}
