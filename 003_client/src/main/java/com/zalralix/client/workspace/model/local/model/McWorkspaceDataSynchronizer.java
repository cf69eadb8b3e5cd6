package com.zalralix.client.workspace.model.local.model;

import com.zalralix.util.errorhandling.McError;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blocks on any thread when waitForServerResponse is called until responseHandled has been called or the workspaceModel has no pending RequestRunners.
 */
final class McWorkspaceDataSynchronizer {

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceDataSynchronizer.class);

	private static final long REQUEST_TIMEOUT = 3; // Seconds
	private static final long RESPONSE_TIMEOUT = 180; // Seconds

	private final Lock lock = new ReentrantLock();
	private final Condition requestCondition = lock.newCondition();
	private final Condition responseCondition = lock.newCondition();
	private boolean requestWasSent = false;
	private boolean serverCallbackReceived = false;
	private final McWorkspaceModel workspaceModel;

	/**
	 * The flags are shared between the thread that sends requests, the callback thread and any
	 * waiting thread. They are read and written only while holding the lock.
	 */
	McWorkspaceDataSynchronizer(final McWorkspaceModel workspaceModel) {
		this.workspaceModel = workspaceModel;
	}

	/**
	 * Is called when the server request has been sent.
	 */
	void requestSent() {
		lock.lock();
		try {
			requestWasSent = true;
			requestCondition.signalAll();
			if (logger.isDebugEnabled()) {
				logger.debug("Request sent.");
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Is called after the server response has been handled.
	 */
	void responseHandled() {
		lock.lock();
		try {
			// Both flags are cleared so that a later wait does not finish at once on the state of
			// this finished request.
			requestWasSent = false;
			serverCallbackReceived = false;
			responseCondition.signalAll();
			if (logger.isDebugEnabled()) {
				logger.debug("Response handled.");
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Is called when a server callback has been received.
	 */
	void serverCallbackReceived() {
		lock.lock();
		try {
			serverCallbackReceived = true;
			responseCondition.signalAll();
			if (logger.isDebugEnabled()) {
				logger.debug("Server callback received.");
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Blocks until all changes from the request have been handled.<br>
	 * This method relies on the instance variables {@link #requestWasSent} and {@link #serverCallbackReceived} to determine when to stop waiting.<br>
	 * <br>
	 * Any thread can wait for the response, hence the locking is of primary importance here.
	 */
	void waitForServerResponse() {
		lock.lock();
		try {
			boolean hasWaitedForRequest = false;
			// The wait for a request happens at most once, for up to 3 seconds. If it wakes early
			// without requestSent, control falls through to the no-request branch and no second
			// wait is tried.
			while (!requestWasSent && !hasWaitedForRequest) {
				hasWaitedForRequest = true;
				requestCondition.await(REQUEST_TIMEOUT, TimeUnit.SECONDS);
			}
			if (requestWasSent) {
				boolean noResponseTimeout = true;
				// The wait ends when no request runners are pending, when a callback arrives, or
				// when a single await of 180 seconds passes without a signal. Each signal starts a
				// new 180-second wait.
				while (workspaceModel.hasPendingRequestRunners() && !serverCallbackReceived && noResponseTimeout) {
					noResponseTimeout = responseCondition.await(RESPONSE_TIMEOUT, TimeUnit.SECONDS);
				}
				if (!noResponseTimeout) {
					final RuntimeException exception = McError.create("Client timed out.");
					if (logger.isErrorEnabled()) {
						logger.error("Client timed out. Waited for a response for more than " + RESPONSE_TIMEOUT + " seconds.", exception);
					}
					throw exception;
				}
			} else {
				// No server request was sent.
				if (logger.isDebugEnabled()) {
					logger.debug("Unnecessary waitForServerResponse. No server request was sent.", new RuntimeException());
				}
				return;
			}
		} catch (final InterruptedException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("SWTBot thread interrupted : {}", e.getLocalizedMessage());
			}
			Thread.currentThread().interrupt();
			return;
		} finally {
			// Both flags are reset on every exit, including timeout, interrupt and the no-request
			// case, so each wait starts from a clean state.
			requestWasSent = false;
			serverCallbackReceived = false;
			lock.unlock();
		}
	}
}
