/*
 * Holds shared SLF4J markers, fetched once from MarkerFactory by name, so log calls and logging
 * filters can select single topics.
 */
package com.zalralix.logging.markers;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Markers that let a logging configuration switch on single topics, e.g. focus tracing.
 */
public final class McStandardMarkers {

	public static final Marker FOCUS = MarkerFactory.getMarker("FOCUS");
	public static final Marker CLIENT_PERFORMANCE = MarkerFactory.getMarker("CLIENT_PERFORMANCE");
	public static final Marker CLIENT_WIDGET_TABLE_PERFORMANCE = MarkerFactory.getMarker("CLIENT_WIDGET_TABLE_PERFORMANCE");
	public static final Marker WORKSPACE_MODEL_REQUEST_TYPE = MarkerFactory.getMarker("WORKSPACE_MODEL_REQUEST_TYPE");

	static {
		// Makes the table marker contain the general performance marker, so a filter that tests
		// for CLIENT_PERFORMANCE also matches table performance logs.
		CLIENT_WIDGET_TABLE_PERFORMANCE.add(CLIENT_PERFORMANCE);
	}

	private McStandardMarkers() {
	}
}
