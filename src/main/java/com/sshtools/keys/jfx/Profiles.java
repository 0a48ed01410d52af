/*
 * Keeps a persisted, insertion-ordered set of connection profiles. The constructor builds bindings
 * that map each Profile to named attributes, hands the same bindings to a configuration store as
 * both serializer and deserializer, and then retrieves the store so the set is filled before any
 * lookup. get returns the stored profile equal to one built from an address and port, or adds and
 * saves a new one.
 */
package com.sshtools.keys.jfx;

import com.nervepoint.discoinferno.domain.HostService;
import com.sshtools.simjac.ArrayBindingBuilder;
import com.sshtools.simjac.AttrBindBuilder;
import com.sshtools.simjac.Bindings;
import com.sshtools.simjac.BindingsBuilder;
import com.sshtools.simjac.ConfigurationStore;
import com.sshtools.simjac.ConfigurationStoreBuilder;
import com.sshtools.simjac.ObjectBindingBuilder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

public class Profiles {
	private Bindings bind;
	private ConfigurationStore store;
	/**
	 * A LinkedHashSet keeps loaded and added profiles in insertion order for saving, and it merges
	 * any that Profile.equals treats as the same.
	 */
	private Set<Profile> profiles = new LinkedHashSet<>();
	
	public Profiles() {
		// Readers and writers use the same field names, and empty values map both ways: a blank
		// username is written as "root", and an empty identityFile string stands for
		// Optional.empty().
		bind = BindingsBuilder.builder().withoutFailOnMissingBinds().withBinding(ArrayBindingBuilder.builder(Profile.class, profiles).withConstruct(() -> new Profile()).withBinding(t -> ObjectBindingBuilder.builder(Profile.class)
				.withBinding(
					AttrBindBuilder.xstring("address", a -> {
						try {
							// For an IP literal, getByName parses the text without a lookup. An
							// unresolvable value is rethrown unchecked from this setter.
							t.setAddress(InetAddress.getByName(a));
						}
						catch (UnknownHostException e) {
							throw new IllegalStateException("Should be IP address.", e);
						}
					}, () -> t.getAddress().getHostAddress()).build(),
					AttrBindBuilder.xinteger("port", t::setPort, t::getPort).build(),
					AttrBindBuilder.xstring("username", t::setUsername, 
							() -> t.getUsername().equals("") ? "root" : t.getUsername()).build(),
					AttrBindBuilder.xboolean("agentAuthentication", t::setAgentAuthentication, t::isAgentAuthentication).build(),
					AttrBindBuilder.xboolean("defaultIdentities", t::setDefaultIdentities, t::isDefaultIdentities).build(),
					AttrBindBuilder.xboolean("passwordAuthentication", t::setPasswordAuthentication, t::isPasswordAuthentication).build(),
					AttrBindBuilder.xstring("identityFile", 
							s -> t.setIdentityFile(s.equals("") ? Optional.empty() : Optional.of(Paths.get(s))), 
							() -> t.getIdentityFile().map(Path::toString).orElse("")).build()).build()).build()).build();
		
		store = ConfigurationStoreBuilder.
				builder().
				withoutFailOnMissingFile().
				withName("profiles").
				withApp("kdeploy-gui").
				withSerializer(bind).
				withDeserializer(bind).
				build();
		
		// This must run after the store is built. The store is configured not to fail when the
		// file is missing.
		store.retrieve();
	}
	
	public void save() {
		store.store();
	}
	
	public Profile get(HostService hostService) {
		return get(hostService.getAddress(), hostService.getPort());
	}

	/**
	 * Matching relies on Profile.equals against a fresh Profile, so the result depends on how
	 * Profile defines equality.
	 */
	public Profile get(InetAddress address, int port) {
		Profile profile = new Profile(address, port);
		for(Profile p : profiles) {
			if(p.equals(profile))
				return p;
		}
		// Every lookup of an unknown host writes the whole store at once, so the new profile
		// survives a restart.
		profiles.add(profile);
		save();
		return profile;
	}

}
