package com.zalralix.client.analyzer.protocol.requests;

import java.io.IOException;

/**
 * Show a specific report in a specific window in the Java Analyzer.
 */
public class McShowReportRequest extends McAbstractAnalyzerRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * @param analyzerTemplateId
	 *            the analyzer template to show.
	 * @param workbenchBounds
	 *            bounds of workbench to show report in.
	 */
	public McShowReportRequest(String analyzerTemplateId, McWorkbenchBounds workbenchBounds) {
		this.analyzerTemplateId = analyzerTemplateId;
		this.workbenchBounds = workbenchBounds;
	}

	@Override
	public void accept(MiAnalyzerRequest.MiVisitor visitor) throws IOException, InterruptedException {
		// Each request type calls its own visitor method, so the visitor needs no type checks.
		visitor.showReportRequest(this);
	}

	public String getAnalyzerTemplateId() {
		return analyzerTemplateId;
	}

	public McWorkbenchBounds getWorkbenchBounds() {
		return workbenchBounds;
	}

	@Override
	public String toJavaAnalyzerLogString() {
		return toString();
	}

	@Override
	public String toString() {
		// Also used as the log text, so both fields reach the analyzer log; an absent field prints
		// as "null".
		return getClass().getSimpleName() + " [analyzerTemplateId = " + analyzerTemplateId + ", workbenchBounds = " + workbenchBounds + "]";
	}

	/**
	 * Set once in the constructor and never changed.
	 */
	private final String analyzerTemplateId;
	private final McWorkbenchBounds workbenchBounds;

}
