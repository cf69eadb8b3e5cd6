package com.zalralix.api;

/** A call of the dialog API failed. */
public class MDialogAPIException extends Exception {
	private static final long serialVersionUID = 1L;

	public MDialogAPIException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/** The login failed in a way that trying again will not mend; the cause says why. */
	public static class FatalLoginFailure extends MDialogAPIException {
		private static final long serialVersionUID = 1L;

		public FatalLoginFailure(final Throwable cause) {
			super(cause.getMessage(), cause);
		}
	}
}
