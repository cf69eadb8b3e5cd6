package com.zalralix.util.caching;

public interface MiCacheControl {

	/**
	 * Stores values again from now on.
	 */
	void enable();

	/**
	 * Forgets the stored values and stores none until enabled.
	 */
	void disable();

	/**
	 * Forgets the stored values.
	 */
	void invalidate();

	boolean isEnabled();

	/**
	 * Whether no value is stored.
	 */
	boolean isEmpty();
}
