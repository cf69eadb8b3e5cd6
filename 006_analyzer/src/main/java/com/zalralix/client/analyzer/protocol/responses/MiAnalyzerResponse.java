/*
 * Serializable contract for responses to analyzer requests, built on the visitor pattern. Each
 * concrete response's accept calls the single MiVisitor method for its own type. A handler
 * therefore implements MiVisitor once and gets a typed callback for every response kind.
 */
package com.zalralix.client.analyzer.protocol.responses;

import com.zalralix.client.analyzer.protocol.requests.McGetNewLoginTokenRequest;

import java.io.IOException;
import java.io.Serializable;

/**
 * Interface implemented by all analyzer responses to
 * {@link com.zalralix.client.analyzer.protocol.requests.MiAnalyzerRequest}.
 */
public interface MiAnalyzerResponse extends Serializable {

	/**
	 * Visitor of analyzer responses.
	 */
	public interface MiVisitor {
		/**
		 * The shown responses return this boolean from accept unchanged, so whatever the visitor
		 * returns reaches the caller of accept.
		 */
		public boolean showReportResponse(McShowReportResponse response) throws IOException;

		public boolean startedResponse(McStartedResponse response) throws IOException;

		public boolean startedHandlingResponse(McStartedHandlingResponse response) throws IOException;

		public boolean shutdownResponse(McShutdownResponse response) throws IOException;

		public boolean forcedShutdownResponse(McForcedShutdownResponse response) throws IOException;

		public boolean updatePreferencesResponse(McUpdatePreferencesResponse response) throws IOException;

		public boolean needsSaveResponse(McNeedsSaveResponse response) throws IOException;

		public boolean getNewLoginTokenRequest(McGetNewLoginTokenRequest request) throws IOException;
	}

	/**
	 * Dispatches this response to the matching visitor method.
	 */
	public boolean accept(MiVisitor visitor) throws IOException;
}
