/*
 * Immutable value that names a request runner's next step. It holds a state id, the edge the step
 * is entered by, and an index that shells either carry forward or reset to START_INDEX. The shared
 * constants give fixed entry points for starting, executing, cancelling, aborting and finalizing a
 * runner.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeIngoingEdge;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;

final class McState implements MiState {

	static final int START_INDEX = 0;

	/**
	 * These instances can be shared because every field is final and set only in the constructor.
	 */
	static final MiState INIT_RUNNER = new McState(MeIngoingEdge.OK, MeStateId.PRE_GUI, START_INDEX);
	static final MiState EXECUTE_RUNNER = new McState(MeIngoingEdge.OK, MeStateId.SELECTOR, START_INDEX);
	static final MiState CANCEL_RUNNER = new McState(MeIngoingEdge.CANCEL, MeStateId.POST_CANCEL_GUI, START_INDEX);
	static final MiState ABORT_RUNNER = new McState(MeIngoingEdge.ABORT, MeStateId.FINALIZE, START_INDEX);
	/**
	 * This differs from ABORT_RUNNER only in its OK edge; both go to FINALIZE.
	 */
	static final MiState OUTDATED_RUNNER = new McState(MeIngoingEdge.OK, MeStateId.FINALIZE, START_INDEX);
	/**
	 * This ends the runner at END while keeping the CANCEL edge.
	 */
	static final MiState CANCEL_FINALIZE_RUNNER = new McState(MeIngoingEdge.CANCEL, MeStateId.END, START_INDEX);

	private final MeIngoingEdge ingoingEdge;
	private final MeStateId stateId;
	private final int index;

	McState(MeIngoingEdge edge, MeStateId stateId, int index) {
		this.ingoingEdge = edge;
		this.stateId = stateId;
		this.index = index;
	}

	@Override
	public MeIngoingEdge getIngoingEdge() {
		return this.ingoingEdge;
	}

	@Override
	public MeStateId getStateId() {
		return this.stateId;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("state: ").append(getStateId());
		str.append(", ingoing edge: ").append(getIngoingEdge());
		str.append(", index: ").append(getIndex());

		return str.toString();
	}

	@Override
	public int getIndex() {
		return this.index;
	}
}
