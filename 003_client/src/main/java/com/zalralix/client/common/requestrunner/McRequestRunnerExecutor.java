/*
 * Runs request runners one at a time on a single worker thread, in the order they are submitted.
 * executeRunner marks a runner as being in pre-GUI while goExecute runs. A runner that finishes
 * this step while another is still in pre-GUI is parked, and it is submitted only after the next
 * submission. addedRunnersQueue tracks runners that are submitted but not yet finished or removed.
 * waitForRunnerToFinish, pause and resume all coordinate through this object's monitor.
 */
package com.zalralix.client.common.requestrunner;

import static com.zalralix.util.McOpt.none;
import static com.zalralix.util.McOpt.opt;
import static com.zalralix.util.typesafe.McTypeSafe.createArrayList;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiRequestRunnerManager;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiResponseHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiServerHandler;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiWorker;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class McRequestRunnerExecutor extends ThreadPoolExecutor {
	private final MiServerHandler serverHandler;
	private final MiResponseHandler responseHandler;
	private final MiRequestRunnerManager manager;
	private final BlockingDeque<MiWorker> addedRunnersQueue;
	private final BlockingDeque<MiWorker> runnersInPreGuiQueue;
	/**
	 * Used as a stack: runners are pushed at the front and taken from the front, so the runner
	 * parked last is released first.
	 */
	private final BlockingDeque<MiWorker> waitingRunnersStack;
	private boolean isPaused;

	McRequestRunnerExecutor(final MiServerHandler sh, final MiResponseHandler rh, final MiRequestRunnerManager manager) {
		// With a core and maximum size of one, tasks never run in parallel, and the unbounded
		// queue never rejects a task.
		super(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		this.addedRunnersQueue = new LinkedBlockingDeque<MiWorker>();
		this.runnersInPreGuiQueue = new LinkedBlockingDeque<MiWorker>();
		this.waitingRunnersStack = new LinkedBlockingDeque<MiWorker>();
		this.serverHandler = sh;
		this.responseHandler = rh;
		this.manager = manager;
	}

	void executeRunner(final MiWorker runner) {
		// Registered before goExecute, so that a runner reaching checkAndsubmitRunner in the
		// meantime sees this one still in pre-GUI and gets parked.
		this.runnersInPreGuiQueue.add(runner);
		runner.goExecute(this.serverHandler, this.responseHandler, this.manager);
		checkAndsubmitRunner(runner);
	}

	void finalizeRunner(final MiWorker runner) {
		runner.goFinalize(this.manager);
		checkAndsubmitRunner(runner);
	}

	void checkAndsubmitRunner(final MiWorker runner) {
		// Example: A and B both enter pre-GUI. B finishes first while A is still listed, so B is
		// parked. When A finishes the queue is empty, so A is submitted and then B, and A runs
		// before B.
		if (isRunnerAlreadyInPreGui(runner)) {
			waitForParentRunner(runner);
		} else {
			submitRunner(runner);
		}
	}

	// Removes the runner from the pre-GUI queue and reports whether other runners are still in pre-GUI.
	private boolean isRunnerAlreadyInPreGui(final MiWorker runner) {
		this.runnersInPreGuiQueue.remove(runner);
		return !this.runnersInPreGuiQueue.isEmpty();
	}

	private void waitForParentRunner(final MiWorker runner) {
		this.waitingRunnersStack.addFirst(runner);
	}

	synchronized void submitRunner(final MiWorker runner) {
		this.addedRunnersQueue.add(runner);
		// Wakes threads waiting on the monitor so they recheck addedRunnersQueue.
		notifyAll();
		submit(runner);
		// This calls back into submitRunner, so the recursion drains the whole waiting stack,
		// newest runner first.
		submitWaitingRunner();
	}

	private void submitWaitingRunner() {
		if (!this.waitingRunnersStack.isEmpty()) {
			final MiWorker runner = this.waitingRunnersStack.removeFirst();
			submitRunner(runner);
		}
	}

	synchronized MiOpt<MiWorker> getLastAddedRunner() {
		return opt(this.addedRunnersQueue.peekLast());
	}

	synchronized MiOpt<MiWorker> removeLastAddedRunnerFromQueue() {
		// The last added runner may already be executing; in that case removal from the pool queue
		// fails and none is returned.
		final MiWorker lastAddedRunner = this.addedRunnersQueue.peekLast();
		if (lastAddedRunner == null) {
			return none();
		} else {
			return removeWorker(lastAddedRunner);
		}
	}

	MiOpt<MiWorker> removeWorker(final MiRequestRunner.MiWorker workerToRemove) {
		if (workerToRemove != null) {
			// Only a task still waiting in the pool queue can be removed; the match depends on how
			// McRequestRunnerFutureTask compares a fresh wrapper with the queued one.
			final boolean wasRemoved = remove(new McRequestRunnerFutureTask<Object>(workerToRemove, null));
			if (wasRemoved) {
				cleanUpAfterRemovingWorker(workerToRemove);
				return opt(workerToRemove);
			}
		}
		return none();
	}

	private synchronized void cleanUpAfterRemovingWorker(final MiWorker worker) {
		this.addedRunnersQueue.remove(worker);
		notifyAll();
	}

	MiList<MiWorker> getQueueAsList() {
		final MiList<MiWorker> result = createArrayList();
		for (final Runnable element : getQueue()) {
			// Tasks reach the queue through submit and so through newTaskFor, which makes each
			// element a McRequestRunnerFutureTask.
			final FutureTask<?> futureTask = (FutureTask<?>)element;
			if (element != null) {
				result.add(getWrappedRunner(futureTask));
			}
		}
		return result;
	}

	private static MiWorker getWrappedRunner(final FutureTask<?> futureTask) {
		final McRequestRunnerFutureTask<?> requestRunnerFuture = (McRequestRunnerFutureTask<?>)futureTask;
		return requestRunnerFuture.getWrappedWorker();
	}

	synchronized BlockingDeque<MiWorker> getQueueAndExecutingRunner() {
		return this.addedRunnersQueue;
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(final Runnable runnable, final T value) {
		return new McRequestRunnerFutureTask<T>(runnable, value);
	}

	synchronized void pause() {
		this.isPaused = true;
	}

	synchronized void resume() {
		this.isPaused = false;
		notifyAll();
	}

	@Override
	protected synchronized void beforeExecute(final Thread t, final Runnable r) {
		super.beforeExecute(t, r);
		try {
			// Waiting releases the monitor so resume can clear the flag and notify. On interrupt
			// the thread's interrupt flag is restored and the task runs anyway.
			while (this.isPaused) {
				wait();
			}
		} catch (final InterruptedException ie) {
			t.interrupt();
		}
	}

	@Override
	protected synchronized void afterExecute(final Runnable r, final Throwable t) {
		final FutureTask<?> futureTask = (FutureTask<?>)r;
		final MiWorker worker = getWrappedRunner(futureTask);
		// This runs after every task, including one that threw, so waitForRunnerToFinish callers
		// are released in both cases.
		this.addedRunnersQueue.remove(worker);
		notifyAll();
	}

	synchronized void waitForRunnerToFinish(final MiWorker runner) {
		try {
			while (this.addedRunnersQueue.contains(runner)) {
				wait();
			}
		} catch (final InterruptedException ie) {
			throw McError.create(ie);
		}
	}

	@Override
	public String toString() {
		return getQueue().toString();
	}
}
