package com.zalralix.client.common.requestrunner;

import com.zalralix.util.errorhandling.McError;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Lets the executor thread wait until the job it scheduled is done. It removes itself from the
 * job once the job is done.
 */
final class McRequestRunnerJobListener extends JobChangeAdapter {

	private final CountDownLatch done = new CountDownLatch(1);

	@Override
	public void done(final IJobChangeEvent event) {
		event.getJob().removeJobChangeListener(this);
		this.done.countDown();
	}

	/**
	 * Blocks until the job is done. An interrupt is rethrown as McError.
	 */
	void waitForJobToFinish() {
		try {
			this.done.await();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			throw McError.create(e);
		}
	}
}
