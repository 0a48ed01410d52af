/*
 * Stand-in for the simjac configuration store builder: the store file is
 * <user.home>/.config/<app>/<name>.json.
 */
package com.sshtools.simjac;

import java.nio.file.Paths;

public class ConfigurationStoreBuilder {
	private boolean failOnMissingFile = true;
	private String name;
	private String app;
	private Bindings serializer;
	private Bindings deserializer;

	public static ConfigurationStoreBuilder builder() {
		return new ConfigurationStoreBuilder();
	}

	public ConfigurationStoreBuilder withoutFailOnMissingFile() {
		failOnMissingFile = false;
		return this;
	}

	public ConfigurationStoreBuilder withName(String name) {
		this.name = name;
		return this;
	}

	public ConfigurationStoreBuilder withApp(String app) {
		this.app = app;
		return this;
	}

	public ConfigurationStoreBuilder withSerializer(Bindings serializer) {
		this.serializer = serializer;
		return this;
	}

	public ConfigurationStoreBuilder withDeserializer(Bindings deserializer) {
		this.deserializer = deserializer;
		return this;
	}

	public ConfigurationStore build() {
		return new ConfigurationStore(Paths.get(System.getProperty("user.home"), ".config", app, name + ".json"),
				failOnMissingFile, serializer, deserializer);
	}
}
