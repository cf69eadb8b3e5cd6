package com.zalralix.client.analyzer.protocol.requests;

/**
 * All analyzer requests should inherit this class. Override methods:
 * <ul>
 * <li>{@link #toJavaAnalyzerLogString()}.</li>
 * </ul>
 */
public abstract class McAbstractAnalyzerRequest implements MiAnalyzerRequest {

	private static final long serialVersionUID = 1L;

	@Override
	public String toJavaAnalyzerLogString() {
		// Default log text carries no fields, e.g. "McShowReportRequest []"; subclasses with data
		// override it.
		return getClass().getSimpleName() + " []";
	}

	public String getRegionalFormat() {
		return "";
	}
}
