/*
 * Stand-in for the sequins interruptable progress: passes everything on, and reports cancelled once
 * the thread that created it has been interrupted.
 */
package com.sshtools.sequins;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

public final class InterruptableProgress implements Progress {
	private final Progress delegate;
	private final Thread thread;

	private InterruptableProgress(Progress delegate, Thread thread) {
		this.delegate = delegate;
		this.thread = thread;
	}

	public static Progress of(Progress delegate) {
		return new InterruptableProgress(delegate, Thread.currentThread());
	}

	@Override
	public boolean isCancelled() {
		return thread.isInterrupted() || delegate.isCancelled();
	}

	@Override
	public List<Progress> jobs() {
		return delegate.jobs();
	}

	@Override
	public void message(Level level, String name, Object... args) {
		delegate.message(level, name, args);
	}

	@Override
	public Progress newJob(String name, Object... args) {
		return new InterruptableProgress(delegate.newJob(name, args), thread);
	}

	@Override
	public void progressed(Optional<Integer> percent, Optional<String> message, Object... args) {
		delegate.progressed(percent, message, args);
	}

	@Override
	public void close() throws IOException {
		delegate.close();
	}
}
