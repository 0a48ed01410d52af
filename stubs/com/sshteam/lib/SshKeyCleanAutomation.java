/*
 * Stand-in for the sshteam library: connects with JSch and removes the key-management
 * configuration (.sshteam in the login's home) over SFTP, or renames it when backing up.
 */
package com.sshteam.lib;

import com.jcraft.jsch.AgentIdentityRepository;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Identity;
import com.jcraft.jsch.IdentityRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.SSHAgentConnector;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UnixDomainSocketFactory;
import com.jcraft.jsch.UserInfo;
import com.sshtools.sequins.Progress;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

public class SshKeyCleanAutomation {
	static final String DIR = ".sshteam";
	private static final int TIMEOUT = 15000;

	final AbstractSshKeyCleanAutomationBuilder<?, ?> b;
	Progress progress;
	private boolean cancelled;

	SshKeyCleanAutomation(AbstractSshKeyCleanAutomationBuilder<?, ?> b) {
		this.b = b;
	}

	public void call(Progress progress) throws Exception {
		this.progress = progress;
		prepare();
		step(10, "Connecting to {0}:{1} as {2}", b.host, String.valueOf(b.port), b.username);
		var session = connect();
		try {
			step(30, "Connected.");
			var sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect(TIMEOUT);
			work(sftp);
			step(100, "Done.");
		} catch (JSchException | SftpException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			session.disconnect();
		}
	}

	void prepare() throws Exception {
	}

	void work(ChannelSftp sftp) throws Exception {
		if (!exists(sftp, DIR)) {
			progress.message(Progress.Level.INFO, "Nothing to clean.");
			return;
		}
		if (b.backup) {
			if (exists(sftp, DIR + ".bak"))
				remove(sftp, DIR + ".bak");
			step(60, "Renaming {0} to {0}.bak", DIR);
			sftp.rename(DIR, DIR + ".bak");
		} else {
			step(60, "Removing {0}", DIR);
			remove(sftp, DIR);
		}
	}

	void step(int percent, String text, Object... args) throws InterruptedException {
		checkCancelled();
		progress.message(Progress.Level.INFO, text, args);
		progress.progressed(percent);
	}

	void checkCancelled() throws InterruptedException {
		if (progress.isCancelled())
			throw new InterruptedException();
	}

	void verbose(String text, Object... args) {
		if (b.verbose)
			progress.message(Progress.Level.VERBOSE, text, args);
	}

	static boolean exists(ChannelSftp sftp, String path) throws SftpException {
		try {
			sftp.lstat(path);
			return true;
		} catch (SftpException e) {
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
				return false;
			throw e;
		}
	}

	private void remove(ChannelSftp sftp, String path) throws SftpException {
		for (var e : sftp.ls(path)) {
			var name = e.getFilename();
			if (name.equals(".") || name.equals(".."))
				continue;
			if (e.getAttrs().isDir())
				remove(sftp, path + "/" + name);
			else
				sftp.rm(path + "/" + name);
			verbose("Removed {0}/{1}", path, name);
		}
		sftp.rmdir(path);
	}

	private Session connect() throws Exception {
		var jsch = new JSch();
		var log = JSch.getLogger();
		jsch.setInstanceLogger(new Logger() {
			@Override
			public boolean isEnabled(int level) {
				return true;
			}

			@Override
			public void log(int level, String message) {
				if (message.startsWith("Next authentication method") || message.startsWith("Authentication succeeded"))
					verbose(message);
				if (log.isEnabled(level))
					log.log(level, message);
			}
		});
		var home = Path.of(System.getProperty("user.home"));
		if (b.identityFile != null)
			addIdentity(jsch, b.identityFile);
		if (b.defaultIdentities) {
			for (var name : new String[] { "id_ed25519", "id_ecdsa", "id_rsa" }) {
				var file = home.resolve(".ssh").resolve(name);
				if (Files.exists(file))
					addIdentity(jsch, file);
			}
		}
		var socket = b.agentSocket.map(Path::toString).orElse(System.getenv("SSH_AUTH_SOCK"));
		if (b.agent && socket != null) {
			try {
				var agent = new AgentIdentityRepository(
						new SSHAgentConnector(new UnixDomainSocketFactory(), Path.of(socket)));
				var local = jsch.getIdentityRepository();
				jsch.setIdentityRepository(new IdentityRepository() {
					@Override
					public Vector<Identity> getIdentities() {
						var all = new Vector<>(local.getIdentities());
						all.addAll(agent.getIdentities());
						return all;
					}

					@Override
					public String getName() {
						return "files and agent";
					}

					@Override
					public int getStatus() {
						return RUNNING;
					}

					@Override
					public boolean add(byte[] identity) {
						return false;
					}

					@Override
					public boolean remove(byte[] blob) {
						return false;
					}

					@Override
					public void removeAll() {
					}
				});
				verbose("Using agent {0}", socket);
			} catch (Exception e) {
				verbose("Agent {0} not available: {1}", socket, e.getMessage());
			}
		}
		var session = jsch.getSession(b.username, b.host, b.port);
		session.setConfig("StrictHostKeyChecking", "no");
		session.setConfig("PreferredAuthentications", b.password ? "publickey,password" : "publickey");
		session.setUserInfo(new UserInfo() {
			private String password;

			@Override
			public boolean promptPassword(String message) {
				// One password a connection: a wrong one fails the run instead of asking again.
				if (password != null)
					return false;
				verbose("Asking for the password");
				password = b.prompter.password("password", b.username, b.host, b.port);
				cancelled = password == null;
				return !cancelled;
			}

			@Override
			public String getPassword() {
				return password;
			}

			@Override
			public boolean promptPassphrase(String message) {
				return false;
			}

			@Override
			public String getPassphrase() {
				return null;
			}

			@Override
			public boolean promptYesNo(String message) {
				return true;
			}

			@Override
			public void showMessage(String message) {
				verbose(message);
			}
		});
		try {
			session.connect(TIMEOUT);
		} catch (JSchException e) {
			if (cancelled)
				throw new InterruptedException();
			throw new IOException(e.getMessage(), e);
		}
		return session;
	}

	private void addIdentity(JSch jsch, Path file) throws JSchException {
		jsch.addIdentity(file.toString());
		verbose("Identity {0}", file);
	}
}
