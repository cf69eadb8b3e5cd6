package com.zalralix.client.analyzer.protocol.responses;

import java.io.IOException;

/**
 * Sent when JavaAnalyzer has started handling request.
 */
public class McStartedHandlingResponse extends McAbstractAnalyzerResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Call was ok.
	 */
	public McStartedHandlingResponse() {
		// Always ok; this response has no failure form.
		super(true);
	}

	@Override
	public boolean accept(MiAnalyzerResponse.MiVisitor visitor) throws IOException {
		return visitor.startedHandlingResponse(this);
	}

}
