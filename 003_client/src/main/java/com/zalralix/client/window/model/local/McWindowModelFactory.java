/*
 * Creates window models on the client through a single shared factory instance. It looks up a
 * factory contributed by another plugin on an extension point, using the plugin id in the
 * framework data. When a factory is found, the whole request is handed to it. When none is found,
 * the local McWindowModel is built from the callback, the window name, the base title and the
 * unwrapped proxy.
 */
package com.zalralix.client.window.model.local;

import com.zalralix.client.window.common.plugin.McWindowPluginData;
import com.zalralix.client.window.model.MiWindowModel4Client;
import com.zalralix.client.window.model.MiWindowModelFactory;
import com.zalralix.client.window.model.local.model.McWindowModel;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.MiPluginId;

public final class McWindowModelFactory implements MiWindowModelFactory {

	//-------------------------------------------------------------------------
	// singleton
	//-------------------------------------------------------------------------

	private static final MiWindowModelFactory instance = new McWindowModelFactory();

	//-------------------------------------------------------------------------
	// member variables
	//-------------------------------------------------------------------------

	private final MiExtensionPoint<MiWindowModelFactory> extensionPoint;

	//-------------------------------------------------------------------------
	// ctor
	//-------------------------------------------------------------------------

	private McWindowModelFactory() {
		// The extension point is created once, in the private constructor of the singleton, so
		// every lookup goes through the same instance.
		this.extensionPoint = McExtensionPointManager.createClassExtensionPoint(MiWindowModelFactory.class, McWindowPluginData.windowExtensionPluginId,
			"window", "model");
	}

	//-------------------------------------------------------------------------
	// static
	//-------------------------------------------------------------------------

	public static MiWindowModelFactory getInstance() {
		return instance;
	}

	//-------------------------------------------------------------------------
	// private methods
	//-------------------------------------------------------------------------

	private MiOpt<MiWindowModelFactory> getModelFactory(MiPluginId pluginId) {
		return this.extensionPoint.getExtension(pluginId);
	}

	//-------------------------------------------------------------------------
	// MiWindowModelFactory methods
	//-------------------------------------------------------------------------

	@Override
	public MiWindowModel4Client createWindowModel(final MiWindowModel4Client.MiCallback clientCallback, final MiWindowModel4Client.MiWindowFrameworkData frameworkData,
		final MiWrap<MiWindowProxy4Model> windowProxy) {
		// The plugin id carried in the framework data decides which contributed factory, if any,
		// handles this window.
		final MiOpt<MiWindowModelFactory> windowModelFactoryPtr = getModelFactory(frameworkData.getPluginId());
		if(windowModelFactoryPtr.isDefined()) {
			// The wrapped proxy is passed on unchanged, so the contributed factory decides itself
			// when to unwrap it.
			return windowModelFactoryPtr.get().createWindowModel(clientCallback, frameworkData, windowProxy);
		} else {
			// Fallback path: only the name and base title are taken from the framework data, and
			// the proxy is unwrapped immediately.
			return new McWindowModel(clientCallback, frameworkData.getWindowName(), frameworkData.getWindowBaseTitle(), windowProxy.unwrap());
		}
	}

}
