/*
 * Shell for the state that processes the server's reply; it always jumps to the start of a
 * follow-up state rather than stepping through its own list.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeIngoingEdge;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiResponseHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

final class McHandleServerResponseRunnableShell extends McAbstractBaseRunnableShell {

	private final MiResponseHandler responseHandler;
	private final McRequestRunnerClient requestRunner;

	McHandleServerResponseRunnableShell(MiResponseHandler responseHandler, MiRunnableList list, McRequestRunnerClient requestRunner) {
		super(list);
		this.responseHandler = responseHandler;
		this.requestRunner = requestRunner;
	}

	@Override
	public MiState run(MiState state) {
		// Only the OK edge reaches the handler; a response must then be present, so a missing one
		// fails the assertion instead of reaching the handler as none.
		if (state.getIngoingEdge() == MeIngoingEdge.OK) {
			final MiOpt<MiClientCouplingResponse> responsePtr = this.requestRunner.getServerResponse();
			McAssert.assertDefined(responsePtr, "We should have received a response when we are in the handle server response state.");
			final MiClientCouplingResponse serverResponse = responsePtr.get();
			this.responseHandler.handleResponse(serverResponse);
			// After a handled response the flow moves to POST_GUI, keeping the OK edge.
			return new McState(MeIngoingEdge.OK, MeStateId.POST_GUI, McState.START_INDEX);
		}

		// Every other edge skips the handler and moves to POST_CANCEL_GUI with the CANCEL edge.
		return new McState(MeIngoingEdge.CANCEL, MeStateId.POST_CANCEL_GUI, McState.START_INDEX);
	}

	@Override
	public String toString() {
		return "Handle server response";
	}

}
