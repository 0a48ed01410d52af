/*
 * Stand-in for the simjac attribute binding builder: one named JSON attribute with a setter and a getter.
 */
package com.sshtools.simjac;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class AttrBindBuilder<T> {
	private static final Gson GSON = new Gson();

	public record AttrBinding<T>(String name, Class<T> type, Consumer<T> setter, Supplier<T> getter) {
		void read(JsonObject object, boolean failOnMissing) {
			var e = object.get(name);
			if (e == null || e.isJsonNull()) {
				if (failOnMissing)
					throw new IllegalStateException("Missing attribute " + name + ".");
			} else
				setter.accept(GSON.fromJson(e, type));
		}

		void write(JsonObject object) {
			var v = getter.get();
			if (v != null)
				object.add(name, GSON.toJsonTree(v));
		}
	}

	private final AttrBinding<T> binding;

	private AttrBindBuilder(String name, Class<T> type, Consumer<T> setter, Supplier<T> getter) {
		binding = new AttrBinding<>(name, type, setter, getter);
	}

	public static AttrBindBuilder<String> xstring(String name, Consumer<String> setter, Supplier<String> getter) {
		return new AttrBindBuilder<>(name, String.class, setter, getter);
	}

	public static AttrBindBuilder<Integer> xinteger(String name, Consumer<Integer> setter, Supplier<Integer> getter) {
		return new AttrBindBuilder<>(name, Integer.class, setter, getter);
	}

	public static AttrBindBuilder<Boolean> xboolean(String name, Consumer<Boolean> setter, Supplier<Boolean> getter) {
		return new AttrBindBuilder<>(name, Boolean.class, setter, getter);
	}

	public AttrBinding<T> build() {
		return binding;
	}
}
