/*
 * Keeps one observable list of SSH services that merges hosts the user entered by hand with hosts
 * found by a network scan, and saves only the hand-entered ones. The constructor loads the saved
 * services into the list, marks all of them as user services and passes their addresses to the
 * finder. Finder callbacks arrive on the scan thread. Every change to the list is pushed to the
 * JavaFX thread with Platform.runLater, and the user set is synchronized because both threads
 * touch it. start runs at most one scan at a time on a background thread.
 */
package com.sshtools.keys.jfx;

import com.nervepoint.discoinferno.domain.HostService;
import com.nervepoint.discoinferno.domain.impl.DefaultHostService;
import com.nervepoint.discoinferno.service.FinderService;
import com.sshteam.lib.SshServerFinder;
import com.sshtools.sequins.Progress;
import com.sshtools.simjac.ArrayBindingBuilder;
import com.sshtools.simjac.AttrBindBuilder;
import com.sshtools.simjac.Bindings;
import com.sshtools.simjac.BindingsBuilder;
import com.sshtools.simjac.ConfigurationStore;
import com.sshtools.simjac.ConfigurationStoreBuilder;
import com.sshtools.simjac.ObjectBindingBuilder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class HostServices implements SshServerFinder.Listener {

	/**
	 * This list is bound both to the UI list and to the store, so change it only on the JavaFX
	 * application thread.
	 */
	private ObservableList<HostService> sshServices = FXCollections.observableArrayList();
	private SshServerFinder sshServerFinder;
	private BooleanProperty active = new SimpleBooleanProperty();
	private Thread thread;
	private Bindings bind;
	private ConfigurationStore store;
	/**
	 * Membership decides what is saved, what can be removed and which rows show a star. Lookups
	 * depend on HostService equality.
	 */
	private Set<HostService> userHostServices = Collections.synchronizedSet(new HashSet<>());

	public HostServices(Supplier<Progress> progressSupplier) {
		// When reading, the array binding fills sshServices. When writing, withGet keeps only user
		// services, so discovered hosts never reach the saved file.
		bind = BindingsBuilder.builder().withoutFailOnMissingBinds()
				.withBinding(ArrayBindingBuilder.builder(HostService.class, sshServices)
						.withConstruct(() -> new DefaultHostService(HostService.HostServiceType.remoteAccess, null))
						// Only save user services
						.withGet(() -> sshServices.stream().filter(h -> userHostServices.contains(h))
								.collect(Collectors.toList()))
						// Properties
						.withBinding(service -> ObjectBindingBuilder.builder(HostService.class)
								.withBinding(
										AttrBindBuilder
												.xstring("name",
														value -> ((DefaultHostService) service).setName(value),
														service::getName)
												.build(),
										AttrBindBuilder
												.xstring("address", address -> {
													try {
														((DefaultHostService) service)
																.setAddress(InetAddress.getByName(address));
													} catch (UnknownHostException e) {
														// Addresses are written as literals, so reading one
														// back needs no lookup.
														throw new IllegalStateException("Should be IP address.", e);
													}
												}, () -> service.getAddress().getHostAddress())
												.build(),
										AttrBindBuilder
												.xinteger("port", value -> ((DefaultHostService) service).setPort(value),
														service::getPort)
												.build(),
										AttrBindBuilder
												.xstring("comments",
														value -> ((DefaultHostService) service).setComments(value),
														service::getComments)
												.build(),
										AttrBindBuilder
												.xstring("vendor",
														value -> ((DefaultHostService) service).setVendor(value),
														service::getVendor)
												.build())
								.build())
						.build())
				.build();
		// A missing file is tolerated, so the first run starts with an empty list.
		store = ConfigurationStoreBuilder.builder().withoutFailOnMissingFile().withName("host-services")
				.withApp("kdeploy-gui").withSerializer(bind).withDeserializer(bind).build();

		// This must run before the user set and the finder are built, because both are seeded from
		// the loaded list.
		store.retrieve();
		
		userHostServices.addAll(sshServices);
		
		// The address list is collected once, here. Hosts added later with addUserHostService are
		// not passed to this finder.
		sshServerFinder = new SshServerFinder(FinderService.FindType.BOTH, progressSupplier,
				userHostServices.stream().map(HostService::getAddress).collect(Collectors.toList()));
		sshServerFinder.addListener(this);
	}

	public boolean isUserHostService(HostService hostService) {
		return userHostServices.contains(hostService);
	}
	
	public void removeUserHostService(HostService userHostService) {
		userHostServices.remove(userHostService);
		sshServices.remove(userHostService);
		// Saves at once; the store writes only the user services that remain.
		store.store();
	}
	
	public void addUserHostService(HostService userHostService) {
		userHostServices.add(userHostService);
		// Inserted at index 0 so a newly added host appears at the top of the list.
		sshServices.add(0, userHostService);
		store.store();
	}

	public BooleanProperty activeProperty() {
		return active;
	}

	public final ObservableList<HostService> sshServices() {
		return sshServices;
	}

	public synchronized void start() {
		// Only one scan may run at a time. The finally block clears thread when find returns or
		// throws, and after that start can be called again.
		if (thread != null)
			throw new IllegalStateException("Already scanning.");
		thread = new Thread() {
			@Override
			public void run() {
				try {
					sshServerFinder.find();
				} finally {
					thread = null;
				}
			}
		};
		thread.start();
	}

	@Override
	public void started() {
		// The flag is set on the JavaFX thread so UI bindings on activeProperty see the change
		// there.
		Platform.runLater(() -> active.set(true));
	}

	@Override
	public void finished() {
		Platform.runLater(() -> active.set(false));
	}

	@Override
	public void added(HostService hostService) {
		// When a found host equals a saved one, its set entry is replaced by the scanned instance.
		// The host stays a user service but now holds the fresh data. The lock makes contains,
		// remove and add act as one step.
		synchronized(userHostServices) {
			if(userHostServices.contains(hostService)) {
				userHostServices.remove(hostService);
				userHostServices.add(hostService);
			}
		}
		Platform.runLater(() -> {
			// Replacing by index keeps the row in its place; hosts not yet listed are appended.
			int idx = sshServices.indexOf(hostService);
			if (idx != -1)
				sshServices.set(idx, hostService);
			else
				sshServices.add(hostService);
		});
	}

	@Override
	public void removed(HostService hostService) {
		// Discovered hosts disappear when the finder drops them, but user services stay listed.
		if (!userHostServices.contains(hostService))
			Platform.runLater(() -> sshServices.remove(hostService));
	}

	@Override
	public void updated(HostService hostService) {
		synchronized(userHostServices) {
			if(userHostServices.contains(hostService)) {
				// Replace the equal entry with the updated instance
				userHostServices.remove(hostService);
				userHostServices.add(hostService);
			}
		}
		// The row is looked up on the JavaFX thread, where the list changes; a host no longer
		// listed is left out.
		Platform.runLater(() -> {
			int idx = sshServices.indexOf(hostService);
			if (idx != -1)
				sshServices.set(idx, hostService);
		});
	}

	public void refresh() {
		// The clear is queued before start launches the new scan, so its results, which are also
		// queued through runLater, land after the list has been reset to the user services.
		Platform.runLater(() -> {
			sshServices.clear();
			synchronized(userHostServices) {
				sshServices.addAll(userHostServices);
			}
		});
		start();
	}

}
