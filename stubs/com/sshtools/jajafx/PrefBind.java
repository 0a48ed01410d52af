/*
 * Stand-in for the jajafx preference binding: restores controls from preferences, then saves every
 * change until closed.
 */
package com.sshtools.jajafx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.prefs.Preferences;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleGroup;

public class PrefBind {
	private final Preferences prefs;
	private final List<Runnable> unbinds = new ArrayList<>();

	public PrefBind(Preferences prefs) {
		this.prefs = prefs;
	}

	public void bind(ToggleGroup group, String key) {
		bind(group.selectedToggleProperty(), key, id -> group.getToggles().stream()
				.filter(t -> id.equals(((Node) t).getId())).findFirst().ifPresent(group::selectToggle),
				t -> ((Node) t).getId());
	}

	public void bind(TextInputControl... controls) {
		for (var c : controls)
			bind(c.textProperty(), c.getId(), c::setText, s -> s);
	}

	public void bind(CheckBox... controls) {
		for (var c : controls)
			bind(c.selectedProperty(), c.getId(), s -> c.setSelected(Boolean.parseBoolean(s)), String::valueOf);
	}

	public void close() {
		unbinds.forEach(Runnable::run);
		unbinds.clear();
	}

	private <T> void bind(ObservableValue<T> value, String key, Consumer<String> restore, Function<T, String> save) {
		var saved = prefs.get(key, null);
		if (saved != null)
			restore.accept(saved);
		ChangeListener<T> l = (o, ov, nv) -> {
			if (nv == null)
				prefs.remove(key);
			else
				prefs.put(key, save.apply(nv));
		};
		value.addListener(l);
		unbinds.add(() -> value.removeListener(l));
	}
}
