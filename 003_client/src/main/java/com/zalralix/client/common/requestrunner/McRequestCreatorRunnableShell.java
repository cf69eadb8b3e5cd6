/*
 * Runnable shell for one request-creator step of a runner's selector list. It asks its creator for
 * a request, and if one is produced it hands the same wrapper to the runner's generator runner and
 * to the runner itself. It then runs the optional action and chooses the next state. A shell with
 * an action, or the last shell in the list, leaves the selector loop: it goes to WRAP when the
 * runner reports a created request and to POST_GUI otherwise. Any other shell advances to the next
 * SELECTOR index.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.api.common.request.MiRequest;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeIngoingEdge;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderOriginSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierOriginSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorOriginSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiInspectorSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnable;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

final class McRequestCreatorRunnableShell<BU extends MiBuilderOriginSegmentBase<IN, CR, CA, BU, RE>, CA extends MiCarrierOriginSegmentBase<IN, RE, CA>, IN extends MiInspectorSegmentBase<CR>, CR extends MiCreatorOriginSegmentBase<RE>, RE extends MiRequest>
		extends McAbstractBaseRunnableShell {

	private final McAbstractRequestRunnerSegmentBottom<BU, CA, IN, CR, RE> requestRunner;
	private final CR requestCreator;
	private final MiOpt<MiRunnable> action;

	McRequestCreatorRunnableShell(final CR requestCreator, final McAbstractRequestRunnerSegmentBottom<BU, CA, IN, CR, RE> requestRunner, final MiRunnableList list,
			final MiOpt<MiRunnable> action) {
		super(list);
		this.requestRunner = requestRunner;
		this.requestCreator = requestCreator;
		this.action = action;
	}

	@Override
	public MiState run(final MiState state) {
		// The request is set on the runner before the next state is chosen, and that choice reads
		// the runner's created-request status.
		createRequest();
		if (action.isDefined()) {
			action.get().run();
		}
		return getNextState(state);
	}

	private void createRequest() {
		// An empty result sets nothing, so whatever request the runner held before stays in place.
		final MiOpt<MiWrap<RE>> requestPtr = requestCreator.createRequest();
		if (requestPtr.isDefined()) {
			setRequest(requestPtr.get());
		}
	}

	private void setRequest(final MiWrap<RE> request) {
		requestRunner.getRequestGeneratorRunner().setRequest(request);
		requestRunner.setRequest(request);
	}

	/**
	 * The branch is decided only by whether an action was supplied, not by the creator.
	 */
	private MiState getNextState(final MiState state) {
		if (isNoRequestCreator()) {
			return getWrapOrPostGuiState();
		}
		return getNextStateForYesCreator(state);
	}

	private boolean isNoRequestCreator() {
		return action.isDefined();
	}

	private MiState getNextStateForYesCreator(final MiState state) {
		if (isLastElementInList()) {
			return getWrapOrPostGuiState();
		}
		// Worked example: a shell at index 2 that is not last returns SELECTOR at index 3 with an
		// OK edge.
		return new McState(MeIngoingEdge.OK, MeStateId.SELECTOR, state.getIndex() + 1);
	}

	private MiState getWrapOrPostGuiState() {
		if (hasRequestsBeenCreated()) {
			return new McState(MeIngoingEdge.OK, MeStateId.WRAP, McState.START_INDEX);
		}
		return new McState(MeIngoingEdge.OK, MeStateId.POST_GUI, McState.START_INDEX);
	}

	private boolean hasRequestsBeenCreated() {
		return requestRunner.hasRequestBeenCreated();
	}

	@Override
	public String toString() {
		return requestCreator.toString();
	}

}
