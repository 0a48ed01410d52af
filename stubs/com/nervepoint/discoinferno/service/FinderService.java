/*
 * Stand-in for the discoinferno finder service; the project uses only what to look for.
 */
package com.nervepoint.discoinferno.service;

public interface FinderService {

	enum FindType {
		/** Probe the given addresses only. */
		SERVICES,
		/** Probe the given addresses and scan for hosts. */
		BOTH
	}
}
