/*
 * Stand-in for the sshteam library: builds the automation that installs or updates the
 * key-management configuration on an SSH server.
 */
package com.sshteam.lib;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SshKeyDeployAutomationBuilder
		extends AbstractSshKeyCleanAutomationBuilder<SshKeyDeployAutomationBuilder, SshKeyDeployAutomation> {
	boolean preventRootLogin, confirmConfigChanges, removePasswordAuthentication, forceSynchronization;
	boolean provisionConnectingUser = true;
	List<String> users = new ArrayList<>();
	Path tools;
	String authenticationKey;

	public SshKeyDeployAutomationBuilder withPreventRootLogin() {
		preventRootLogin = true;
		return this;
	}

	public SshKeyDeployAutomationBuilder withConfirmConfigChanges() {
		confirmConfigChanges = true;
		return this;
	}

	public SshKeyDeployAutomationBuilder withRemovePasswordAuthentication() {
		removePasswordAuthentication = true;
		return this;
	}

	public SshKeyDeployAutomationBuilder withForceSyncronization() {
		forceSynchronization = true;
		return this;
	}

	public SshKeyDeployAutomationBuilder withoutProvisionConnectingUser() {
		provisionConnectingUser = false;
		return this;
	}

	public SshKeyDeployAutomationBuilder withUsers(String... users) {
		this.users.addAll(Arrays.asList(users));
		return this;
	}

	public SshKeyDeployAutomationBuilder withTools(Path tools) {
		this.tools = tools;
		return this;
	}

	public SshKeyDeployAutomationBuilder withAuthenticationKey(String authenticationKey) {
		this.authenticationKey = authenticationKey;
		return this;
	}

	@Override
	public SshKeyDeployAutomation build() {
		return new SshKeyDeployAutomation(this);
	}
}
