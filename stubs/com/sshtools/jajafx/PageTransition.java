/*
 * Stand-in for the jajafx page transition: where a new page slides in from.
 */
package com.sshtools.jajafx;

public enum PageTransition {
	FROM_RIGHT, FROM_TOP
}
