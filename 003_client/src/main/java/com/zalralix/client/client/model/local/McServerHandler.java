/*
 * Sends client requests from the request runner to the server side through the client proxy. It
 * hands along a callback handler, which in this package is the client model itself.
 */
package com.zalralix.client.client.model.local;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.client.client.proxy.MiClientProxy4Model;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;

final class McServerHandler implements MiRequestRunner.MiServerHandler {

	private final MiClientProxy4Model clientProxy;
	private final MiCallbackHandler callbackHandler;

	 McServerHandler(final MiClientProxy4Model clientProxy, final MiCallbackHandler callbackHandler) {
		this.clientProxy = clientProxy;
		this.callbackHandler = callbackHandler;
	}

	@Override
	public MiClientCouplingResponse sendRequest(final MiClientModelRequest request) {
		// The proxy's response goes back unchanged to the request runner.
		return clientProxy.processClientRequest(request, callbackHandler);
	}
}
