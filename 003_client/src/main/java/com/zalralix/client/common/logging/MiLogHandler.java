package com.zalralix.client.common.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.zalralix.util.typesafe.MiList;

/**
 * Grabbing is keyed by logger class; stop with the class that was used to start.
 */
public interface MiLogHandler {
	/** starts storing logs events for the specified class */
	public void startGrabLogging(Class loggerClass, Level level);
	
	/** stops storing logs events for the specified class and returns the logs events gathered */
	public MiList<ILoggingEvent> stopGrabLogging(Class loggerClass);
}
