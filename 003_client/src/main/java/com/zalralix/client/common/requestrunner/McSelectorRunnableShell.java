/*
 * Computes a request runner's next state from the incoming edge of the current state. An OK edge
 * checks the precondition, then the selector's answer, then the pre-trigger after a YES answer.
 * CANCEL and ABORT edges map straight to fixed states. NO leads to NO_REQUEST and a successful YES
 * leads to YES_REQUEST, and both keep the incoming index. Every cancel outcome goes to
 * POST_CANCEL_GUI at START_INDEX. The runnable list is only passed to the base class here.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MeAnswer;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeIngoingEdge;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiPreTrigger;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiPrecondition;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiSelector;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;
import com.zalralix.util.errorhandling.McError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McSelectorRunnableShell extends McAbstractBaseRunnableShell {
	private static final Logger logger = LoggerFactory.getLogger(McSelectorRunnableShell.class);

	private final MiSelector selector;
	private final MiPrecondition preCondition;
	private final MiPreTrigger preTrigger;

	McSelectorRunnableShell(MiPrecondition preCondition, MiSelector selector, MiRunnableList runnables, MiPreTrigger preTrigger) {
		super(runnables);
		this.preCondition = preCondition;
		this.selector = selector;
		this.preTrigger = preTrigger;
	}

	@Override
	public MiState run(MiState state) {
		MeIngoingEdge ingoingEdge = state.getIngoingEdge();
		// Only the edge decides the branch; the incoming index matters only on the OK path.
		switch(ingoingEdge) {
		case OK:
			return handleIngoingEdgeOk(state);
		case CANCEL:
			return handleIngoingEdgeCancel();
		case ABORT:
			return handleIngoingEdgeAbort();
		default:
			// An edge outside the three handled values raises the error built by McError.create
			// instead of returning a state.
			throw McError.create("Unknown value in switch: " + ingoingEdge);
		}
	}

	private MiState handleIngoingEdgeOk(MiState state) {
		// A rejected precondition takes the same cancel route as a CANCEL answer, and the selector
		// is then never asked.
		if(preCondition.isApproved()) {
			MeAnswer answer = selector.getAnswer();
			switch(answer) {
			case NO:
				// NO keeps the caller's index, so an incoming index of 3 gives NO_REQUEST at index
				// 3.
				return new McState(MeIngoingEdge.OK, MeStateId.NO_REQUEST, state.getIndex());
			case YES:
				return handleYesAnswer(state);
			case CANCEL:
				// A user cancel restarts at START_INDEX, which drops the incoming index.
				return new McState(MeIngoingEdge.CANCEL, MeStateId.POST_CANCEL_GUI, McState.START_INDEX);
			default:
				throw McError.create("Unknown value in switch: " + answer);
			}
		} else {
			if(logger.isDebugEnabled()) {
				logger.debug("Precondition in selector is not approved => cancel.");
			}
			return new McState(MeIngoingEdge.CANCEL, MeStateId.POST_CANCEL_GUI, McState.START_INDEX);
		}
	}

	private MiState handleYesAnswer(MiState state) {
		// The pre-trigger runs only after a YES answer. If it fails, the runner cancels instead of
		// going to YES_REQUEST.
		if(preTrigger.isSuccessful()) {
			// Like NO, a successful YES keeps the incoming index.
			return new McState(MeIngoingEdge.OK, MeStateId.YES_REQUEST, state.getIndex());
		} else {
			return new McState(MeIngoingEdge.CANCEL, MeStateId.POST_CANCEL_GUI, McState.START_INDEX);
		}
	}

	private MiState handleIngoingEdgeCancel() {
		return new McState(MeIngoingEdge.CANCEL, MeStateId.POST_CANCEL_GUI, McState.START_INDEX);
	}

	private MiState handleIngoingEdgeAbort() {
		// Abort skips the cancel GUI, goes straight to FINALIZE and keeps the ABORT edge.
		return new McState(MeIngoingEdge.ABORT, MeStateId.FINALIZE, McState.START_INDEX);
	}

	@Override
	public String toString() {
		// The pre-trigger is left out of this text.
		return "(" + this.preCondition + ", " + this.selector + ")";
	}

}
