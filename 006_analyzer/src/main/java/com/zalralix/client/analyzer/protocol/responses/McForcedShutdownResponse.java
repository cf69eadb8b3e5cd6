package com.zalralix.client.analyzer.protocol.responses;

import java.io.IOException;

/**
 * Response to {@link com.zalralix.client.analyzer.protocol.requests.McForcedShutdownRequest}.
 */
public class McForcedShutdownResponse extends McAbstractAnalyzerResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Always ok: a forced shutdown cannot be refused.
	 */
	public McForcedShutdownResponse() {
		super(true);
	}

	@Override
	public boolean accept(MiAnalyzerResponse.MiVisitor visitor) throws IOException {
		return visitor.forcedShutdownResponse(this);
	}
}
