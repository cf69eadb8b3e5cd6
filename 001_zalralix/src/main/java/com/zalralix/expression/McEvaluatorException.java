package com.zalralix.expression;

/**
 * An expression could not be evaluated: an unknown name, a wrong type, a failing function.
 */
public class McEvaluatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public McEvaluatorException(final String message) {
		super(message);
	}

	public McEvaluatorException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
