package com.sshtools.keys.jfx;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/** Test helper: starts the JavaFX toolkit once, runs code on its thread and waits for conditions. */
final class Fx {
	private static boolean started;

	static synchronized void start() {
		if (!started) {
			Platform.setImplicitExit(false);
			Platform.startup(() -> {
			});
			started = true;
		}
	}

	static <T> T call(Callable<T> task) throws Exception {
		start();
		var result = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	static void run(Runnable task) throws Exception {
		call(() -> {
			task.run();
			return null;
		});
	}

	/** Waits up to 30 seconds for the condition, checked on the JavaFX thread. */
	static void await(BooleanSupplier condition) throws Exception {
		for (var i = 0; i < 300; i++) {
			if (call(condition::getAsBoolean))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("Condition not met in time.");
	}
}
