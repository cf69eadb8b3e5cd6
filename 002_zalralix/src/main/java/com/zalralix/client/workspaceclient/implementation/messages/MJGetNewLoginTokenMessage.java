/*
 * Wraps an already received new-login-token response as a message whose result is set at
 * construction, so getRequest returns null and any later setResult call throws
 * IllegalStateException. The anonymous result holds the response and forwards each getter to it on
 * every call, so it reflects the response as it is when read.
 */
package com.zalralix.client.workspaceclient.implementation.messages;

import com.zalralix.client.analyzer.protocol.requests.McGetNewLoginTokenRequest;
import com.zalralix.client.analyzer.protocol.responses.McGetNewLoginTokenResponse;
import com.zalralix.client.workspaceclient.messages.MiGetNewLoginTokenMessage;
import com.zalralix.client.workspaceclient.messages.MiGetNewLoginTokenResult;

public class MJGetNewLoginTokenMessage extends MJAbstractMessage<McGetNewLoginTokenRequest, MiGetNewLoginTokenResult> implements
		MiGetNewLoginTokenMessage<McGetNewLoginTokenRequest> {

	public MJGetNewLoginTokenMessage(final McGetNewLoginTokenResponse response) {
		super(new MiGetNewLoginTokenResult() {

			@Override
			public boolean isOk() {
				return response.isOk();
			}

			@Override
			public byte[] getNewUserImage() {
				return response.getNewUserImage();
			}

			@Override
			public String getNewUserName() {
				return response.getNewUserName();
			}

			@Override
			public byte[] getNewUserToken() {
				return response.getNewUserToken();
			}
		});
	}
}
