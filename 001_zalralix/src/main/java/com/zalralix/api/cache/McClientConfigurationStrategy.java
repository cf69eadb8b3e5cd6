package com.zalralix.api.cache;

import com.zalralix.api.connection.McServerConnectionInfo.MeConnectionType;

/**
 * Whether the client keeps server resources in its cache: only for remote servers (an embedded server is at hand).
 */
public final class McClientConfigurationStrategy {

	private static volatile MeConnectionType connectionType = MeConnectionType.REMOTE;

	private McClientConfigurationStrategy() {
	}

	/** Called once the connection is made. */
	public static void initConfigurationStrategy(final MeConnectionType type) {
		connectionType = type;
	}
}
