package com.zalralix.api;

/**
 * The user interrupted a call (e.g. cancelled the login); the action says whether to start again or give up.
 */
public class McInterruptedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public enum Action {
		ABORT, RERUN
	}

	private Action action;

	public McInterruptedException(final String message, final Action action) {
		super(message);
		this.action = action;
	}

	public Action getAction() {
		return this.action;
	}

	public void setAction(final Action action) {
		this.action = action;
	}
}
