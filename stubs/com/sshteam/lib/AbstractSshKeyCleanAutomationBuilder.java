/*
 * Stand-in for the sshteam library: the connection and directives settings shared by the clean and
 * deploy automation builders. The automation reads the settings from its builder.
 */
package com.sshteam.lib;

import com.sshtools.sequins.Prompter;

import java.nio.file.Path;
import java.util.Optional;

public abstract class AbstractSshKeyCleanAutomationBuilder<B extends AbstractSshKeyCleanAutomationBuilder<B, A>, A extends SshKeyCleanAutomation> {
	Prompter prompter;
	String host = "localhost";
	int port = 22;
	String username = System.getProperty("user.name");
	Optional<Path> agentSocket = Optional.empty();
	Path identityFile;
	boolean verbose, agent = true, password = true, defaultIdentities = true;
	String keyServer;
	int keyServerPort;
	Path defaultDirectivesFile, directivesFile;
	boolean updateDirectivesFile, backup;

	@SuppressWarnings("unchecked")
	private B self() {
		return (B) this;
	}

	public B withPrompter(Prompter prompter) {
		this.prompter = prompter;
		return self();
	}

	public B withHost(String host) {
		this.host = host;
		return self();
	}

	public B withPort(int port) {
		this.port = port;
		return self();
	}

	public B withUsername(String username) {
		this.username = username;
		return self();
	}

	public B withAgentSocket(Optional<Path> agentSocket) {
		this.agentSocket = agentSocket;
		return self();
	}

	public B withIdentityFile(Path identityFile) {
		this.identityFile = identityFile;
		return self();
	}

	public B withVerboseProgress() {
		verbose = true;
		return self();
	}

	public B withoutAgentAuthentication() {
		agent = false;
		return self();
	}

	public B withoutPasswordAuthentication() {
		password = false;
		return self();
	}

	public B withoutDefaultIdentities() {
		defaultIdentities = false;
		return self();
	}

	public B withKeyServer(String keyServer) {
		this.keyServer = keyServer;
		return self();
	}

	public B withKeyServerPort(int keyServerPort) {
		this.keyServerPort = keyServerPort;
		return self();
	}

	public B withDefaultDirectivesFile(Path defaultDirectivesFile) {
		this.defaultDirectivesFile = defaultDirectivesFile;
		return self();
	}

	public B withDirectivesFile(Path directivesFile) {
		this.directivesFile = directivesFile;
		return self();
	}

	public B withUpdateDirectivesFile() {
		updateDirectivesFile = true;
		return self();
	}

	public B withBackupConfiguration() {
		backup = true;
		return self();
	}

	public abstract A build();
}
