/*
 * Stand-in for the discoinferno host service bean. Two services are equal when address and port are.
 */
package com.nervepoint.discoinferno.domain.impl;

import com.nervepoint.discoinferno.domain.HostService;

import java.net.InetAddress;
import java.util.Objects;

public class DefaultHostService implements HostService {
	private InetAddress address;
	private int port;
	private String name;
	private String comments;
	private String vendor;

	public DefaultHostService(HostServiceType type, InetAddress address) {
		this.address = address;
	}

	@Override
	public InetAddress getAddress() {
		return address;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	@Override
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	@Override
	public int hashCode() {
		return Objects.hash(address, port);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HostService other && Objects.equals(address, other.getAddress())
				&& port == other.getPort();
	}

	@Override
	public String toString() {
		return "DefaultHostService [address=" + address + ", port=" + port + ", vendor=" + vendor + "]";
	}
}
