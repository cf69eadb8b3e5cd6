package com.zalralix.client.common.requestrunner;

import com.zalralix.client.common.requestrunner.MiRequestRunner.MiWorker;

import java.util.concurrent.FutureTask;

/**
 * Wraps a worker for the executor. Two tasks are equal when they wrap the same worker, so a fresh
 * wrapper finds the queued one on removal.
 */
final class McRequestRunnerFutureTask<T> extends FutureTask<T> {

	private final MiWorker worker;

	McRequestRunnerFutureTask(final Runnable worker, final T value) {
		super(worker, value);
		this.worker = (MiWorker)worker;
	}

	MiWorker getWrappedWorker() {
		return this.worker;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof McRequestRunnerFutureTask && ((McRequestRunnerFutureTask<?>)o).worker == this.worker;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this.worker);
	}

	@Override
	public String toString() {
		return this.worker.toString();
	}
}
