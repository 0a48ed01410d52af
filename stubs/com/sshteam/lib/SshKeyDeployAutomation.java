/*
 * Stand-in for the sshteam library: installs or updates the key-management configuration over SFTP
 * in the login's home: the tools, the directives file and .sshteam/sshteam.properties.
 */
package com.sshteam.lib;

import com.jcraft.jsch.ChannelSftp;
import com.sshtools.sequins.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Properties;

public class SshKeyDeployAutomation extends SshKeyCleanAutomation {
	private final SshKeyDeployAutomationBuilder d;

	SshKeyDeployAutomation(SshKeyDeployAutomationBuilder d) {
		super(d);
		this.d = d;
	}

	@Override
	void prepare() throws Exception {
		if (!Files.isDirectory(d.tools))
			throw new IOException("Tools directory " + d.tools + " does not exist.");
		if (d.updateDirectivesFile && Files.exists(d.defaultDirectivesFile)) {
			step(5, "Updating {0} from {1}", d.directivesFile, d.defaultDirectivesFile);
			Files.createDirectories(d.directivesFile.toAbsolutePath().getParent());
			Files.copy(d.defaultDirectivesFile, d.directivesFile, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Override
	void work(ChannelSftp sftp) throws Exception {
		if (d.confirmConfigChanges && !d.prompter.yesNo("confirmConfigChanges", d.host, d.port))
			throw new InterruptedException();
		if (!exists(sftp, DIR)) {
			step(35, "Creating {0}", DIR);
			sftp.mkdir(DIR);
		}
		step(40, "Uploading tools from {0}", d.tools);
		try (var files = Files.list(d.tools)) {
			for (var file : files.filter(Files::isRegularFile).sorted().toList()) {
				upload(sftp, file.toString(), file.getFileName().toString());
			}
		}
		if (d.directivesFile != null && Files.exists(d.directivesFile)) {
			step(70, "Uploading directives file {0}", d.directivesFile);
			upload(sftp, d.directivesFile.toString(), "sshteam_config");
		}
		var props = DIR + "/sshteam.properties";
		if (d.backup && exists(sftp, props)) {
			if (exists(sftp, props + ".bak"))
				sftp.rm(props + ".bak");
			step(80, "Backing up {0} to {0}.bak", props);
			sftp.rename(props, props + ".bak");
		}
		var users = new LinkedHashSet<String>();
		if (d.provisionConnectingUser)
			users.add(d.username);
		users.addAll(d.users);
		var p = new Properties();
		p.setProperty("keyServer", String.valueOf(d.keyServer));
		p.setProperty("keyServerPort", String.valueOf(d.keyServerPort));
		p.setProperty("authenticationKey", String.valueOf(d.authenticationKey));
		p.setProperty("users", String.join(",", users));
		p.setProperty("preventRootLogin", String.valueOf(d.preventRootLogin));
		p.setProperty("confirmConfigChanges", String.valueOf(d.confirmConfigChanges));
		p.setProperty("removePasswordAuthentication", String.valueOf(d.removePasswordAuthentication));
		p.setProperty("forceSynchronization", String.valueOf(d.forceSynchronization));
		step(90, "Writing {0}", props);
		p.forEach((k, v) -> verbose("{0}={1}", k, k.equals("authenticationKey") ? "****" : v));
		var out = new ByteArrayOutputStream();
		p.store(out, "Written by kdeploy-gui");
		sftp.put(new ByteArrayInputStream(out.toByteArray()), props);
	}

	private void upload(ChannelSftp sftp, String file, String name) throws Exception {
		checkCancelled();
		sftp.put(file, DIR + "/" + name);
		verbose("Uploaded {0} as {1}/{2}", file, DIR, name);
	}
}
