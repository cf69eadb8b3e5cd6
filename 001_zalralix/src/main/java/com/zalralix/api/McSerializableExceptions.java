package com.zalralix.api;

import com.zalralix.util.errorhandling.McError;

public final class McSerializableExceptions {

	private McSerializableExceptions() {
	}

	/** Rethrows an unchecked exception as it is and wraps a checked one in an McError. */
	public static void throwSafeUncheckedException(final Exception e) {
		if(e instanceof RuntimeException) {
			throw (RuntimeException)e;
		}
		throw McError.create(e);
	}
}
