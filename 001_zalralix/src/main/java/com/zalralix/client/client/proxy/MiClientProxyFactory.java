package com.zalralix.client.client.proxy;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.coupling.handshake.McHandshakeResponse;

public interface MiClientProxyFactory {
	/**
	 * Callback given to each created proxy: it takes new connection info, the user and an action
	 * to run before the restart.
	 */
	interface MiRestartCallback {
		void restart(McServerConnectionInfo newConnectionInfo, McZalralixUserPrincipal user, Runnable beforeRestartAction);
	}

	MiClientProxy4Main createClientProxy(McServerConnectionInfo connectionInfo,
			McHandshakeResponse handshakeResponse,
			MiRestartCallback restartCallback);
}
