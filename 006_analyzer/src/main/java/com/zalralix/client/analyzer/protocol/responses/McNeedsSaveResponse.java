package com.zalralix.client.analyzer.protocol.responses;

import java.io.IOException;

/**
 * Ask if session needs to be saved in this event.
 */
public class McNeedsSaveResponse extends McAbstractAnalyzerResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * @param ok
	 *            the response was OK.
	 */
	public McNeedsSaveResponse(boolean ok) {
		super(ok);
	}

	@Override
	public boolean accept(MiAnalyzerResponse.MiVisitor visitor) throws IOException {
		// Dispatches to this type's visitor method and returns its result.
		return visitor.needsSaveResponse(this);
	}
}
