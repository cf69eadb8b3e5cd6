/*
 * Declares the window-facing workspace proxy, which exposes its model-side view and accepts both
 * workspace spec responses and additional workspace pane responses, each registered together with
 * a resource cache.
 */
package com.zalralix.client.workspace.proxy;

import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.util.MiWrap;

public interface MiWorkspaceProxy4Window
{
	MiWrap<MiWorkspaceProxy4Model> getWorkspaceProxy4Model();
	void registerResponse(MiWorkspaceSpecResponse response, MiResourceCache resourceCache);
	void registerResponse(MiAdditionalWorkspacePaneResponse response, MiResourceCache resourceCache);
}
