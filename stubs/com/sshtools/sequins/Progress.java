/*
 * Stand-in for the sequins progress API: a tree of jobs that receive messages and percentages.
 */
package com.sshtools.sequins;

import java.io.Closeable;
import java.util.List;
import java.util.Optional;

public interface Progress extends Closeable {

	enum Level {
		VERBOSE, INFO, WARNING, ERROR
	}

	boolean isCancelled();

	List<Progress> jobs();

	void message(Level level, String name, Object... args);

	Progress newJob(String name, Object... args);

	void progressed(Optional<Integer> percent, Optional<String> message, Object... args);

	default void progressed(int percent) {
		progressed(Optional.of(percent), Optional.empty());
	}

	/** A progress that drops everything. */
	static Progress sink() {
		return new Progress() {
			@Override
			public void close() {
			}

			@Override
			public boolean isCancelled() {
				return false;
			}

			@Override
			public List<Progress> jobs() {
				return List.of();
			}

			@Override
			public void message(Level level, String name, Object... args) {
			}

			@Override
			public Progress newJob(String name, Object... args) {
				return this;
			}

			@Override
			public void progressed(Optional<Integer> percent, Optional<String> message, Object... args) {
			}
		};
	}
}
