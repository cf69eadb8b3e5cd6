package com.zalralix.api.cache;

import com.zalralix.util.MiOpt;
import com.zalralix.util.caching.MiCacheControl;

/**
 * The client's cache of server resources (specifications, layouts) on disk, with an optional cache in memory in front.
 */
public interface MiResourceCache {

	boolean isEnabled();

	boolean isEmpty();

	MiOpt<MiCacheControl> getEmbeddedCache();
}
