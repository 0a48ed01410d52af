/*
 * Connection settings for one host and port. The authentication switches, username and identity
 * file are JavaFX properties that form controls can bind to, while address and port are plain
 * fields that define identity. equals and hashCode use only address and port, so two profiles for
 * the same endpoint are equal whatever their credentials.
 */
package com.sshtools.keys.jfx;

import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Profile {
	private InetAddress address;
	private int port;
	/**
	 * All three authentication options start switched on.
	 */
	private final BooleanProperty agentAuthentication = new SimpleBooleanProperty(true);
	private final BooleanProperty passwordAuthentication = new SimpleBooleanProperty(true);
	private final BooleanProperty defaultIdentities = new SimpleBooleanProperty(true);
	private final StringProperty username = new SimpleStringProperty("");
	/**
	 * An empty string means there is no identity file; the Optional getter and setter convert
	 * between that and Optional.
	 */
	private final StringProperty identityFile = new SimpleStringProperty("");

	public Profile() {
	}

	public Profile(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	public final Optional<Path> getIdentityFile() {
		// For example, "" gives Optional.empty(), and "/home/u/.ssh/id_ed25519" gives an Optional
		// holding that path. Paths.get throws InvalidPathException for text that is not a valid
		// path.
		return identityFile.get().equals("") ? Optional.empty() : Optional.of(Paths.get(identityFile.get()));
	}

	public final void setIdentityFile(Optional<Path> identityFile) {
		// An empty Optional is stored as "", so setting a value and then getting it gives back the
		// same Optional.
		this.identityFile.set(identityFile.isEmpty() ? "" : identityFile.get().toString());
	}

	public final InetAddress getAddress() {
		return address;
	}

	public final void setAddress(InetAddress address) {
		this.address = address;
	}

	public final int getPort() {
		return port;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final boolean isAgentAuthentication() {
		return agentAuthentication.get();
	}

	public final BooleanProperty agentAuthenticationProperty() {
		return agentAuthentication;
	}

	public final void setAgentAuthentication(boolean agentAuthentication) {
		this.agentAuthentication.set(agentAuthentication);
	}

	public final boolean isPasswordAuthentication() {
		return passwordAuthentication.get();
	}

	public final BooleanProperty passwordAuthenticationProperty() {
		return passwordAuthentication;
	}

	public final void setPasswordAuthentication(boolean passwordAuthentication) {
		this.passwordAuthentication.set(passwordAuthentication);
	}

	public final boolean isDefaultIdentities() {
		return defaultIdentities.get();
	}

	public final BooleanProperty defaultIdentitiesProperty() {
		return defaultIdentities;
	}

	public final void setDefaultIdentities(boolean defaultIdentities) {
		this.defaultIdentities.set(defaultIdentities);
	}

	public final String getUsername() {
		return username.get();
	}

	public final StringProperty usernameProperty() {
		return username;
	}

	/**
	 * Binding to this property reads and writes the raw text and skips the Optional conversion.
	 */
	public final StringProperty identityFileProperty() {
		return identityFile;
	}

	public final void setUsername(String username) {
		this.username.set(username);
	}

	@Override
	public int hashCode() {
		// Changing the address or port while a profile is a key in a hash-based collection makes
		// it impossible to find there.
		return Objects.hash(address, port);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		var other = (Profile) obj;
		return Objects.equals(address, other.address) && port == other.port;
	}

	@Override
	public String toString() {
		// The identity file is left out of this text.
		return "Profile [address=" + address + ", port=" + port + ", agentAuthentication=" + agentAuthentication
				+ ", passwordAuthentication=" + passwordAuthentication + ", defaultIdentities=" + defaultIdentities
				+ ", username=" + username + "]";
	}
}
