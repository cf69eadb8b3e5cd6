package com.zalralix.client.analyzer.protocol.responses;

import java.io.IOException;

/**
 * Response to {@link com.zalralix.client.analyzer.protocol.requests.McShowReportRequest}.
 */
public class McShowReportResponse extends McAbstractAnalyzerResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * @param ok
	 *            the report was found and displayed.
	 */
	public McShowReportResponse(boolean ok) {
		super(ok);
	}

	@Override
	public boolean accept(MiAnalyzerResponse.MiVisitor visitor) throws IOException {
		// Dispatches to this type's visitor method and returns the visitor's result.
		return visitor.showReportResponse(this);
	}
}
