/*
 * Wraps a Progress and echoes every message and every job start to a writer, with a timestamp and
 * an indent for each nesting level. Everything is also passed on to the wrapped progress. Child
 * jobs are wrapped the same way with the indent raised by one, so nested output lines up under its
 * parent.
 */
package com.sshtools.keys.jfx;

import com.sshtools.sequins.Progress;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class LogProgress implements Progress {
	private final Progress underlyingProgress;
	private final PrintWriter writer;
	private final int indent;
	private final DateFormat format = DateFormat.getTimeInstance(DateFormat.LONG);

	public LogProgress(Progress underlyingProgress, PrintWriter w) {
		this(0, underlyingProgress, w);
	}

	public LogProgress(int indent, Progress underlyingProgress, PrintWriter w) {
		this.writer = w;
		this.underlyingProgress = underlyingProgress;
		this.indent = indent;
	}

	@Override
	public void close() throws IOException {
		underlyingProgress.close();
	}

	@Override
	public boolean isCancelled() {
		return underlyingProgress.isCancelled();
	}

	@Override
	public List<Progress> jobs() {
		return underlyingProgress.jobs();
	}

	@Override
	public void message(Level level, String name, Object... args) {
		var sb = new StringBuffer();
		// The level is padded to 10 characters and the time to 20, which keeps the columns aligned
		// from line to line.
		sb.append(String.format("[%-10s] (%-20s)", level.toString(), format.format(new Date())));
		if (indent > 0) {
			// An indent of n adds 4n spaces; for example, indent 2 puts 8 spaces before "* ".
			sb.append(String.format("%" + (indent * 4) + "s", ""));
			sb.append("* ");
		} else
			sb.append("* ");
		// MessageFormat is applied only when there are args, so a name containing braces or quotes
		// prints as written when there are none.
		if (args.length > 0)
			sb.append(MessageFormat.format(name, args));
		else
			sb.append(name);
		writer.println(sb.toString());
		writer.flush();

		// The original name and args are passed on, so the wrapped progress does its own
		// formatting.
		underlyingProgress.message(level, name, args);
	}

	@Override
	public Progress newJob(String name, Object... args) {
		// A null name writes nothing to the log but still creates a wrapped child job.
		if (name != null) {
			var sb = new StringBuffer();
			sb.append(String.format("[%-10s] (%-20s) ", "----------", format.format(new Date())));
			if (indent > 0) {
				sb.append(String.format("%" + (indent * 4) + "s", ""));
				sb.append("* ");
			} else
				sb.append("* ");
			if (args.length > 0)
				sb.append(MessageFormat.format(name, args));
			else
				sb.append(name);
			writer.println(sb.toString());
			writer.flush();
		}
		return new LogProgress(indent + 1, underlyingProgress.newJob(name, args), writer);
	}

	@Override
	public void progressed(Optional<Integer> percent, Optional<String> message, Object... args) {
		underlyingProgress.progressed(percent, message, args);
	}
}
