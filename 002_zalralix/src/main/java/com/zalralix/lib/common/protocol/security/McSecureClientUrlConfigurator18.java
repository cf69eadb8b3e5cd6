/*
 * Java 1.8 side of the configurator pair: a singleton that hands the connection to
 * McSecureClientBasicSSLContextConfigurator's instance. It runs the same platform checks as its
 * caller, so a direct call on an unsuitable platform does nothing.
 */
package com.zalralix.lib.common.protocol.security;

import com.zalralix.util.MPlatform;
import com.zalralix.util.MThisPlatform;

import java.net.URLConnection;

public class McSecureClientUrlConfigurator18 implements MiSecureClientUrlConfigurator {

	private static final class McSecureClientUrlConfigurator18Singleton {

		private static final McSecureClientUrlConfigurator18 INSTANCE = new McSecureClientUrlConfigurator18();

	}

	public static MiSecureClientUrlConfigurator getInstance() {
		return McSecureClientUrlConfigurator18Singleton.INSTANCE;
	}

	@Override
	public void configureURLConnection(final URLConnection urlConnection) throws java.security.GeneralSecurityException {
		// Reached by reflection from McSecureClientUrlConfigurator15
		final MPlatform thisPlatform = MThisPlatform.getThisPlatform();
		// The repeated check keeps this guard in place even when the class is called without going
		// through McSecureClientUrlConfigurator15.
		if (thisPlatform.isJava180OrNewer() && thisPlatform.isWorkspaceAnalyzer()) {
			McSecureClientBasicSSLContextConfigurator.getInstance().configureURLConnection(urlConnection);
		}
	}

}
