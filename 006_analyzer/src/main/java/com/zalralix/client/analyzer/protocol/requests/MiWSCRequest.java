/*
 * Serializable contract for web service call requests. Each request dispatches itself through
 * accept to the matching MiVisitor method and supplies a log string.
 */
package com.zalralix.client.analyzer.protocol.requests;

import java.io.IOException;
import java.io.Serializable;

public interface MiWSCRequest extends Serializable {

	public interface MiVisitor {
		public void getNewLoginToken(McGetNewLoginTokenRequest request) throws IOException, InterruptedException;
	}

	public void accept(MiVisitor visitor) throws IOException, InterruptedException;

	public String toJavaAnalyzerLogString();
}
