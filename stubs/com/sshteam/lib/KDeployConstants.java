/*
 * Stand-in for the sshteam library constants: where the GUI caches the directives file.
 */
package com.sshteam.lib;

import java.nio.file.Path;

public final class KDeployConstants {

	public static final Path DEFAUL_CACHED_DIRECTIVES_FILE = Path.of(System.getProperty("user.home"), ".config",
			"kdeploy-gui", "sshteam_config");

	private KDeployConstants() {
	}
}
