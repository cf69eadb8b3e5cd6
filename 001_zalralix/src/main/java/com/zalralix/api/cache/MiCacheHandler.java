package com.zalralix.api.cache;

/**
 * Turns the client's resource cache on and off and clears it.
 */
public interface MiCacheHandler {

	boolean isEnabled();

	void enable();

	void disable();

	void invalidate();

	MiResourceCache getResourceCache();
}
