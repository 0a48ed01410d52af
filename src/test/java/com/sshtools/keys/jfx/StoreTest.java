/*
 * Tests what Profiles and HostServices store under the home folder, which points at a fresh temp
 * folder for each test and is restored afterwards. A new Profiles must read back saved settings by
 * address and port. A new HostServices must read back only the hosts the user added. A stored
 * profile missing its settings loads with defaults, and its file stays as it was.
 */
package com.sshtools.keys.jfx;

import static org.junit.jupiter.api.Assertions.*;

import com.nervepoint.discoinferno.domain.HostService;
import com.nervepoint.discoinferno.domain.impl.DefaultHostService;
import com.sshtools.sequins.Progress;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreTest {
	private static final InetAddress LO = InetAddress.getLoopbackAddress();
	@TempDir
	Path home;
	private String oldHome;

	@BeforeEach
	void setHome() {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", oldHome);
	}

	@Test
	void profileSettingsAreSavedAndReadBack() throws Exception {
		var profiles = new Profiles();
		// a host name that resolved when the profile was made and no longer does
		var p = profiles.get(InetAddress.getByAddress("gone.invalid", LO.getAddress()), 2222);
		p.setUsername("alice");
		p.setIdentityFile(Optional.of(Path.of("/keys/id_ed25519")));
		p.setAgentAuthentication(false);
		p.setDefaultIdentities(false);
		p.setPasswordAuthentication(false);
		profiles.get(LO, 2223);
		profiles.save();

		var read = new Profiles();
		// Looked up by plain loopback, so the saved profile is matched by address and port, not by
		// the host name it was made with.
		var q = read.get(LO, 2222);
		assertEquals("alice", q.getUsername());
		assertEquals(Optional.of(Path.of("/keys/id_ed25519")), q.getIdentityFile());
		// All three ways to authenticate were switched off and must stay off.
		assertFalse(q.isAgentAuthentication() || q.isDefaultIdentities() || q.isPasswordAuthentication());
		assertEquals("root", read.get(LO, 2223).getUsername());
	}

	@Test
	void onlyUserHostServicesAreSaved() throws Exception {
		var services = Fx.call(() -> new HostServices(Progress::sink));
		var found = service(2223);
		var other = service(2224);
		var user = service(2222);
		user.setAddress(InetAddress.getByAddress("gone.invalid", LO.getAddress()));
		user.setName("box");
		user.setVendor("OpenSSH_9.6");
		user.setComments("Debian");
		services.added(found);
		services.added(other);
		// Discovered services may reach the list later on the JavaFX thread, so the test waits for
		// the last one.
		Fx.await(() -> services.sshServices().contains(other));
		// an update reported while a host is added at the top replaces its own row
		Fx.run(() -> {
			services.updated(other);
			services.addUserHostService(user);
		});
		// The user host goes on top, ahead of found and other, which keep the order they arrived
		// in.
		assertEquals(List.of(user, found, other), Fx.call(() -> List.copyOf(services.sshServices())));

		var read = Fx.call(() -> new HostServices(Progress::sink));
		List<HostService> list = Fx.call(() -> List.copyOf(read.sshServices()));
		// Discovered services are not stored, only the user host, along with its name, vendor and
		// comments.
		assertEquals(List.of(user), list);
		var h = list.get(0);
		assertEquals(List.of("box", "OpenSSH_9.6", "Debian"), List.of(h.getName(), h.getVendor(), h.getComments()));
		assertTrue(read.isUserHostService(user));
	}

	@Test
	void storedProfileLackingAttributesLoads() throws Exception {
		// The profiles file is .config/kdeploy-gui/profiles.json under the home folder.
		var file = Files.createDirectories(home.resolve(".config/kdeploy-gui")).resolve("profiles.json");
		var json = "[{\"address\":\"127.0.0.1\",\"port\":2222}]";
		Files.writeString(file, json);
		var p = new Profiles().get(LO, 2222);
		// Missing fields give an empty user name, no identity file and all three ways to
		// authenticate switched on.
		assertEquals("", p.getUsername());
		assertEquals(Optional.empty(), p.getIdentityFile());
		assertTrue(p.isAgentAuthentication() && p.isDefaultIdentities() && p.isPasswordAuthentication());
		// found among the loaded profiles, so not added and saved again
		assertEquals(json, Files.readString(file));
	}

	private static DefaultHostService service(int port) {
		var s = new DefaultHostService(HostService.HostServiceType.remoteAccess, LO);
		s.setPort(port);
		return s;
	}
}
