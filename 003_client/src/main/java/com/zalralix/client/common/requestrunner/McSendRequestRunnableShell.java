/*
 * Sends the runner's pending request through the server handler. It always moves on to
 * HANDLE_RESPONSE at START_INDEX, and the outcome is carried in the incoming edge. The response is
 * stored on the request runner before the next state is returned, so it is available there for
 * later steps. When no request is defined, nothing is sent and the edge is ABORT.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeIngoingEdge;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiServerHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McSendRequestRunnableShell extends McAbstractBaseRunnableShell {
	private static final Logger logger = LoggerFactory.getLogger(McSendRequestRunnableShell.class);

	private final MiServerHandler serverHandler;
	private final McRequestRunnerClient requestRunner;

	McSendRequestRunnableShell(MiServerHandler serverHandler, MiRunnableList runnables, McRequestRunnerClient requestRunner) {
		super(runnables);
		this.serverHandler = serverHandler;
		this.requestRunner = requestRunner;
	}

	@Override
	public MiState run(MiState state) {
		MiOpt<MiWrap<MiClientModelRequest>> request = this.requestRunner.getRequest();
		MeIngoingEdge edge;
		// Sending happens only when the optional request is defined; otherwise the server handler
		// is never called.
		if(request.isDefined()) {
			if(logger.isDebugEnabled()) {
				logger.debug("{} - send request: {}", this.requestRunner.getId(), request);
			}
			MiClientCouplingResponse serverResponse = this.serverHandler.sendRequest(request.get().unwrap());
			// The response is stored whether it is OK or not, so a cancelled outcome still leaves
			// it on the runner.
			this.requestRunner.setServerResponse(serverResponse);
			// An OK response gives an OK edge; any other response gives CANCEL.
			edge = serverResponse.isOk() ? MeIngoingEdge.OK : MeIngoingEdge.CANCEL;
		} else {
			// No server call is made on this path, so no response is stored either.
			edge = MeIngoingEdge.ABORT;
		}

		return new McState(edge, MeStateId.HANDLE_RESPONSE, McState.START_INDEX);
	}

	@Override
	public String toString() {
		return "Send server request";
	}
}
