/*
 * Stand-in for the simjac bindings builder.
 */
package com.sshtools.simjac;

import com.sshtools.simjac.ArrayBindingBuilder.ArrayBinding;

public class BindingsBuilder {
	private boolean failOnMissingBinds = true;
	private ArrayBinding<?> binding;

	public static BindingsBuilder builder() {
		return new BindingsBuilder();
	}

	public BindingsBuilder withoutFailOnMissingBinds() {
		failOnMissingBinds = false;
		return this;
	}

	public BindingsBuilder withBinding(ArrayBinding<?> binding) {
		this.binding = binding;
		return this;
	}

	public Bindings build() {
		return new Bindings(binding, failOnMissingBinds);
	}
}
