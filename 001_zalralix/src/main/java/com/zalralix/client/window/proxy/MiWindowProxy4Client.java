/*
 * Declares the client-facing window proxy: it exposes its model-side view and accepts wrapped
 * coupling responses together with a resource cache.
 */
package com.zalralix.client.window.proxy;

import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.util.MiWrap;

public interface MiWindowProxy4Client
{
	MiWrap<MiWindowProxy4Model> getWindowProxy4Model();

	void registerResponse(MiWrap<MiWindowCouplingResponse> response, MiResourceCache resourceCache);
}
