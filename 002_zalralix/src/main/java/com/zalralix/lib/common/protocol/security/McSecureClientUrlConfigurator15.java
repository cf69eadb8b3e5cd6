/*
 * Delegates URLConnection configuration to McSecureClientUrlConfigurator18 only when the platform
 * reports Java 1.8 or newer and workspace-analyzer mode; otherwise the connection is left as it
 * is. The delegate is found by class name and obtained through its static getInstance by
 * reflection, so this class has no compile-time link to it.
 */
package com.zalralix.lib.common.protocol.security;

import com.zalralix.util.MClassUtil;
import com.zalralix.util.MPlatform;
import com.zalralix.util.MReflectionUtil;
import com.zalralix.util.MThisPlatform;

public class McSecureClientUrlConfigurator15 implements MiSecureClientUrlConfigurator {

	/**
	 * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
	 * initialization ensures it is created only once.
	 */
	private static final class McSecureClientUrlConfigurator15Singleton {

		private static final McSecureClientUrlConfigurator15 INSTANCE = new McSecureClientUrlConfigurator15();

	}

	public static MiSecureClientUrlConfigurator getInstance() {
		return McSecureClientUrlConfigurator15Singleton.INSTANCE;
	}

	@Override
	public void configureURLConnection(final java.net.URLConnection urlConnection) throws java.security.GeneralSecurityException {
		final MPlatform thisPlatform = MThisPlatform.getThisPlatform();
		// If either platform check is false, the method returns without touching the connection.
		if (thisPlatform.isJava180OrNewer() && thisPlatform.isWorkspaceAnalyzer()) {
			final Class<?> mcSecureClientUrlConfigurator18Class = MClassUtil.loadClassByReflection("com.zalralix.lib.common.protocol.security.McSecureClientUrlConfigurator18");
			// A null class result ends the method quietly, so a build without the 1.8 class still
			// runs.
			if (mcSecureClientUrlConfigurator18Class != null) { // load by reflection, don't want to link to the class in java 1.5 compilations
				final Object mcSecureClientUrlConfigurator18 = MReflectionUtil.invokeMethodByReflection(mcSecureClientUrlConfigurator18Class, "getInstance", null,
						new Class[0], new Object[0]);
				// The instanceof test also rejects a null result from the reflective getInstance
				// call.
				if (mcSecureClientUrlConfigurator18 instanceof MiSecureClientUrlConfigurator) {
					final MiSecureClientUrlConfigurator secureClientUrlConfigurator = (MiSecureClientUrlConfigurator) mcSecureClientUrlConfigurator18;
					secureClientUrlConfigurator.configureURLConnection(urlConnection); // this has been implemented differently in java 1.8, so we need to know it at runtime
				}
			}
		}
	}

}
