/*
 * Logs each job change event it receives: scheduling with its delay, start and normal end at debug
 * level, and an end whose status is not OK at warn level.
 */
package com.zalralix.client.common.requestrunner;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the life of a request runner job: scheduled, running, done, and a result that is not OK.
 */
final class McRequestRunnerJobChangeListener extends JobChangeAdapter {

	private static final Logger logger = LoggerFactory.getLogger(McRequestRunnerJobChangeListener.class);

	@Override
	public void scheduled(final IJobChangeEvent event) {
		if (logger.isDebugEnabled()) {
			logger.debug("{} is scheduled with a delay of {} ms.", event.getJob().getName(), event.getDelay());
		}
	}

	@Override
	public void running(final IJobChangeEvent event) {
		if (logger.isDebugEnabled()) {
			logger.debug("{} is running.", event.getJob().getName());
		}
	}

	@Override
	public void done(final IJobChangeEvent event) {
		final IStatus result = event.getResult();
		// A null result is logged like an OK one.
		if (result != null && !result.isOK()) {
			if (logger.isWarnEnabled()) {
				// SLF4J takes the trailing Throwable as the exception to log with its stack trace;
				// the two placeholders take the name and the status.
				logger.warn("{} is done with status {}.", event.getJob().getName(), result, result.getException());
			}
		} else if (logger.isDebugEnabled()) {
			logger.debug("{} is done.", event.getJob().getName());
		}
	}
}
