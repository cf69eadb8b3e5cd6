/*
 * Callback interface that takes one McFileResource through embed.
 */
package com.zalralix.client.common.gui;

import com.zalralix.util.McFileResource;

public interface MiEmbedHandler {
	public void embed(McFileResource resource);
}
