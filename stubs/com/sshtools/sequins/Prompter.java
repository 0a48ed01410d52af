/*
 * Stand-in for the sequins prompter: asks the user for a password or a yes/no answer. The key names
 * a message pattern that the implementation formats with the arguments.
 */
package com.sshtools.sequins;

public interface Prompter {

	/** The password entered, or null when cancelled. */
	String password(String key, Object... args);

	boolean yesNo(String key, Object... args);
}
