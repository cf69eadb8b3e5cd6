/*
 * Holds one shared extension point, created when the class is initialized, that yields the
 * MiCouplingServiceFactory contributions. Callers reach it only through the static getter.
 */
package com.zalralix.coupling.protocol;

import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.eclipse.McPluginId;

/**
 * The coupling protocols contributed to extension point com.zalralix.coupling.protocol (element "protocol", attribute
 * "factory").
 */
public final class McCouplingServiceFactoryExtensionPoint {

	/**
	 * Static initialization creates the point once, on the first use of this class.
	 */
	private static final MiExtensionPoint<MiCouplingServiceFactory> extensionPoint = McExtensionPointManager
			.createClassExtensionPoint(MiCouplingServiceFactory.class, McPluginId.create("com.zalralix.coupling.protocol"), "protocol", "factory");

	private McCouplingServiceFactoryExtensionPoint() {
	}

	public static MiExtensionPoint<MiCouplingServiceFactory> getExtensionPoint() {
		return extensionPoint;
	}
}
