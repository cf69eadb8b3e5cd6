package com.zalralix.client.analyzer.protocol.responses;

import java.io.IOException;

/**
 * Sent first by the Java analyzer once it has started and reads requests.
 */
public class McStartedResponse extends McAbstractAnalyzerResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Always ok; a failed start sends nothing.
	 */
	public McStartedResponse() {
		super(true);
	}

	@Override
	public boolean accept(MiAnalyzerResponse.MiVisitor visitor) throws IOException {
		return visitor.startedResponse(this);
	}
}
