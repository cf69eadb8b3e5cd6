/*
 * A connection that does nothing: start, stop and the handler setters are ignored, so no messages
 * are ever delivered to a handler.
 */
package com.zalralix.client.workspaceclient.implementation.nullconnection;

import com.zalralix.client.workspaceclient.connection.MIConnectDisconnectHandler;
import com.zalralix.client.workspaceclient.connection.MIConnection;
import com.zalralix.client.workspaceclient.messages.MIMessageHandler;
import com.zalralix.util.MAnalyzerLoginCredentials;

public final class MJNullConnection implements MIConnection {
	@Override
	public void start() {
	}

	@Override
	public void startHandling() throws IllegalStateException {
	}

	@Override
	public void stop() {
	}

	@Override
	public void setMessageHandler(MIMessageHandler messageHandler) {
	}

	@Override
	public void setConnectDisconnectHandler(MIConnectDisconnectHandler connectDisconnectHandler) {
	}

	@Override
	public MAnalyzerLoginCredentials sendGetNewLoginTokenRequest() {
		// Callers get null rather than credentials and must handle that case.
		return null;
	}
}
