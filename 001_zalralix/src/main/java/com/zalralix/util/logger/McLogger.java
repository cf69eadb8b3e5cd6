/*
 * Wraps one SLF4J logger per class. trace passes the format and arguments straight through, so
 * "{}" substitution is done by SLF4J. Callers can check isTraceEnabled first.
 */
package com.zalralix.util.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A logger of the logging framework.
 */
public final class McLogger implements MiLogger {

	private final Logger logger;

	private McLogger(final Logger logger) {
		this.logger = logger;
	}

	public static MiLogger getLogger(final Class<?> clazz) {
		return new McLogger(LoggerFactory.getLogger(clazz));
	}

	@Override
	public boolean isTraceEnabled() {
		return this.logger.isTraceEnabled();
	}

	@Override
	public void trace(final String format, final Object... arguments) {
		this.logger.trace(format, arguments);
	}
}
