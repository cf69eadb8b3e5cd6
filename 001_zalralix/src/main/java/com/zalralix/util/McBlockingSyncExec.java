package com.zalralix.util;

import java.util.concurrent.CountDownLatch;

import com.zalralix.util.errorhandling.McError;

/**
 * Hands a result from one thread to another that waits for it.
 */
public final class McBlockingSyncExec<T> {

	private final CountDownLatch done = new CountDownLatch(1);
	private volatile T result;

	public void setResult(final T result) {
		this.result = result;
		this.done.countDown();
	}

	/**
	 * Blocks until a result is set. An interrupt ends the wait with McError and keeps the
	 * thread's interrupt flag.
	 */
	public void waitForResult() {
		try {
			this.done.await();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			throw McError.create("Interrupted while waiting for a result", e);
		}
	}

	public T getResult() {
		return this.result;
	}
}
