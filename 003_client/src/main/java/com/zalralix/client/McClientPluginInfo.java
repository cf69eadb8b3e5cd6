/*
 * Singleton exposing this plug-in's id and resolving its OSGi bundle through Platform on every
 * getBundle call; the id string equals McClientApplication.PLUGIN_ID.
 */
package com.zalralix.client;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public final class McClientPluginInfo implements MiClientPluginInfo {
	public static final String PLUGIN_ID = "com.zalralix.client"; //$NON-NLS-1$
	private static final McClientPluginInfo instance = new McClientPluginInfo();

	private McClientPluginInfo() {
	}

	public static MiClientPluginInfo getInstance() {
		return instance;
	}

	@Override
	public Bundle getBundle() {
		return Platform.getBundle(PLUGIN_ID);
	}

	@Override
	public String getId() {
		return PLUGIN_ID;
	}

}
