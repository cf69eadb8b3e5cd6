/*
 * Runs a client request runner as an Eclipse Job. run() schedules the job and blocks until it is
 * done. The job's run(monitor) may sleep for a delay, then steps a state machine from the current
 * start state until it reaches END or is stopped. Each step runs the shell for the current state
 * and may redirect to the abort, outdated or cancel-finalize states. Runners form a chain through
 * getNextRunner: the manager and the send and handle-response states are set on every runner down
 * the chain, and a runner that finishes through FINALIZE runs the next one on the same thread. The
 * start state and overwrite flag are guarded by overwriteLock.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeIngoingEdge;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MeStateId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderClient;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierClient;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorClient;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiInspectorClient;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRequestRunnerManager;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiResponseHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableList;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRunnableShell;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiServerHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiState;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiWorker;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.security.PrivilegedAction;
import java.util.EnumSet;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McRequestRunnerClient
		extends McAbstractRequestRunnerSegment<MiBuilderClient, MiCarrierClient, MiInspectorClient, MiCreatorClient, MiClientModelRequest>
		implements MiBuilderClient, MiCarrierClient, MiInspectorClient, MiWorker, IAdaptable {

	private static final Logger logger = LoggerFactory.getLogger(McRequestRunnerClient.class);

	/**
	 * An overwrite turns into ABORT_RUNNER only when the next state is one of these; states
	 * outside the set, such as HANDLE_RESPONSE or END, let the runner go on.
	 */
	private static final MiSet<MeStateId> VALID_OVERWRITE_STATES = McTypeSafe.convertSet(EnumSet.of(
			MeStateId.PRE_GUI,
			MeStateId.SELECTOR, MeStateId.YES_REQUEST, MeStateId.NO_REQUEST, MeStateId.WRAP, MeStateId.SEND_REQUEST));
	/**
	 * Set by goExecute or goFinalize; checkForCancelledRunner calls it, so it must be set before a
	 * runner cancels itself.
	 */
	private MiRequestRunnerManager manager;
	private boolean isOverwritten = false;
	/**
	 * Read by run(monitor) when the job starts; goCancel, goFinalize and performOverwrite replace
	 * it, so a later job run begins elsewhere.
	 */
	private MiState startState;
	private MiOpt<MiClientCouplingResponse> serverResponse = McOpt.none();
	private final Object overwriteLock = new Object();
	/**
	 * True when this runner's own step led to POST_CANCEL_GUI; with isCancelledByOtherRunner it
	 * decides whether cancellation is passed to the next runner.
	 */
	private boolean isCancelledByItself = false;
	private boolean isCancelledByOtherRunner = false;
	/**
	 * Ensures the manager is asked to reverse the queue at most once for this runner.
	 */
	private boolean hasReversedQueue = false;
	/**
	 * Captured once at construction; when present, executeRunner runs the whole state loop inside
	 * this context.
	 */
	private final MiOpt<MiClientContext> clientContextPtr;
	private boolean isStopped = false;

	public McRequestRunnerClient() {
		this("");
	}

	/**
	 * EXECUTE_RUNNER as the start state makes the first job run perform the delay; empty yes and
	 * no creators are installed as defaults.
	 */
	McRequestRunnerClient(final String name) {
		super(name);
		this.startState = McState.EXECUTE_RUNNER;
		this.clientContextPtr = McClientContextManager.getClientContext();
		createYesRequestCreator(new McEmptyCreatorClient());
		createNoRequestCreator(new McEmptyCreatorClient(), new McEmptyRunnable());
	}

	@Override
	MiBuilderClient getThisBuilder() {
		return this;
	}

	@Override
	MiInspectorClient getThisInspector() {
		return this;
	}

	@Override
	MiCarrierClient getThisCarrier() {
		return this;
	}

	@Override
	public MiWorker work() {
		return this;
	}

	@Override
	public boolean hasId(final MiId id) {
		return containsId(id);
	}

	@Override
	public boolean isCanceler() {
		return cancelsOutOtherRunner();
	}

	@Override
	public void performOverwrite() {
		// Setting both the flag and the ABORT start state under one lock means a job that has not
		// started skips the delay, and one already asleep is woken and then reads ABORT_RUNNER.
		synchronized (overwriteLock) {
			isOverwritten = true;
			if (isInTimer()) {
				stopTimer();
			}
			setStartState(McState.ABORT_RUNNER);
		}
	}

	private boolean isInTimer() {
		// getThread can be null while the job is not running, hence the null check before reading
		// its state.
		final Thread thread = getThread();
		// Job state 4 is RUNNING; a timed wait means the job thread sleeps in the delay
		if ((getState() == 4) && (thread != null) && (thread.getState() == Thread.State.TIMED_WAITING)) {
			return true;
		}
		return false;
	}

	private void stopTimer() {
		final Thread thread = getThread();
		// The interrupt ends Thread.sleep in performDelay; the exception is caught there and
		// execution goes on.
		thread.interrupt();
	}

	@Override
	public void performCancelDelay() {
		// Interrupting an ongoing sleep ends the wait at once; the start state is untouched, so
		// the runner then goes through its normal states.
		setTimerDelay(0);
		if (isInTimer()) {
			stopTimer();
		}
	}

	@Override
	public void goFinalize(final MiRequestRunnerManager runnerManager) {
		// Only the start state changes here; the manager is still passed down the whole chain.
		setStartState(McState.ABORT_RUNNER);
		setManager(runnerManager);
	}

	@Override
	public void goCancel() {
		setStartState(McState.CANCEL_RUNNER);
		isCancelledByOtherRunner = true;
	}

	private void setStartState(final MiState newStartState) {
		synchronized (overwriteLock) {
			startState = newStartState;
		}
	}

	@Override
	public void makeSuccessor(final MiId id) {
		resetCancelOut();
		setPredecessor(id);
	}

	@Override
	public void resetSuccessorAndOverwriter() {
		resetIsSuccessor();
		resetIsOverwriter();

	}

	@Override
	public void goExecute(final MiServerHandler serverHandler, final MiResponseHandler responseHandler, final MiRequestRunnerManager runnerManager) {
		// The INIT pass runs on the caller's thread before the manager and the SEND_REQUEST and
		// HANDLE_RESPONSE lists are set up.
		executeRunner(McState.INIT_RUNNER);
		setManager(runnerManager);
		createSendRequestState(serverHandler);
		createHandleResponseState(responseHandler);
	}

	private void setManager(final MiRequestRunnerManager manager) {
		// Recurses down the chain, so every following runner gets the same manager.
		this.manager = manager;
		final MiOpt<MiBuilderClient> nextRunnerPtr = getNextRunner();
		if (nextRunnerPtr.isDefined()) {
			adaptFromBuilder(nextRunnerPtr.get()).setManager(manager);
		}
	}

	private static McRequestRunnerClient adaptFromBuilder(final MiBuilderClient runner) {
		// Relies on getAdapter returning this for McRequestRunnerClient.class.
		return runner.getAdapter(McRequestRunnerClient.class);
	}

	private void createSendRequestState(final MiServerHandler serverHandler) {
		// Each runner gets its own new list and shell, and each shell is bound to its own runner.
		final MiRunnableList list = new McRunnableList();
		addList(
				MeStateId.SEND_REQUEST,
				new McSendRequestRunnableShell(serverHandler, list, this), list);
		final MiOpt<MiBuilderClient> nextRunner = getNextRunner();
		if (nextRunner.isDefined()) {
			adaptFromBuilder(nextRunner.get()).createSendRequestState(serverHandler);
		}
	}

	private void createHandleResponseState(final MiResponseHandler responseHandler) {
		final MiRunnableList list = new McRunnableList();
		addList(
				MeStateId.HANDLE_RESPONSE,
				new McHandleServerResponseRunnableShell(responseHandler, list, this), list);
		final MiOpt<MiBuilderClient> nextRunner = getNextRunner();
		if (nextRunner.isDefined()) {
			adaptFromBuilder(nextRunner.get()).createHandleResponseState(responseHandler);
		}
	}

	@Override
	public void stopExecution() {
		isStopped = true;
	}

	@Override
	public void run() {
		if (logger.isDebugEnabled()) {
			logger.debug("{} is the first in the queue of the executor.", getId());
		}
		try {
			// The listener is added before schedule, so a job that finishes quickly cannot
			// complete before anyone waits for it.
			final McRequestRunnerJobListener jobListener = new McRequestRunnerJobListener();
			addJobChangeListener(jobListener);
			schedule();
			jobListener.waitForJobToFinish();
		} catch (final RuntimeException e) {
			// Runtime failures inside the wait are rethrown wrapped by McError.
			throw McError.create(e);
		}

	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		if (logger.isDebugEnabled()) {
			logger.debug("{} is executed by the Eclipse Job Manager.", getId());
		}
		performDelay();
		executeRunner(getStartState());
		return Status.OK_STATUS;
	}

	private void performDelay() {
		// The delay only applies to a normal start; after goCancel, for example, the start state
		// is CANCEL_RUNNER and there is no sleep.
		if (!isRunnerOverwritten() && (getStartState() == McState.EXECUTE_RUNNER)) {
			try {
				final long delay = getDelay();
				if (logger.isDebugEnabled()) {
					logger.debug("{} - delay: {}.", getId(), delay);
				}
				Thread.sleep(delay);
			} catch (final InterruptedException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("{} is overwritten while performing the delay. Or the delay is cancelled.", getId());
				}
			}
		}
	}

	/**
	 * Synchronized on this runner, so the INIT pass from goExecute, the job pass and a
	 * predecessor's executeNextRunner call never overlap on one runner.
	 */
	private synchronized void executeRunner(final MiState state) {
		final PrivilegedAction<Void> action = new PrivilegedAction<Void>() {
			@Override
			public Void run() {
				// Holds the last state actually run; if the loop ends right after FINALIZE it is
				// FINALIZE, and the next runner starts.
				MeStateId previousStateId = MiRequestRunner.MeStateId.PRE_GUI;
				MiState currentState = state;
				while (!isEndState(currentState)) {
					previousStateId = currentState.getStateId();
					if (logger.isDebugEnabled()) {
						logger.debug("{} - {}", getId(), currentState.toString());
					}
					currentState = executeState(currentState);
				}
				executeNextRunner(currentState, previousStateId);
				checkForCancelledRunner();
				return null;
			}
		};
		if (clientContextPtr.isDefined()) {
			McClientContextManager.runInContext(clientContextPtr.get(), action);
		} else {
			action.run();
		}
	}

	private boolean isEndState(final MiState currentState) {
		// isStopped is checked before each step, so a stop ends the loop after the current step.
		if ((currentState.getStateId() == MeStateId.END) || isStopped) {
			return true;
		}
		return false;
	}

	private MiState executeState(final MiState state) {
		final MiRunnableShell runnableShell = getRunnableShell(state);
		final MiState nextState = runnableShell.run(state);
		// Checks run in this order: overwrite, then outdated, then cancel. The overwrite check
		// only applies on an OK edge into a listed state.
		if (isOverwrittenAndValidState(nextState)) {
			// Clearing the flag keeps the ABORT pass itself from being aborted again.
			resetOverwritten();
			if (logger.isDebugEnabled()) {
				logger.debug("{} is overwritten while executing {} - next {}.", getId(), state, nextState);
			}
			return McState.ABORT_RUNNER;
		}
		if (isOutdated()) {
			resetOutdated();
			if (logger.isDebugEnabled()) {
				logger.debug("{} is outdated while executing {} - next {}.", getId(), state, nextState);
			}
			return McState.OUTDATED_RUNNER;
		}

		// A cancel started by this runner replaces POST_CANCEL_GUI with CANCEL_FINALIZE_RUNNER,
		// but only before the queue is reversed and when no other runner has cancelled it.
		if (hasInitiatedCancel(nextState)) {
			updateCancelledState();
			return McState.CANCEL_FINALIZE_RUNNER;
		}
		return nextState;

	}

	private boolean isOverwrittenAndValidState(final MiState state) {
		if (isIngoingEdgeOk(state) && isRunnerOverwritten() && isValidOverwriteState(state.getStateId())) {
			return true;
		}
		return false;
	}

	private boolean isIngoingEdgeOk(final MiState state) {
		if (state.getIngoingEdge() == MeIngoingEdge.OK) {
			return true;
		}
		return false;
	}

	private boolean isRunnerOverwritten() {
		synchronized (overwriteLock) {
			return isOverwritten;
		}
	}

	private boolean isValidOverwriteState(final MeStateId stateId) {
		return VALID_OVERWRITE_STATES.containsTS(stateId);
	}

	private void resetOverwritten() {
		synchronized (overwriteLock) {
			isOverwritten = false;
		}
	}

	private boolean hasInitiatedCancel(final MiState nextState) {
		if ((nextState.getStateId() == MeStateId.POST_CANCEL_GUI) && !hasReversedQueue && !isCancelledByOtherRunner) {
			return true;
		}
		return false;
	}

	private void updateCancelledState() {
		if (!isCancelledByOtherRunner) {
			isCancelledByItself = true;
		}
	}

	private void executeNextRunner(final MiState currentState, final MeStateId previousStateId) {
		final MiOpt<MiBuilderClient> nextRunnerPtr = getNextRunner();
		// The next runner runs inside this call, so on this thread and in this runner's client
		// context.
		if (nextRunnerPtr.isDefined() && isExecutionFinished(previousStateId)) {
			final McRequestRunnerClient nextRunner = adaptFromBuilder(nextRunnerPtr.get());
			cancelNextRunner(nextRunner);
			nextRunner.executeRunner(getFirstStateForNextRunner(currentState));
		}
	}

	private boolean isExecutionFinished(final MeStateId previousStateId) {
		if (previousStateId == MeStateId.FINALIZE) {
			return true;
		}
		return false;
	}

	private void cancelNextRunner(final McRequestRunnerClient nextRunner) {
		// Cancellation moves one link at a time; the next runner passes it on when it in turn
		// finishes.
		if (isCancelledByItself || isCancelledByOtherRunner) {
			nextRunner.isCancelledByOtherRunner = true;
		}
	}

	private MiState getFirstStateForNextRunner(final MiState state) {
		// Keeps the edge of the end state: a runner ending with edge X starts the next one at
		// SELECTOR, START_INDEX, with edge X.
		return new McState(state.getIngoingEdge(), MeStateId.SELECTOR, McState.START_INDEX);
	}

	private void checkForCancelledRunner() {
		// The list handed to the manager holds only this runner; setting CANCEL_RUNNER first means
		// a later job run goes straight to cancelling.
		if (isCancelledByItself && !hasReversedQueue) {
			if (logger.isDebugEnabled()) {
				logger.debug("{} is cancelled.", getId());
			}
			final MiList<MiWorker> reversedList = McTypeSafe.createArrayList();
			reversedList.add(this);
			setStartState(McState.CANCEL_RUNNER);
			hasReversedQueue = true;
			manager.reverseQueueAndCancelSuccesors(reversedList, this);
		}
	}

	private MiState getStartState() {
		synchronized (overwriteLock) {
			return startState;
		}
	}

	void setServerResponse(final MiClientCouplingResponse response) {
		// Stays empty until a response is set.
		serverResponse = McOpt.opt(response);
	}

	MiOpt<MiClientCouplingResponse> getServerResponse() {
		return serverResponse;
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") final Class adapter) {
		// Both classes resolve to this runner; adaptFromBuilder depends on that.
		if ((adapter == McRequestRunnerClient.class) || (adapter == MiWorker.class)) {
			return this;
		}
		return super.getAdapter(adapter);
	}

	@Override
	public MiOpt<MiWorker> getNextWorker() {
		final MiOpt<MiBuilderClient> nextRunner = getNextRunner();
		// Builds the next runner and returns its worker; empty at the end of the chain.
		return nextRunner.isDefined() ? McOpt.opt(nextRunner.get().build().work()) : McOpt.<MiWorker>none();
	}
}
