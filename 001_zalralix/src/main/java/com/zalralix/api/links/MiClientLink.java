package com.zalralix.api.links;

import java.io.Serializable;

/**
 * A link to a server (host, port, database) and a window link there; its text is its URI.
 */
public interface MiClientLink extends Serializable {

	/** null when the link names no host. */
	String getServerAddress();

	/** -1 when the link names no port. */
	int getServerPort();

	boolean hasPort();

	MiWindowLink getWindowLink();
}
