/*
 * Defines the two extension points the main proxy factory is assembled from: one for the base
 * factory and one for its decorators. Each is registered under its own plug-in id, with the
 * element and attribute names passed below.
 */
package com.zalralix.client.main.proxy.internal;

import com.zalralix.client.main.proxy.MiMainProxyFactory;
import com.zalralix.client.main.proxy.MiMainProxyFactoryDecoratorFactory;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;

public final class McMainProxyFactoryExtensionPoint {

	private McMainProxyFactoryExtensionPoint() {}

	private static final MiPluginId EXTENSION_PLUG_IN_ID = McPluginId.create("com.zalralix.client.extension.proxy");
	private static final MiPluginId DECORATOR_EXTENSION_PLUG_IN_ID = McPluginId.create("com.zalralix.client.extension.proxy.decorator");

	/**
	 * Static fields initialize in declaration order, so both plug-in ids above must stay declared
	 * before these fields, or they would still be null when used here.
	 */
	private static final MiExtensionPoint<MiMainProxyFactory> extensionPoint =
			McExtensionPointManager.createClassExtensionPoint(MiMainProxyFactory.class, EXTENSION_PLUG_IN_ID, "proxy", "factory");
	private static final MiExtensionPoint<MiMainProxyFactoryDecoratorFactory> decoratorExtensionPoint =
			McExtensionPointManager.createClassExtensionPoint(MiMainProxyFactoryDecoratorFactory.class, DECORATOR_EXTENSION_PLUG_IN_ID, "proxy", "decorator");

	public static MiExtensionPoint<MiMainProxyFactory> getExtensionPoint() {
		return extensionPoint;
	}

	public static MiExtensionPoint<MiMainProxyFactoryDecoratorFactory> getDecoratorExtensionPoint() {
		return decoratorExtensionPoint;
	}

}
