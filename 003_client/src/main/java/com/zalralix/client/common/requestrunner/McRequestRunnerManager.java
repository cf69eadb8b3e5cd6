/*
 * Routes each worker handed to schedule to the executor according to its kind. Successors of a
 * just-cancelled runner are finalized without running, and overwriters, cancelers and delay
 * cancelers act on a matching recently added runner before they are executed or finalized; all
 * other workers are simply executed. The cancelledRunnerId field links
 * reverseQueueAndCancelSuccesors to schedule: it is set when a runner is cancelled and cleared at
 * the end of the next schedule call. schedule, reverseQueueAndCancelSuccesors, pause, resume and
 * clearQueue are synchronized on the manager, so none of them interleave with each other.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiId;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiResponseHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiServerHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiWorker;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.runtime.jobs.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McRequestRunnerManager implements MiRequestRunner.MiRequestRunnerManager {

	private static final Logger logger = LoggerFactory.getLogger(McRequestRunnerManager.class);

	private final McRequestRunnerExecutor executor;
	/**
	 * Id registered by reverseQueueAndCancelSuccesors; it is only read by
	 * isSuccessorOfCancelledRunner and is reset after every schedule call, so it affects at most
	 * the next scheduled worker.
	 */
	private MiOpt<MiId> cancelledRunnerId = McOpt.none();

	public McRequestRunnerManager(
		MiServerHandler serverHandler,
		MiResponseHandler responseHandler)
	{
		executor = new McRequestRunnerExecutor(serverHandler, responseHandler, this);
	}

	@Override
	public synchronized void schedule(MiWorker runner) {
		if (logger.isDebugEnabled()) {
			logger.debug("{}", runner.getId().toString());
		}
		if (this.isSuccessorOfCancelledRunner(runner)) {
			// Successor of a runner that was cancelled is not executed, it is finalized instead.
			if (logger.isDebugEnabled()) {
				logger.debug("Finalize {} because it is successor of cancelled runner.", runner.getId());
			}
			executor.finalizeRunner(runner);
		}
		else if (runner.isOverwriter()) {
			this.findAndOverwriteOtherRunner(runner);
		}
		else if (runner.isCanceler()) {
			this.findAndCancelOutOtherRunner(runner);
		}
		else if (runner.isDelayCanceler()) {
			this.findAndCancelDelayInPredecessor(runner);
		}
		else {
			executor.executeRunner(runner);
		}
		// Resetting after any branch limits the cancellation to one call: after A is cancelled,
		// successor B of A is finalized, but a later successor C of A is handled normally.
		resetCancelledRunnerId();
	}

	/**
	 * True only when the worker is a successor, is cancelable and its operand equals the
	 * registered cancelled id; getOperandId().get() relies on successors always carrying an
	 * operand.
	 */
	private boolean isSuccessorOfCancelledRunner(MiWorker runner) {
		if (runner.isSuccessor()) {
			if (this.isRunnerCancelled(runner.getOperandId().get())) {
				if (runner.isCancelable()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isRunnerCancelled(MiId id) {
		// With no cancelled id registered, no runner counts as cancelled.
		return (cancelledRunnerId.isDefined() ? cancelledRunnerId.get().equalsTS(id) : false);
	}

	private void resetCancelledRunnerId() {
		cancelledRunnerId = McOpt.none();
	}

	/**
	 * Checks the most recently added runner first and, only if it does not match, its next worker;
	 * the first one whose id equals this runner's operand gets performOverwrite. The overwriter
	 * itself is executed in every case.
	 */
	private void findAndOverwriteOtherRunner(MiWorker runner) {
		MiOpt<MiWorker> lastAddedRunner = executor.getLastAddedRunner();
		if (this.isMatchingOperandId(lastAddedRunner, runner)) {
			// checking last runner in the queue - match
			if (logger.isDebugEnabled()) {
				logger.debug("{} overwrites {}.", runner.getId(), lastAddedRunner.get().getId());
			}
			lastAddedRunner.get().performOverwrite();
		}
		else if (lastAddedRunner.isDefined() && this.isMatchingOperandId(lastAddedRunner.get().getNextWorker(), runner)) {
			// checking second last runner in the queue - match
			lastAddedRunner.get().getNextWorker().get().performOverwrite();
		}
		executor.executeRunner(runner);
	}

	/**
	 * Returns false for an absent option; because of the short-circuit, the operand is read only
	 * when a runner is present.
	 */
	private boolean isMatchingOperandId(MiOpt<MiWorker> lastAddedRunner, MiWorker runner) {
		if (lastAddedRunner.isDefined() && lastAddedRunner.get().hasId(runner.getOperandId().get())) {
			return true;
		}
		return false;
	}

	/**
	 * The last queued runner is taken out of the queue first; when the queue was empty, the
	 * canceler is checked against the last added runner instead.
	 */
	private void findAndCancelOutOtherRunner(MiWorker runner) {
		MiOpt<MiWorker> lastAddedRunnerInQueue = executor.removeLastAddedRunnerFromQueue();
		if (lastAddedRunnerInQueue.isDefined()) {
			this.cancelOutRunnerInQueue(lastAddedRunnerInQueue, runner);
		}
		else {
			this.attemptToCancelOutExecutingRunner(runner);
		}
	}

	/**
	 * On a match both runners are finalized and neither executes, e.g. queued X and canceler Y
	 * with operand X. Otherwise the removed runner is resubmitted first, restoring the queue, and
	 * the canceler then runs as a successor of its operand.
	 */
	private void cancelOutRunnerInQueue(MiOpt<MiWorker> lastAddedRunnerInQueue, MiWorker runner) {
		if (this.isMatchingOperandId(lastAddedRunnerInQueue, runner)) {
			// last added equals operand of runner: (cancel canceled out runner)
			if (logger.isDebugEnabled()) {
				logger.debug("{} cancels out {}.", runner.getId(), lastAddedRunnerInQueue.get().getId());
			}
			executor.finalizeRunner(lastAddedRunnerInQueue.get());
			executor.finalizeRunner(runner);
		}
		else {
			// last added does not match operand of runner: execute as successor
			this.reInsertLastAddedRunner(lastAddedRunnerInQueue);
			this.convertCancelerToSuccessor(runner);
			executor.executeRunner(runner);
		}
	}

	private void reInsertLastAddedRunner(MiOpt<MiWorker> lastAddedRunner) {
		if (lastAddedRunner.isDefined()) {
			executor.checkAndsubmitRunner(lastAddedRunner.get());
		}
	}

	private void convertCancelerToSuccessor(MiWorker runner) {
		// The canceler becomes a successor of its own operand, so from here on the successor rules
		// apply to it.
		runner.makeSuccessor(runner.getOperandId().get());
	}

	/**
	 * Here a match only marks the last added runner as overwritten instead of finalizing it, and
	 * the canceler is still executed.
	 */
	private void attemptToCancelOutExecutingRunner(MiWorker runner) {
		// if the queue is empty check last added (usually the one executing)
		MiOpt<MiWorker> lastAddedRunner = executor.getLastAddedRunner();
		if (this.isMatchingOperandId(lastAddedRunner, runner)) {
			// last added matches operand of this runner (cancels out execution)
			lastAddedRunner.get().performOverwrite();
		}
		executor.executeRunner(runner);
	}

	@Override
	public synchronized void reverseQueueAndCancelSuccesors(MiList<MiWorker> reversedList, MiWorker cancelledRunner) {
		if (logger.isDebugEnabled()) {
			logger.debug("Cancelled runner: {} - reverse cancelable runners in queue.", cancelledRunner.getId());
		}
		this.registerCancelledRunner(cancelledRunner.getId());
		executor.pause();
		this.moveQueueToReverseList(reversedList, cancelledRunner);
		for (MiWorker runner : reversedList) {
			executor.submitRunner(runner);
		}
		executor.resume();
	}

	private void registerCancelledRunner(MiId id) {
		cancelledRunnerId = McOpt.opt(id);
	}

	/**
	 * Example: with B a successor of cancelled A and C a successor of B, B is removed and A
	 * becomes B's successor, giving [B]; the recursion on B then finds C, giving [C, B], with B
	 * made C's successor.
	 */
	private void moveQueueToReverseList(MiList<MiWorker> reversedList, MiWorker cancelledRunner) {
		// recursively moves cancelable successors and overwriters of the cancelled runner to the front of reversedList
		for (MiWorker runner : executor.getQueueAsList()) {
			if (this.isSucceessorOfCancelledRunner(runner, cancelledRunner)
				|| this.isOverwriterOfCancelledRunner(runner, cancelledRunner)) {
				executor.removeWorker(runner); // removing successor-runner so it be rescheduled
				runner.resetSuccessorAndOverwriter();
				cancelledRunner.makeSuccessor(runner.getId());
				runner.goCancel();
				reversedList.add(0, runner);
				this.moveQueueToReverseList(reversedList, runner);
			}
		}
	}

	/**
	 * Matches only cancelable successors whose operand is the cancelled runner.
	 */
	private boolean isSucceessorOfCancelledRunner(MiWorker runner, MiWorker cancelledRunner) {
		if (runner.isSuccessor() && runner.isCancelable()) {
			if (cancelledRunner.hasId(runner.getOperandId().get())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test as for successors, applied to cancelable overwriters.
	 */
	private boolean isOverwriterOfCancelledRunner(MiWorker runner, MiWorker cancelledRunner) {
		if (runner.isOverwriter() && runner.isCancelable()) {
			if (cancelledRunner.hasId(runner.getOperandId().get())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the overwrite case, only the last added runner is checked, not its next worker; the
	 * delay canceler is executed either way.
	 */
	private void findAndCancelDelayInPredecessor(MiWorker runner) {
		MiOpt<MiWorker> lastAddedRunner = executor.getLastAddedRunner();
		if (this.isMatchingOperandId(lastAddedRunner, runner)) {
			if (logger.isDebugEnabled()) {
				logger.debug("{} cancels delay in predecessor {}.", runner.getId(), lastAddedRunner.get().getId());
			}
			lastAddedRunner.get().performCancelDelay();
		}
		executor.executeRunner(runner);
	}

	/**
	 * Not synchronized, so a caller blocked here does not hold the manager's lock while it waits.
	 */
	public void waitForRunnerToFinish(MiWorker runner) {
		executor.waitForRunnerToFinish(runner);
	}

	@Override
	public synchronized void pause() {
		executor.pause();
	}

	@Override
	public synchronized void resume() {
		executor.resume();
	}

	@Override
	public synchronized void clearQueue() {
		// Every queued and executing runner is marked cancelled, told to stop and interrupted if
		// it is running; no runner is removed from the queue here.
		for (MiWorker runner : executor.getQueueAndExecutingRunner()) {
			this.stopRunner(runner);
		}
	}

	private void stopRunner(MiWorker runner) {
		runner.goCancel();
		this.stopExecutingRunner(runner);
	}

	private void stopExecutingRunner(MiWorker runner) {
		runner.stopExecution();
		this.interruptRunnnerInSendRequest(runner);
	}

	private void interruptRunnnerInSendRequest(MiWorker runner) {
		// The cast assumes every worker is an Eclipse Job. Only a RUNNING job has a thread to
		// interrupt, and the null check covers a job that has no thread.
		Job job = (Job)runner;
		if (job.getState() == Job.RUNNING) {
			Thread thread = job.getThread();
			if (thread != null) {
				thread.interrupt();
			}
		}
	}

	@Override
	public boolean isQueueEmpty() {
		// The executing runner is counted too, so this returns false while a runner still runs
		// even though the queue is empty.
		return executor.getQueueAndExecutingRunner().isEmpty();
	}

}
