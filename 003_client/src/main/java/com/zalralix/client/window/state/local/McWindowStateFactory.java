/*
 * Creates the state object for a client window and lets a plugin supply its own factory. The
 * plugin id is read from the framework data wrapped around the window model. That id is used to
 * look up a factory at the window state extension point. If a factory is found, the call is passed
 * to it; otherwise the built-in McWindowState is built from the unwrapped model and the callback.
 * A single shared instance is reached through getInstance.
 */
package com.zalralix.client.window.state.local;

import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.window.common.plugin.McWindowPluginData;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.client.window.state.MiWindowState4Client;
import com.zalralix.client.window.state.MiWindowStateFactory;
import com.zalralix.client.window.state.local.state.McWindowState;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.eclipse.MiPluginId;

public final class McWindowStateFactory implements MiWindowStateFactory {

	private static final MiWindowStateFactory instance = new McWindowStateFactory();

	/**
	 * Built when the single instance is created, so the extension lookup is configured once for
	 * the whole client.
	 */
	private final MiExtensionPoint<MiWindowStateFactory> extensionPoint = McExtensionPointManager.createClassExtensionPoint(
		MiWindowStateFactory.class,
		McWindowPluginData.windowExtensionPluginId,
		"window",
		"state");

	private McWindowStateFactory() {}

	private MiOpt<MiWindowStateFactory> getStateFactory(final MiPluginId pluginId) {
		return this.extensionPoint.getExtension(pluginId);
	}

	@Override
	public MiWindowState4Client createWindowState(final MiWrapFW<MiWindowModel4State, MiFrameworkData> windowModel4StateWrapped,
			final MiWindowState4Client.MiCallback callback) {

		final MiFrameworkData unwrapFW = windowModel4StateWrapped.unwrapFW();
		final MiPluginId pluginId = unwrapFW.getPluginId();
		final MiOpt<MiWindowStateFactory> windowStateFactoryPtr = getStateFactory(pluginId);

		// Without a plugin-provided factory, the local default window state is used.
		if (windowStateFactoryPtr.isDefined()) {
			return windowStateFactoryPtr.get().createWindowState(windowModel4StateWrapped, callback);
		}
		return new McWindowState(windowModel4StateWrapped.unwrap(), callback);
	}

	public static MiWindowStateFactory getInstance() {
		return instance;
	}

}
