/*
 * Stand-in for the Maverick Synergy logger: enableConsole sends the log of the SSH connection code
 * (JSch, used by the automation stand-in) to the console, up to the given level.
 */
package com.sshtools.common.logger;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Logger;

public final class Log {

	public enum Level {
		ERROR, WARN, INFO, DEBUG, TRACE
	}

	private Log() {
	}

	public static void enableConsole(Level level) {
		// JSch levels run from DEBUG (0) to FATAL (4); ERROR shows JSch's ERROR (3) and up.
		var lowest = Math.max(Logger.DEBUG, Logger.ERROR - level.ordinal());
		JSch.setLogger(new Logger() {
			@Override
			public boolean isEnabled(int jschLevel) {
				return jschLevel >= lowest;
			}

			@Override
			public void log(int jschLevel, String message) {
				System.out.println("[SSH] " + message);
			}
		});
	}
}
