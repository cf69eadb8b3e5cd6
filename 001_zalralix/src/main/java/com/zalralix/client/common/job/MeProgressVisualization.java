/*
 * Three progress display levels, set on a builder through setProgressVisualization and read back
 * from a carrier.
 */
package com.zalralix.client.common.job;

public enum MeProgressVisualization {
	FULL, SUBTLE, NONE
}
