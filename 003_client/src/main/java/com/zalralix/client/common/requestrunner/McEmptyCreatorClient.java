/*
 * Request creator for the client case whose createRequest returns none on every call, so no client
 * model request is ever produced; toString names it for logs.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorClient;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

final class McEmptyCreatorClient implements MiCreatorClient {

	@Override
	public MiOpt<MiWrap<MiClientModelRequest>> createRequest() {
		return McOpt.none();
	}

	@Override
	public String toString() {
		return "Empty creator client";
	}

}
