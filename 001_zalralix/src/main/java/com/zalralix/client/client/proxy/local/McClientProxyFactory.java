/*
 * Creates a new McClientProxy for each call from the connection info, handshake response and
 * restart callback it is given. Every client proxy it makes gets the one window proxy factory
 * passed to the constructor.
 */
package com.zalralix.client.client.proxy.local;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.client.proxy.MiClientProxyFactory;
import com.zalralix.client.window.proxy.MiWindowProxyFactory;
import com.zalralix.coupling.handshake.McHandshakeResponse;

public final class McClientProxyFactory implements MiClientProxyFactory {

	private final MiWindowProxyFactory windowProxyFactory;

	public McClientProxyFactory(final MiWindowProxyFactory windowProxyFactory) {
		this.windowProxyFactory = windowProxyFactory;
	}

	@Override
	public MiClientProxy4Main createClientProxy(final McServerConnectionInfo connectionInfo, final McHandshakeResponse handshakeResponse,
			final MiRestartCallback restartCallback) {
		return new McClientProxy(connectionInfo, handshakeResponse, restartCallback, this.windowProxyFactory);
	}
}
