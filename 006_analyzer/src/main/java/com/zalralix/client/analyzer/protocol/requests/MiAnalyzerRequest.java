/*
 * Requests to the analyzer follow the visitor pattern: a concrete request's accept calls the
 * MiVisitor method for its own type, as McShutdownRequest calls shutdownRequest, so the receiving
 * side dispatches without instanceof checks.
 */
package com.zalralix.client.analyzer.protocol.requests;

import java.io.IOException;
import java.io.Serializable;

/**
 * Interface implemented by all requests from the workspace client to the Java analyzer.
 */
public interface MiAnalyzerRequest extends Serializable {

	/**
	 * A new request type needs its own method here, and every non-abstract visitor must then
	 * implement it.
	 */
	public interface MiVisitor {
		public void showReportRequest(McShowReportRequest request) throws IOException, InterruptedException;

		public void updatePreferencesRequest(McUpdatePreferencesRequest request) throws IOException, InterruptedException;

		public void needsSaveRequest(McNeedsSaveRequest request) throws IOException, InterruptedException;

		public void shutdownRequest(McShutdownRequest request) throws IOException, InterruptedException;

		public void forcedShutdownRequest(McForcedShutdownRequest request) throws IOException, InterruptedException;
	}

	public void accept(MiVisitor visitor) throws IOException, InterruptedException;

	public String toJavaAnalyzerLogString();
}
