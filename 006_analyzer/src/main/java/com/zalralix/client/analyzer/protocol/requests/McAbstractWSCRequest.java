/*
 * Base for web service call requests. Its log string is toString, which is just the simple class
 * name.
 */
package com.zalralix.client.analyzer.protocol.requests;

public abstract class McAbstractWSCRequest implements MiWSCRequest {

	private static final long serialVersionUID = 1L;

	@Override
	public String toJavaAnalyzerLogString() {
		return toString();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

}
