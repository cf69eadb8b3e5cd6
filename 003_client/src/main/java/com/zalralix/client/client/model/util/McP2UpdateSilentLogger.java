/*
 * Writes progress texts from silent updates at info level to an SLF4J logger named after this
 * class.
 */
package com.zalralix.client.client.model.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McP2UpdateSilentLogger {
	private static final Logger logger = LoggerFactory.getLogger(McP2UpdateSilentLogger.class);

	public static void logSilentInfo(final String text) {
		logger.info(text);
	}

}
