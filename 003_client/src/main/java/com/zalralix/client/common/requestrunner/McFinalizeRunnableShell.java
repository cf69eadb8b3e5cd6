/*
 * Shell for FINALIZE code: it passes the ingoing edge to the finalize runnable, so that code can
 * tell how the flow arrived, and then advances like every runnable shell.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableFinalize;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;

final class McFinalizeRunnableShell extends McAbstractRunnableShell {

	private final MiRunnableFinalize runnable;

	McFinalizeRunnableShell(MiRunnableFinalize runnable, MeStateId thisStateId, MeStateId nextStateId, MiRunnableList runnableList) {
		super(thisStateId, nextStateId, runnableList);
		this.runnable = runnable;
	}

	@Override
	public MiState run(MiState state) {
		this.runnable.run(state.getIngoingEdge());
		return getNextState(state);
	}

	@Override
	public String toString() {
		return this.runnable.toString();
	}
}
