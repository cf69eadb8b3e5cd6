package com.zalralix.client.analyzer.protocol.requests;

import java.io.IOException;

/**
 * Shut the Java analyzer down without asking the user.
 */
public class McForcedShutdownRequest extends McAbstractAnalyzerRequest {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(MiAnalyzerRequest.MiVisitor visitor) throws IOException, InterruptedException {
		visitor.forcedShutdownRequest(this);
	}
}
