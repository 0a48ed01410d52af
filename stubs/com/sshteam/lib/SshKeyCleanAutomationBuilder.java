/*
 * Stand-in for the sshteam library: builds the automation that removes the key-management
 * configuration from an SSH server.
 */
package com.sshteam.lib;

public class SshKeyCleanAutomationBuilder
		extends AbstractSshKeyCleanAutomationBuilder<SshKeyCleanAutomationBuilder, SshKeyCleanAutomation> {

	@Override
	public SshKeyCleanAutomation build() {
		return new SshKeyCleanAutomation(this);
	}
}
