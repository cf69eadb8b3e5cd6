/*
 * Holds a generic identity function, for callers that need an MiFunction returning its argument
 * unchanged.
 */
package com.zalralix.util.collections;

public final class McFunctions {

	private McFunctions() {
	}

	public static <T> MiFunction<T, T> identityFunction() {
		return argument -> argument;
	}
}
