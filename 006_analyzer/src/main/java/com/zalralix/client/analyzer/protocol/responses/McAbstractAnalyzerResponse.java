package com.zalralix.client.analyzer.protocol.responses;

/**
 * All analyzer responses should inherit this class. Override methods:
 * <ul>
 * <li>{@link #toJavaAnalyzerLogString()}.</li>
 * </ul>
 */
public abstract class McAbstractAnalyzerResponse implements MiAnalyzerResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * Should only be called by extending classes, of course.
	 * 
	 * @param ok
	 *            the response was OK.
	 */
	public McAbstractAnalyzerResponse(boolean ok) {
		// Fixed at construction; subclasses pass it up, and some always pass true.
		this.ok = ok;
	}

	/**
	 * @return response was ok.
	 */
	public boolean isOk() {
		return ok;
	}

	public String toJavaAnalyzerLogString() {
		return toString();
	}

	@Override
	public String toString() {
		// Simple class name plus the flag, e.g. "McShutdownResponse [ok=true]"; also the log text.
		return getClass().getSimpleName() + " [ok=" + ok + "]";
	}

	private final boolean ok;
}
