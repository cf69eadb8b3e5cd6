/*
 * Wraps a plain runnable as a state step: it runs the runnable and then asks the base class for
 * the next state.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnable;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;

final class McRunnableShell extends McAbstractRunnableShell
{

	private final MiRunnable runnable;

	McRunnableShell(MiRunnable runnable, MeStateId thisStateId, MeStateId nextStateId, MiRunnableList runnableList) {
		super(thisStateId, nextStateId, runnableList);
		this.runnable = runnable;
	}

	@Override
	public MiState run(MiState state) {
		runnable.run();
		return getNextState(state);
	}

	@Override
	public String toString() {
		return runnable.toString();
	}

}
