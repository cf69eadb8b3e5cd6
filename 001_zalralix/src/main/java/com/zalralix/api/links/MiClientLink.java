package com.zalralix.api.links;

import java.io.Serializable;

/**
 * A link to a server (host, port, database) and a window link there; its text is its URI.
 */
public interface MiClientLink extends Serializable {

	/** null when the link names no host. */
	String getServerAddress();

	int getServerPort();

	boolean hasPort();

	MiWindowLink getWindowLink();
}
