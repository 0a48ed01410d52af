/*
 * Checks SSH service discovery. In one test, HostServices scans a loopback port where a thread
 * answers each connection with an SSH version line, and the found service must carry the vendor
 * and comments from that line. In the other, SshServerFinder probes a port that was just closed
 * and must find nothing. Scan ports and hosts come from system properties, which are cleared after
 * each test.
 */
package com.sshtools.keys.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nervepoint.discoinferno.domain.HostService;
import com.nervepoint.discoinferno.service.FinderService;
import com.sshteam.lib.SshServerFinder;
import com.sshtools.sequins.Progress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FinderTest {

	@AfterEach
	void clear() {
		System.clearProperty("sshteam.scan.ports");
		System.clearProperty("sshteam.scan.hosts");
	}

	@Test
	void scanListsServiceWithVendorAndComments() throws Exception {
		try (var server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// Answers each connection with one banner line and closes it; the loop ends when
			// accept fails once the server socket is closed.
			var t = new Thread(() -> {
				while (true) {
					try (var s = server.accept()) {
						s.getOutputStream().write("SSH-2.0-TestSSH_1.0 test comments\r\n".getBytes(StandardCharsets.US_ASCII));
					} catch (IOException e) {
						return;
					}
				}
			});
			t.setDaemon(true);
			t.start();
			System.setProperty("sshteam.scan.ports", String.valueOf(server.getLocalPort()));
			System.setProperty("sshteam.scan.hosts", "127.0.0.1");
			Fx.start();
			var hostServices = new HostServices(Progress::sink);
			// An array so the lambda can set it; the wait needs active seen true and then false,
			// or it could pass before the scan began.
			var wasActive = new boolean[1];
			Fx.run(() -> hostServices.activeProperty().addListener((o, ov, nv) -> wasActive[0] |= nv));
			hostServices.start();
			Fx.await(() -> wasActive[0] && !hostServices.activeProperty().get());
			HostService hs = Fx.call(() -> hostServices.sshServices().stream()
					.filter(h -> h.getPort() == server.getLocalPort()).findFirst().orElseThrow());
			// From SSH-2.0-TestSSH_1.0 test comments, the vendor is TestSSH_1.0 and the comments
			// are test comments.
			assertEquals("TestSSH_1.0", hs.getVendor());
			assertEquals("test comments", hs.getComments());
			assertEquals(InetAddress.getByName("127.0.0.1"), hs.getAddress());
		}
	}

	@Test
	void probeOfClosedPortFindsNothing() throws Exception {
		int port;
		// Closed before probing, so nothing listens on the port.
		try (var s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		System.setProperty("sshteam.scan.ports", String.valueOf(port));
		var addr = InetAddress.getByName("127.0.0.1");
		var finder = new SshServerFinder(FinderService.FindType.SERVICES, () -> Progress.sink(), Arrays.asList(addr));
		finder.find();
		assertEquals(0, finder.getSshServices().size());
	}
}
