/*
 * Command-line entry point for the GUI. picocli parses the options into fields, the builder
 * creates the app instance, and the JajaApp base then runs KeyUIApp with its resources. The exit
 * code returned by picocli becomes the process exit status.
 */
package com.sshtools.keys.jfx;

import com.sshtools.common.logger.Log;
import com.sshtools.jajafx.JajaApp;
import com.sshtools.jaul.ArtifactVersion;
import com.sshtools.jaul.JaulAppComponent;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Optional;

import picocli.CommandLine;

@CommandLine.Command(name = "kdeploy-gui", mixinStandardHelpOptions = true, description = "Clean key management commands and configuration from the target server.", versionProvider = KeyUI.Version.class)
@JaulAppComponent(id = "com.sshtools.KDeploy")
public class KeyUI extends JajaApp<KeyUIApp> {

	public final static class Version implements CommandLine.IVersionProvider {
		@Override
		public String[] getVersion() throws Exception {
			// The first line of output is the application artifact version and the second is the
			// SSH library version. When the main coordinates report "DEV_VERSION", the hotfixes
			// group is tried instead.
			var synergyVersion = ArtifactVersion.getVersion("com.sshtools", "maverick-synergy-client");
			if(synergyVersion.equals("DEV_VERSION")) {
				synergyVersion = ArtifactVersion.getVersion("com.sshtools.hotfixes", "maverick-synergy-client");
			}
			return new String[] {
					ArtifactVersion.getVersion("kdeploy", "com.sshtools", "key-management-jfx"),
					MessageFormat.format("using Maverick Synergy {0}", synergyVersion)
			};
		}
	}

	public final static class KeyUIBuilder extends JajaApp.JajaAppBuilder<KeyUI, KeyUIBuilder, KeyUIApp> {
		/**
		 * The constructor is private so instances come only from create().
		 */
		private KeyUIBuilder() {
		}

		public static KeyUIBuilder create() {
			return new KeyUIBuilder();
		}

		@Override
		public KeyUI build() {
			return new KeyUI(this);
		}

	}

	@CommandLine.Option(names = { "-z", "--tools" }, paramLabel = "PATH", description = "Path to the tools directory")
	Path toolsDirectory = Path.of("tools");

	@CommandLine.Option(names = { "-D",
			"--directives-directory" }, paramLabel = "PATH", description = "Path to a directory than can contain multiple directives files.")
	Path directivesDirectory = Path.of("conf.d");

	@CommandLine.Option(names = { "-m",
			"--maverick-debug" }, paramLabel = "LEVEL", description = "Enable Maverick API logging to console at the specified level(for SSH related output).")
	Optional<Log.Level> sshLogLevel;

	KeyUI(KeyUIBuilder builder) {
		super(builder);
	}

	@Override
	protected void beforeCall() throws Exception {
		// The base setup runs first, and console logging is turned on after it.
		super.beforeCall();
		sshLogLevel.ifPresent(l -> Log.enableConsole(l));
	}

	public static void main(String[] args) {
		var bldr = KeyUIBuilder.create().withInceptionYear(2023).withApp(KeyUIApp.class)
				.withAppResources(KeyUIApp.RESOURCES);
		// execute returns an exit code instead of throwing, and that code is passed to
		// System.exit.
		System.exit(new CommandLine(bldr.build()).execute(args));
	}
}
