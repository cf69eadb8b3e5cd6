package com.zalralix.client.workspaceclient.messages;

import com.zalralix.client.analyzer.protocol.requests.McWorkbenchBounds;

/** Open an analyzer report in a window. */
public interface MIOpenMessage<T> extends MIMessage<T, MIOpenResult> {
	/** The saved report to open, or null to open a new report of the template. */
	String getAnalyzerReportId();

	String getAnalyzerTemplateId();

	/** Where the workspace client's window is, to place the report window over it. */
	McWorkbenchBounds getWorkbenchBounds();
}
