/*
 * Holds server resources in a concurrent map keyed by namespaced file name, and serves as its own
 * resource cache and cache control. store drops resources while disabled, and disable also empties
 * the map. enable only admits later stores, so nothing cached before disable comes back.
 */
package com.zalralix.client.client.proxy.local;

import com.zalralix.api.cache.MiCacheHandler;
import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.caching.MiCacheControl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The resources the server sent (e.g. regional settings), kept in memory while enabled.
 */
final class McClientCacheHandler implements MiCacheHandler, MiResourceCache, MiCacheControl {

	private final Map<String, McFileResource> resources = new ConcurrentHashMap<>();
	private volatile boolean enabled = true;

	void store(final McFileResource resource) {
		if(this.enabled) {
			// A resource with the same namespaced name replaces the earlier one.
			this.resources.put(resource.asNamespacedFilename(), resource);
		}
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void enable() {
		this.enabled = true;
	}

	@Override
	public void disable() {
		this.enabled = false;
		this.resources.clear();
	}

	@Override
	public void invalidate() {
		this.resources.clear();
	}

	@Override
	public boolean isEmpty() {
		return this.resources.isEmpty();
	}

	@Override
	public MiResourceCache getResourceCache() {
		return this;
	}

	@Override
	public MiOpt<MiCacheControl> getEmbeddedCache() {
		return McOpt.opt(this);
	}
}
