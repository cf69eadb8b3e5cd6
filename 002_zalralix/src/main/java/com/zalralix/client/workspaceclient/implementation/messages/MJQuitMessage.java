/*
 * Wraps a shutdown request from the workspace client as a Quit message answered with an
 * MIQuitResult. Its behavior is all inherited from MJAbstractMessage.
 */
package com.zalralix.client.workspaceclient.implementation.messages;

import com.zalralix.client.analyzer.protocol.requests.McShutdownRequest;
import com.zalralix.client.workspaceclient.messages.MIQuitMessage;
import com.zalralix.client.workspaceclient.messages.MIQuitResult;

/** The Quit message made of the workspace client's request. */
public class MJQuitMessage extends MJAbstractMessage<McShutdownRequest, MIQuitResult> implements MIQuitMessage<McShutdownRequest> {
	public MJQuitMessage(final McShutdownRequest request) {
		super(request);
	}
}
