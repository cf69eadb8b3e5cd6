package com.zalralix.util;

import java.io.PrintStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Debug logging by topic. The topics that log are named, comma separated, in the system property
 * "zalralix.log" (e.g. "api:reporting,jvm:samples").
 */
public final class MLogger {
	private static final Set<String> topics = new CopyOnWriteArraySet<>();

	static {
		final String p = System.getProperty("zalralix.log");
		if (p != null) {
			for (final String t : p.split(",")) {
				if (!t.trim().isEmpty()) {
					topics.add(t.trim());
				}
			}
		}
	}

	private MLogger() {
	}

	public static boolean isLogging(final String topic) {
		return topics.contains(topic);
	}

	/** @return true if a logging topic starts with prefix. */
	public static boolean isLoggingPrefix(final String prefix) {
		for (final String t : topics) {
			if (t.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	public static SubLogger makeSubLogger(final PrintStream out, final String topic) {
		return new SubLogger(out, topic);
	}

	/** Writes the messages of one part of the client, each under a topic that may log or not. */
	public static final class SubLogger {
		private final PrintStream out;
		private final String topic;

		SubLogger(final PrintStream out, final String topic) {
			this.out = out;
			this.topic = topic;
		}

		/** @return true if the topic, e.g. "gui:login", logs. */
		public boolean isDebug(final String topic) {
			return this.out != null && isLogging(topic);
		}

		/** Writes msg, tagged with this logger's name, when the topic logs. */
		public void debug(final String topic, final String msg) {
			if (isDebug(topic)) {
				this.out.println(this.topic + " [" + topic + "]: " + msg);
			}
		}
	}
}
