package com.zalralix.client.workspaceclient.implementation.messages;

import com.zalralix.client.workspaceclient.messages.MIMessage;
import com.zalralix.client.workspaceclient.messages.MIResult;

/**
 * A message either carries a request waiting for its result, or is built already holding a result.
 * Either way the result can be set only once.
 */
public abstract class MJAbstractMessage<T1,T2 extends MIResult> implements MIMessage<T1, T2> {
	private final Object lock = new Object();
	private T1 request;
	private boolean resultHasBeenSet = false;
	private T2 result;

	public MJAbstractMessage(T1 request) {
		this.request = request;
	}

	public MJAbstractMessage(T2 result) {
		this.result = result;
		resultHasBeenSet = true;
	}

	@Override
	public T1 getRequest() {
		return request;
	}

	/**
	 * sub-classes implement this if they want to be notified when the result is set. Called in the synchronized block while holding a lock.
	 */
	protected void resultHasBeenSet() {
	}

	/**
	 * A null result still counts as set, so a second call throws. A result given to the
	 * constructor also blocks this call.
	 */
	@Override
	public final void setResult(T2 result) throws IllegalStateException {
		synchronized(lock) {
			if(resultHasBeenSet) {
				throw new IllegalStateException("Result has already been set");
			}
			this.result = result;
			resultHasBeenSet = true;
			resultHasBeenSet();
		}
	}

	public final T2 getResult() {
		synchronized(lock) {
			return result;
		}
	}
}
