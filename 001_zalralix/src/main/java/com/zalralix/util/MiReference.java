package com.zalralix.util;

/**
 * A reference to a value.
 */
public interface MiReference<T> {

	T get();

	/**
	 * Computes the value of a reference when it is first needed.
	 */
	interface MiInitializer<T> {

		T initialize();
	}
}
