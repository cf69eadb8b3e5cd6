package com.zalralix.client.analyzer.protocol.requests;

import java.io.IOException;

/**
 * Ask the Java analyzer to shut down; it may ask the user to save first.
 */
public class McShutdownRequest extends McAbstractAnalyzerRequest {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(MiAnalyzerRequest.MiVisitor visitor) throws IOException, InterruptedException {
		visitor.shutdownRequest(this);
	}
}
