package com.zalralix.util.logger;

public interface MiLogger {

	boolean isTraceEnabled();

	/**
	 * The arguments fill the "{}" of the format in turn.
	 */
	void trace(String format, Object... arguments);
}
