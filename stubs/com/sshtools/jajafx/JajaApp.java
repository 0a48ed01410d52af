/*
 * Stand-in for the jajafx application container: the picocli command that launches the JavaFX app.
 */
package com.sshtools.jajafx;

import com.sshtools.jaul.RegisteredApp;

import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javafx.application.Application;

public abstract class JajaApp<A extends JajaFXApp<?>> implements Callable<Integer> {

	public abstract static class JajaAppBuilder<T extends JajaApp<A>, B extends JajaAppBuilder<T, B, A>, A extends JajaFXApp<?>> {
		private int inceptionYear;
		private Class<A> app;

		@SuppressWarnings("unchecked")
		public B withInceptionYear(int inceptionYear) {
			this.inceptionYear = inceptionYear;
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		public B withApp(Class<A> app) {
			this.app = app;
			return (B) this;
		}

		/** The app reads its own bundle, so this keeps nothing. */
		@SuppressWarnings("unchecked")
		public B withAppResources(ResourceBundle appResources) {
			return (B) this;
		}

		public abstract T build();
	}

	private static JajaApp<?> instance;

	private final int inceptionYear;
	private final Class<A> appClass;

	protected JajaApp(JajaAppBuilder<?, ?, A> builder) {
		inceptionYear = builder.inceptionYear;
		appClass = builder.app;
		instance = this;
	}

	public static JajaApp<?> getInstance() {
		return instance;
	}

	public int getInceptionYear() {
		return inceptionYear;
	}

	public Preferences getAppPreferences() {
		return Preferences.userNodeForPackage(getClass());
	}

	public RegisteredApp getRegisteredApp() {
		return new RegisteredApp(Path.of("").toAbsolutePath());
	}

	protected void beforeCall() throws Exception {
	}

	@Override
	public Integer call() throws Exception {
		beforeCall();
		Application.launch(appClass);
		return 0;
	}
}
