/*
 * Lets an object offer an MiEmbedHandler; an empty MiOpt means it has none.
 */
package com.zalralix.client.common.gui;

import com.zalralix.util.MiOpt;

public interface MiEmbedHandlerProvider {
	public MiOpt<MiEmbedHandler> getEmbedHandler();
}
