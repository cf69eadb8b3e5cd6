package com.zalralix.lib.client.eclipse.core.regionalsettings;

import com.zalralix.eclipse.core.regionalsettings.McRegionalSettings;
import com.zalralix.eclipse.core.regionalsettings.McRegionalSettingsFactory;

/**
 * Regional settings of the client. In the client they are the user's settings, which the format
 * preferences change; elsewhere (e.g. in tests) they are the operating system's.
 */
public final class McClientRegionalSettingsFactory {

	private static final McClientRegionalSettingsFactory INSTANCE = new McClientRegionalSettingsFactory();

	private volatile boolean client;

	private McClientRegionalSettingsFactory() {
	}

	public static McClientRegionalSettingsFactory getInstance() {
		return INSTANCE;
	}

	public void setClient(final boolean client) {
		this.client = client;
	}

	public McRegionalSettings getRegionalSettings() {
		return this.client ? McRegionalSettingsFactory.getRegionalSettings() : McRegionalSettingsFactory.createPlatformRegionalSettings();
	}

	public McRegionalSettings getPlatformRegionalSettings() {
		return McRegionalSettingsFactory.createPlatformRegionalSettings();
	}
}
