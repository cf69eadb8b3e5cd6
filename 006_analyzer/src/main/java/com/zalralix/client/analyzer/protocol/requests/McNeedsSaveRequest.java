package com.zalralix.client.analyzer.protocol.requests;

import java.io.IOException;

/**
 * Ask whether the Java analyzer has unsaved work.
 */
public class McNeedsSaveRequest extends McAbstractAnalyzerRequest {

	private static final long serialVersionUID = 1L;

	@Override
	public void accept(MiAnalyzerRequest.MiVisitor visitor) throws IOException, InterruptedException {
		visitor.needsSaveRequest(this);
	}
}
