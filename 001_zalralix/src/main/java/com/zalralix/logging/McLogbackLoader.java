/*
 * Resolves one configuration file and loads it into the process-wide logback context, optionally
 * polling its timestamp on a daemon thread to reload it. A grab attaches a list appender and a
 * level to one named logger. Each load resets the context, so configure re-attaches every active
 * grab afterwards. All public methods and the poll share this object's monitor, so a reload never
 * runs at the same time as starting or stopping a grab.
 */
package com.zalralix.logging;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.read.ListAppender;
import ch.qos.logback.core.util.StatusPrinter;
import org.slf4j.LoggerFactory;

/**
 * Configures logback from a configuration file, re-reads it when it changes and lets callers
 * collect the events of single loggers.
 */
public class McLogbackLoader {

	private final File configurationFile;
	/**
	 * Active grabs by logger name, at most one per logger.
	 */
	private final MiMap<String, McGrab> grabs = McTypeSafe.createHashMap();
	/**
	 * Null while no polling runs.
	 */
	private ScheduledExecutorService watcher;
	/**
	 * The file's timestamp at the last load.
	 */
	private long lastModified;

	private static final class McGrab {
		private final ListAppender<ILoggingEvent> appender = new ListAppender<>();
		/**
		 * The level restored when the grab stops.
		 */
		private Level previousLevel;
		/**
		 * The level applied again after each reload.
		 */
		private Level level;

		private McGrab(final Logger logger) {
			this.previousLevel = logger.getLevel();
		}
	}

	/**
	 * A relative name is looked up in the working directory first, then in the Eclipse
	 * configuration area.
	 */
	public McLogbackLoader(final String configurationFileName) {
		this.configurationFile = resolve(configurationFileName);
	}

	private static File resolve(final String fileName) {
		final File file = new File(fileName);
		// Example: if "logback.xml" is absent from the working directory and
		// osgi.configuration.area is "file:/opt/app/configuration/", then
		// /opt/app/configuration/logback.xml is used when it exists. Otherwise the relative file
		// is kept.
		if (file.isAbsolute() || file.exists()) {
			return file;
		}
		final String configurationArea = System.getProperty("osgi.configuration.area");
		if (configurationArea != null && configurationArea.startsWith("file:")) {
			final File inConfigurationArea = new File(configurationArea.substring("file:".length()), fileName);
			if (inConfigurationArea.exists()) {
				return inConfigurationArea;
			}
		}
		return file;
	}

	/**
	 * Loads the file, if there is one, and checks it for changes every scanPeriodSeconds.
	 * Without a file logback keeps its default configuration.
	 */
	public synchronized void start(final int scanPeriodSeconds) {
		configure();
		// A second start, or a period of 0 or less, only reloads the file.
		if (this.watcher == null && scanPeriodSeconds > 0) {
			this.watcher = Executors.newSingleThreadScheduledExecutor(runnable -> {
				final Thread thread = new Thread(runnable, "logback configuration watcher");
				// A daemon thread does not keep the JVM running.
				thread.setDaemon(true);
				return thread;
			});
			// The first check comes after one full period.
			this.watcher.scheduleWithFixedDelay(this::reconfigureIfChanged, scanPeriodSeconds, scanPeriodSeconds, TimeUnit.SECONDS);
		}
	}

	public synchronized void stop() {
		if (this.watcher != null) {
			this.watcher.shutdownNow();
			this.watcher = null;
		}
		// Stops the whole logback context, not just the parts this loader set up.
		getContext().stop();
	}

	private synchronized void reconfigureIfChanged() {
		// Any difference from the recorded timestamp triggers a reload, even an older timestamp.
		if (this.configurationFile.lastModified() != this.lastModified) {
			configure();
		}
	}

	private void configure() {
		// Without a file the current configuration stays, and no timestamp is recorded.
		if (!this.configurationFile.isFile()) {
			return;
		}
		// Recorded before parsing, so a file that fails to parse is not parsed again until it
		// changes.
		this.lastModified = this.configurationFile.lastModified();
		final LoggerContext context = getContext();
		final JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context);
		// Reset removes and stops all appenders and levels, including those of the grabs, which
		// the loop below adds back.
		context.reset();
		try {
			configurator.doConfigure(this.configurationFile);
		} catch (final JoranException e) {
			// the status printout below names the fault
		}
		for (final String name : this.grabs.keySet()) {
			final McGrab grab = this.grabs.get(name);
			final Logger logger = context.getLogger(name);
			// Taken from the newly loaded configuration, so stopping the grab restores the file's
			// level.
			grab.previousLevel = logger.getLevel();
			logger.setLevel(grab.level);
			grab.appender.start();
			logger.addAppender(grab.appender);
		}
		StatusPrinter.printInCaseOfErrorsOrWarnings(context);
	}

	/**
	 * Collects the events of the class's logger from the given level on, until
	 * stopGrabLogEvents is called for the same class.
	 */
	@SuppressWarnings("rawtypes")
	public synchronized void startGrabLogEvents(final Class loggerClass, final Level level) {
		final Logger logger = getContext().getLogger(loggerClass);
		// A second grab on the same logger is ignored and keeps the first grab's level.
		if (this.grabs.containsKeyTS(logger.getName())) {
			return;
		}
		final McGrab grab = new McGrab(logger);
		grab.level = level;
		grab.appender.setContext(getContext());
		grab.appender.setName("grab-" + logger.getName());
		grab.appender.start();
		// Sets the logger's own level, which also changes what its other appenders receive until
		// the grab stops.
		logger.setLevel(level);
		logger.addAppender(grab.appender);
		this.grabs.put(logger.getName(), grab);
	}

	@SuppressWarnings("rawtypes")
	public synchronized List<ILoggingEvent> stopGrabLogEvents(final Class loggerClass) {
		final Logger logger = getContext().getLogger(loggerClass);
		final McGrab grab = this.grabs.remove(logger.getName());
		// A logger with no active grab gives an empty list.
		if (grab == null) {
			return new ArrayList<>();
		}
		logger.detachAppender(grab.appender);
		grab.appender.stop();
		logger.setLevel(grab.previousLevel);
		// Returns a copy of the events, so the list does not depend on the stopped appender.
		return new ArrayList<>(grab.appender.list);
	}

	private static LoggerContext getContext() {
		return (LoggerContext) LoggerFactory.getILoggerFactory();
	}
}
