/*
 * Stand-in for the simjac configuration store: reads and writes one JSON file through bindings.
 */
package com.sshtools.simjac;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

public class ConfigurationStore {
	private final Path file;
	private final boolean failOnMissingFile;
	private final Bindings serializer;
	private final Bindings deserializer;

	ConfigurationStore(Path file, boolean failOnMissingFile, Bindings serializer, Bindings deserializer) {
		this.file = file;
		this.failOnMissingFile = failOnMissingFile;
		this.serializer = serializer;
		this.deserializer = deserializer;
	}

	public void retrieve() {
		try {
			if (!Files.exists(file)) {
				if (failOnMissingFile)
					throw new NoSuchFileException(file.toString());
				return;
			}
			try (var in = Files.newBufferedReader(file)) {
				deserializer.read(JsonParser.parseReader(in).getAsJsonArray());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void store() {
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, new Gson().toJson(serializer.write()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
