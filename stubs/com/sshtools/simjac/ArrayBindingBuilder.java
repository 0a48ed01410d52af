/*
 * Stand-in for the simjac array binding builder: binds a collection to a JSON array of objects.
 */
package com.sshtools.simjac;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sshtools.simjac.ObjectBindingBuilder.ObjectBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;

public class ArrayBindingBuilder<T> {
	public record ArrayBinding<T>(Collection<T> collection, Supplier<T> construct,
			Supplier<? extends Collection<T>> get, Function<T, ObjectBinding<T>> binding) {
		void read(JsonArray array, boolean failOnMissing) {
			var list = new ArrayList<T>();
			for (var e : array) {
				var t = construct.get();
				for (var attr : binding.apply(t).attributes())
					attr.read(e.getAsJsonObject(), failOnMissing);
				list.add(t);
			}
			collection.clear();
			collection.addAll(list);
		}

		JsonArray write() {
			var array = new JsonArray();
			for (var t : get == null ? collection : get.get()) {
				var o = new JsonObject();
				for (var attr : binding.apply(t).attributes())
					attr.write(o);
				array.add(o);
			}
			return array;
		}
	}

	private final Collection<T> collection;
	private Supplier<T> construct;
	private Supplier<? extends Collection<T>> get;
	private Function<T, ObjectBinding<T>> binding;

	private ArrayBindingBuilder(Collection<T> collection) {
		this.collection = collection;
	}

	public static <T> ArrayBindingBuilder<T> builder(Class<T> type, Collection<T> collection) {
		return new ArrayBindingBuilder<>(collection);
	}

	public ArrayBindingBuilder<T> withConstruct(Supplier<T> construct) {
		this.construct = construct;
		return this;
	}

	public ArrayBindingBuilder<T> withGet(Supplier<? extends Collection<T>> get) {
		this.get = get;
		return this;
	}

	public ArrayBindingBuilder<T> withBinding(Function<T, ObjectBinding<T>> binding) {
		this.binding = binding;
		return this;
	}

	public ArrayBinding<T> build() {
		return new ArrayBinding<>(collection, construct, get, binding);
	}
}
