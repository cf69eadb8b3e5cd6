package com.zalralix.client.workspaceclient.messages;

/** A message of the workspace client: its request, answered once by setResult. */
public interface MIMessage<T, R extends MIResult> {
	T getRequest();

	/** @throws IllegalStateException if the result was set before */
	void setResult(R result) throws IllegalStateException;
}
