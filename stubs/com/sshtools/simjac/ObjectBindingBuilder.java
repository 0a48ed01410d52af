/*
 * Stand-in for the simjac object binding builder: the attributes of one JSON object.
 */
package com.sshtools.simjac;

import com.sshtools.simjac.AttrBindBuilder.AttrBinding;

import java.util.List;

public class ObjectBindingBuilder<T> {
	public record ObjectBinding<T>(List<AttrBinding<?>> attributes) {
	}

	private List<AttrBinding<?>> attributes = List.of();

	public static <T> ObjectBindingBuilder<T> builder(Class<T> type) {
		return new ObjectBindingBuilder<>();
	}

	public ObjectBindingBuilder<T> withBinding(AttrBinding<?>... attributes) {
		this.attributes = List.of(attributes);
		return this;
	}

	public ObjectBinding<T> build() {
		return new ObjectBinding<>(attributes);
	}
}
