package com.zalralix.client.common.links;

import com.zalralix.api.links.MiLink;

/**
 * Handler for MiLink instances.
 *
 * Implementers of this interface decide if they will handle the provided MiLink instance,
 * and respond accordingly.
 */
public interface MiLinkHandler {
	/**
	 * Returns nothing, so callers cannot learn whether the link was handled.
	 */
	public void handleLink(MiLink link);
}
