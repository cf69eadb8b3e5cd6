/*
 * Shell that runs no user code and only advances the state as its base class does, reporting
 * isEmpty true so callers can tell it apart from shells that carry code.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;

final class McEmptyRunnableShell extends McAbstractRunnableShell {

	McEmptyRunnableShell(MeStateId thisStateId, MeStateId nextStateId, MiRunnableList runnableList) {
		super(thisStateId, nextStateId, runnableList);
	}

	@Override
	public MiState run(MiState state) {
		return getNextState(state);
	}

	@Override
	public String toString() {
		return "Empty";
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

}
