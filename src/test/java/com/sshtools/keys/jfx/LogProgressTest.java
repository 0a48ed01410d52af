/*
 * Checks that LogProgress writes one line for each message or job to its writer and passes every
 * call on to the wrapped Progress, here a proxy that records calls as strings. Also checks the
 * version shown when no artifact version is found.
 */
package com.sshtools.keys.jfx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.sequins.Progress;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LogProgressTest {

	@Test
	void logsIndentedLinesAndPassesEverythingOn() throws Exception {
		var calls = new ArrayList<String>();
		var out = new StringWriter();
		var log = new LogProgress(recorder(calls, ""), new PrintWriter(out));

		log.message(Progress.Level.INFO, "Connecting to {0}", "host");
		var job = log.newJob("Uploading");
		job.message(Progress.Level.VERBOSE, "File {0}");
		job.progressed(50);
		log.close();

		var lines = out.toString().split("\\R");
		// The message, the job start and the job message give a line each; progressed and close
		// write none.
		assertEquals(3, lines.length);
		// A level padded to ten characters inside brackets, then a parenthesized part of at least
		// twenty characters, then the text; the job start shows dashes as its level.
		assertTrue(lines[0].matches("\\[INFO      \\] \\([^)]{20,}\\)\\* Connecting to host"), lines[0]);
		assertTrue(lines[1].matches("\\[----------\\] \\([^)]{20,}\\) \\* Uploading"), lines[1]);
		// Nested jobs are indented four spaces a level; a message without arguments is not formatted.
		assertTrue(lines[2].matches("\\[VERBOSE   \\] \\([^)]{20,}\\)    \\* File \\{0\\}"), lines[2]);
		assertEquals(List.of("message INFO Connecting to {0} host", "newJob Uploading", "job.message VERBOSE File {0}",
				"job.progressed Optional[50] Optional.empty", "close"), calls);
	}

	@Test
	void versionWithoutArtifactOnClassPath() throws Exception {
		assertArrayEquals(new String[] { "DEV_VERSION", "using Maverick Synergy DEV_VERSION" },
				new KeyUI.Version().getVersion());
	}

	/** A progress that records each call made on it and on its jobs, by name and arguments. */
	private static Progress recorder(List<String> calls, String prefix) {
		return (Progress) Proxy.newProxyInstance(Progress.class.getClassLoader(), new Class<?>[] { Progress.class },
				(proxy, method, args) -> {
					// Default methods run their own body, so only abstract methods are recorded.
					if (method.isDefault())
						return InvocationHandler.invokeDefault(proxy, method, args);
					var b = new StringBuilder(prefix + method.getName());
					// Arguments are joined with spaces and a varargs array is flattened, giving,
					// for example, message INFO Connecting to {0} host.
					for (var a : args == null ? new Object[0] : args)
						for (var v : a instanceof Object[] arr ? arr : new Object[] { a })
							b.append(' ').append(v);
					calls.add(b.toString());
					// Jobs get a recorder whose entries start with job., so their calls can be
					// told apart.
					return method.getName().equals("newJob") ? recorder(calls, "job.") : null;
				});
	}
}
