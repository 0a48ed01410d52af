/*
 * Stand-in for the simjac bindings: maps a JSON array to and from the bound collection.
 */
package com.sshtools.simjac;

import com.google.gson.JsonArray;
import com.sshtools.simjac.ArrayBindingBuilder.ArrayBinding;

public class Bindings {
	private final ArrayBinding<?> binding;
	private final boolean failOnMissingBinds;

	Bindings(ArrayBinding<?> binding, boolean failOnMissingBinds) {
		this.binding = binding;
		this.failOnMissingBinds = failOnMissingBinds;
	}

	void read(JsonArray array) {
		binding.read(array, failOnMissingBinds);
	}

	JsonArray write() {
		return binding.write();
	}
}
