package com.zalralix.client.analyzer.protocol.responses;

import java.io.IOException;
import java.io.Serializable;

/**
 * Interface implemented by all web service call responses.
 */
public interface MiWSCResponse extends Serializable {

	/**
	 * Visitor of web service calls.
	 */
	public interface MiVisitor {
		/**
		 * Each response type gets its own method; accept returns whatever it returns.
		 */
		public boolean getNewLoginTokenResponse(McGetNewLoginTokenResponse response) throws IOException, InterruptedException;
	}

	/**
	 * Dispatches this response to the matching visitor method.
	 */
	public boolean accept(MiVisitor visitor) throws IOException, InterruptedException;

	/**
	 * Text written to the log; the login token response shows only the token length.
	 */
	public String toJavaAnalyzerLogString();

}
