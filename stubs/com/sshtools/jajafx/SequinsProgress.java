/*
 * Stand-in for the jajafx progress control: a message and a progress bar fed by sequins Progress
 * objects, usable from any thread.
 */
package com.sshtools.jajafx;

import com.sshtools.sequins.Progress;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

public class SequinsProgress extends VBox {
	private final Label message = new Label();
	private final ProgressBar bar = new ProgressBar(0);

	public SequinsProgress() {
		super(4);
		message.setWrapText(true);
		bar.setMaxWidth(Double.MAX_VALUE);
		getChildren().addAll(message, bar);
	}

	public Progress createProgress(String title) {
		show(title, -1d);
		return new Job();
	}

	private void show(String text, Double percent) {
		Runnable r = () -> {
			if (text != null)
				message.setText(text);
			if (percent != null)
				bar.setProgress(percent);
		};
		if (Platform.isFxApplicationThread())
			r.run();
		else
			Platform.runLater(r);
	}

	private static String format(String text, Object... args) {
		return text == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}

	private final class Job implements Progress {
		private final List<Progress> jobs = new CopyOnWriteArrayList<>();

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public List<Progress> jobs() {
			return jobs;
		}

		@Override
		public void message(Level level, String name, Object... args) {
			show(format(name, args), null);
		}

		@Override
		public Progress newJob(String name, Object... args) {
			show(format(name, args), null);
			var job = new Job();
			jobs.add(job);
			return job;
		}

		@Override
		public void progressed(Optional<Integer> percent, Optional<String> message, Object... args) {
			show(message.map(m -> format(m, args)).orElse(null), percent.map(p -> p / 100d).orElse(-1d));
		}

		@Override
		public void close() {
		}
	}
}
