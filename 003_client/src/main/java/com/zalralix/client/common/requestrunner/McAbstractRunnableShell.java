/*
 * Base for shells that run one entry of a state's runnable list and then choose the next state,
 * keeping the ingoing edge unchanged.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;

abstract class McAbstractRunnableShell extends McAbstractBaseRunnableShell {

	private final MeStateId thisStateId;
	private final MeStateId nextStateId;

	McAbstractRunnableShell(MeStateId thisStateId, MeStateId nextStateId, MiRunnableList runnableList) {
		super(runnableList);
		this.thisStateId = thisStateId;
		this.nextStateId = nextStateId;
	}

	MiState getNextState(MiState state) {
		// E.g. in a two-entry list, index 0 leads to index 1 of the same state, while index 1 is
		// last and moves to nextStateId.
		if(this.isLastElementInList()){
			return new McState(state.getIngoingEdge(), nextStateId, McState.START_INDEX);
		} else {
			return new McState(state.getIngoingEdge(), this.thisStateId, state.getIndex()+1);
		}
	}

}
