/*
 * Base class for web-service-call responses that holds only a success flag fixed at construction.
 * toString and the log string print it after the concrete class's simple name, e.g.
 * "McGetNewLoginTokenResponse [ok=true]".
 */
package com.zalralix.client.analyzer.protocol.responses;

public abstract class McAbstractWSCResponse implements MiWSCResponse {

	private static final long serialVersionUID = 1L;

	private final boolean ok;

	public McAbstractWSCResponse(boolean ok) {
		this.ok = ok;
	}

	public boolean isOk() {
		return ok;
	}

	@Override
	public String toJavaAnalyzerLogString() { return toString(); }

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [ok=" + ok + "]";
	}

}
