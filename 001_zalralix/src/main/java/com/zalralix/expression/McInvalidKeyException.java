package com.zalralix.expression;

import com.zalralix.util.MiKey;

/**
 * A variable that no resolver of the context knows.
 */
public class McInvalidKeyException extends McEvaluatorException {

	private static final long serialVersionUID = 1L;

	private final MiKey key;

	public McInvalidKeyException(final MiKey key) {
		super("Unknown variable '" + key.asString() + "'");
		this.key = key;
	}

	public MiKey getKey() {
		return this.key;
	}
}
