/*
 * Stand-in for the jaul application registration: where the application is installed.
 */
package com.sshtools.jaul;

import java.nio.file.Path;

public final class RegisteredApp {
	private final Path dir;

	public RegisteredApp(Path dir) {
		this.dir = dir;
	}

	public Path getDir() {
		return dir;
	}
}
