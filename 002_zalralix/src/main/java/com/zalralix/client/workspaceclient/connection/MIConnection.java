/*
 * Declares a connection's lifecycle calls (start, startHandling, stop), setters for the handlers
 * that receive incoming messages and disconnect events, and a blocking call that asks the peer for
 * new login credentials.
 */
package com.zalralix.client.workspaceclient.connection;

import com.zalralix.client.workspaceclient.messages.MIMessageHandler;
import com.zalralix.util.MAnalyzerLoginCredentials;

public interface MIConnection {
	public void start() throws IllegalStateException;

	public void startHandling() throws IllegalStateException;

	public void stop() throws IllegalStateException;

	public void setMessageHandler(MIMessageHandler messageHandler);

	public void setConnectDisconnectHandler(MIConnectDisconnectHandler connectDisconnectHandler);

	public MAnalyzerLoginCredentials sendGetNewLoginTokenRequest();
}
