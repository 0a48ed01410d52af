/*
 * Stand-in for the sshteam SSH server finder: probes addresses and ports for an SSH identification
 * line. The network scan of FindType.BOTH is stood in for by the hosts of system property
 * sshteam.scan.hosts (default localhost); the ports come from sshteam.scan.ports (default 22).
 */
package com.sshteam.lib;

import com.nervepoint.discoinferno.domain.HostService;
import com.nervepoint.discoinferno.domain.impl.DefaultHostService;
import com.nervepoint.discoinferno.service.FinderService;
import com.sshtools.sequins.Progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public class SshServerFinder {

	public interface Listener {
		void started();

		void finished();

		void added(HostService hostService);

		void removed(HostService hostService);

		void updated(HostService hostService);
	}

	private static final int TIMEOUT = 2000;

	private final FinderService.FindType type;
	private final Supplier<Progress> progress;
	private final Collection<InetAddress> addresses;
	private final List<Listener> listeners = new ArrayList<>();
	private volatile Set<HostService> services = Set.of();

	public SshServerFinder(FinderService.FindType type, Supplier<Progress> progress,
			Collection<InetAddress> addresses) {
		this.type = type;
		this.progress = progress;
		this.addresses = addresses;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public Collection<HostService> getSshServices() {
		return services;
	}

	public void find() {
		listeners.forEach(Listener::started);
		try (var p = progress.get()) {
			var targets = new LinkedHashSet<>(addresses);
			if (type == FinderService.FindType.BOTH) {
				for (var h : property("sshteam.scan.hosts", "localhost")) {
					try {
						targets.add(InetAddress.getByName(h));
					} catch (IOException e) {
						p.message(Progress.Level.WARNING, "Unknown host {0}", h);
					}
				}
			}
			var ports = property("sshteam.scan.ports", "22");
			var found = new LinkedHashSet<HostService>();
			int total = targets.size() * ports.length, done = 0;
			for (var a : targets) {
				for (var port : ports) {
					p.message(Progress.Level.INFO, "Probing {0}:{1}", a.getHostAddress(), port);
					var hs = probe(a, Integer.parseInt(port));
					if (hs != null && found.add(hs)) {
						p.message(Progress.Level.INFO, "Found {0} on {1}:{2}", hs.getVendor(), a.getHostAddress(), port);
						listeners.forEach(l -> l.added(hs));
					}
					p.progressed(++done * 100 / total);
				}
			}
			for (var old : services) {
				if (!found.contains(old))
					listeners.forEach(l -> l.removed(old));
			}
			services = found;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			listeners.forEach(Listener::finished);
		}
	}

	private static String[] property(String name, String defaultValue) {
		return System.getProperty(name, defaultValue).trim().split("\\s*,\\s*");
	}

	private static HostService probe(InetAddress address, int port) {
		try (var s = new Socket()) {
			s.connect(new InetSocketAddress(address, port), TIMEOUT);
			s.setSoTimeout(TIMEOUT);
			var r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String l;
			for (var i = 0; i < 20 && (l = r.readLine()) != null; i++) {
				if (l.startsWith("SSH-")) {
					// SSH-protoversion-softwareversion SP comments
					var id = l.substring(l.indexOf('-', 4) + 1);
					var sp = id.indexOf(' ');
					var hs = new DefaultHostService(HostService.HostServiceType.remoteAccess, address);
					hs.setPort(port);
					hs.setVendor(sp == -1 ? id : id.substring(0, sp));
					hs.setComments(sp == -1 ? null : id.substring(sp + 1));
					hs.setName(address.getHostName());
					return hs;
				}
			}
		} catch (IOException e) {
			// Refused, timed out or unreachable: no service there
		}
		return null;
	}
}
