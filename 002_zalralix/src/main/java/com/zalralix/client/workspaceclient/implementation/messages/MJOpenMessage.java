package com.zalralix.client.workspaceclient.implementation.messages;

import com.zalralix.client.analyzer.protocol.requests.McShowReportRequest;
import com.zalralix.client.analyzer.protocol.requests.McWorkbenchBounds;
import com.zalralix.client.workspaceclient.messages.MIOpenMessage;
import com.zalralix.client.workspaceclient.messages.MIOpenResult;

/** The Open message made of the workspace client's request. */
public class MJOpenMessage extends MJAbstractMessage<McShowReportRequest, MIOpenResult> implements MIOpenMessage<McShowReportRequest> {
	public MJOpenMessage(final McShowReportRequest request) {
		super(request);
	}

	/** The request names a template only: the report opens new. */
	@Override
	public String getAnalyzerReportId() {
		return null;
	}

	@Override
	public String getAnalyzerTemplateId() {
		return getRequest().getAnalyzerTemplateId();
	}

	@Override
	public McWorkbenchBounds getWorkbenchBounds() {
		return getRequest().getWorkbenchBounds();
	}
}
