/*
 * Wraps a forced shutdown request from the workspace client as a ForcedQuit message answered with
 * an MIForcedQuitResult. Its behavior comes from MJAbstractMessage, which receives the request.
 */
package com.zalralix.client.workspaceclient.implementation.messages;

import com.zalralix.client.analyzer.protocol.requests.McForcedShutdownRequest;
import com.zalralix.client.workspaceclient.messages.MIForcedQuitMessage;
import com.zalralix.client.workspaceclient.messages.MIForcedQuitResult;

/** The ForcedQuit message made of the workspace client's request. */
public class MJForcedQuitMessage extends MJAbstractMessage<McForcedShutdownRequest, MIForcedQuitResult> implements MIForcedQuitMessage<McForcedShutdownRequest> {
	public MJForcedQuitMessage(final McForcedShutdownRequest request) {
		super(request);
	}
}
