/*
 * Receives each response from the request runner and passes it unchanged to the client model's
 * processResponseSync.
 */
package com.zalralix.client.client.model.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;

final class McResponseHandler implements MiRequestRunner.MiResponseHandler {

	private final McClientModel clientModel;

	 McResponseHandler(final McClientModel clientModel) {
		this.clientModel = clientModel;
	}

	@Override
	public void handleResponse(final MiClientCouplingResponse response) {
		clientModel.processResponseSync(response);		
	}
}
