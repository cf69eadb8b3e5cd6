/*
 * Exposes the client's command-line settings through read-only getters that each delegate straight
 * to the McClientCmdLineHandler given at construction, so every value reflects that handler's
 * current state.
 */
package com.zalralix.client.main.local;

import com.zalralix.util.MiKey;

public class McClientConfig {
	private final McClientCmdLineHandler cmdLineHandler;

	public McClientConfig(final McClientCmdLineHandler handlerInstance) {
		this.cmdLineHandler = handlerInstance;
	}

	public boolean isKeepRunningOnClose() {
		return this.cmdLineHandler.isKeepRunningOnClose();
	}

	public boolean isShowSystemTray() {
		return this.cmdLineHandler.isShowSystemTray();
	}

	public boolean isHideWhenStarting() {
		return this.cmdLineHandler.isHideWhenStarting();
	}

	public boolean isMetadataDisabled() {
		return this.cmdLineHandler.isMetadataDisabled();
	}

	/**
	 * The default window name is the handler's menu specification.
	 */
	public MiKey getDefaultWindowName() {
		return this.cmdLineHandler.getMenuSpec();
	}

	public boolean isDeveloper() {
		return this.cmdLineHandler.isDeveloper();
	}

	/**
	 * Whether the client data cache is disabled by the command line.
	 *
	 * @return true if caching is disabled, false otherwise
	 */
	public boolean disableCaching() {
		return this.cmdLineHandler.disableCaching();
	}

	public MiKey getTheme() {
		return this.cmdLineHandler.getTheme();
	}
}
