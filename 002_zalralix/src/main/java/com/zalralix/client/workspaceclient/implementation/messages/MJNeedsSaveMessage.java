/*
 * Wraps a needs-save request from the workspace client as a NeedsSave message answered with an
 * MINeedsSaveResult. It adds nothing to MJAbstractMessage beyond fixing these types.
 */
package com.zalralix.client.workspaceclient.implementation.messages;

import com.zalralix.client.analyzer.protocol.requests.McNeedsSaveRequest;
import com.zalralix.client.workspaceclient.messages.MINeedsSaveMessage;
import com.zalralix.client.workspaceclient.messages.MINeedsSaveResult;

/** The NeedsSave message made of the workspace client's request. */
public class MJNeedsSaveMessage extends MJAbstractMessage<McNeedsSaveRequest, MINeedsSaveResult> implements MINeedsSaveMessage<McNeedsSaveRequest> {
	public MJNeedsSaveMessage(final McNeedsSaveRequest request) {
		super(request);
	}
}
