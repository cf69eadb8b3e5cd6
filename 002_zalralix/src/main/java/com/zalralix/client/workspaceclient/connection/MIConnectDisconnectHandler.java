package com.zalralix.client.workspaceclient.connection;

/** Told when the link to the workspace client is made and when it is lost. */
public interface MIConnectDisconnectHandler {
	void connected();

	void disconnected();
}
