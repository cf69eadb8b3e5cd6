package com.zalralix.util.services;

/**
 * A service failed.
 */
public class McServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public McServiceException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * The service could not be created, e.g. for a wrong configuration.
	 */
	public static class CreationException extends McServiceException {

		private static final long serialVersionUID = 1L;

		public CreationException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}
}
