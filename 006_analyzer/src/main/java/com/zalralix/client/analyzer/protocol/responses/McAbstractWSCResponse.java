package com.zalralix.client.analyzer.protocol.responses;

/**
 * All web service call responses should inherit this class. Override methods:
 * <ul>
 * <li>{@link #toJavaAnalyzerLogString()}.</li>
 * </ul>
 */
public abstract class McAbstractWSCResponse implements MiWSCResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Should only be called by extending classes, of course.
	 * 
	 * @param ok
	 *            the call was OK.
	 */
	public McAbstractWSCResponse(boolean ok) {
		// Fixed at construction; false marks a call that could not be handled at all.
		this.ok = ok;
	}

	/**
	 * @return the call was ok.
	 */
	public boolean isOk() {
		return ok;
	}

	@Override
	public String toJavaAnalyzerLogString() {
		return toString();
	}

	@Override
	public String toString() {
		// e.g. "McGetNewLoginTokenResponse [ok=false]"; also the log text unless a subclass
		// overrides toString.
		return getClass().getSimpleName() + " [ok=" + ok + "]";
	}

	private final boolean ok;
}
