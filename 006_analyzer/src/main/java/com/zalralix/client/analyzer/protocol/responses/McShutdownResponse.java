package com.zalralix.client.analyzer.protocol.responses;

import java.io.IOException;

/**
 * JavaAnalyzer has been shutdown.
 */
public class McShutdownResponse extends McAbstractAnalyzerResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * @param ok
	 *            the shutdown was OK.
	 */
	public McShutdownResponse(boolean ok) {
		super(ok);
	}

	@Override
	public boolean accept(MiAnalyzerResponse.MiVisitor visitor) throws IOException {
		// Dispatches to this type's visitor method and returns its result.
		return visitor.shutdownResponse(this);
	}

}
