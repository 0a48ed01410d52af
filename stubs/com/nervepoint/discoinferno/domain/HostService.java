/*
 * Stand-in for the discoinferno host service: one network service found on a host.
 */
package com.nervepoint.discoinferno.domain;

import java.net.InetAddress;

public interface HostService {

	enum HostServiceType {
		remoteAccess
	}

	InetAddress getAddress();

	int getPort();

	String getName();

	String getComments();

	String getVendor();
}
