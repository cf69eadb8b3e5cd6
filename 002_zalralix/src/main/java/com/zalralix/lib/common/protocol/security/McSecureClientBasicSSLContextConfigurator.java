/*
 * Singleton configurator that reads the protocol list from the https.protocols system property and
 * gives each context a newly seeded SecureRandom.
 */
package com.zalralix.lib.common.protocol.security;

import java.security.SecureRandom;

public final class McSecureClientBasicSSLContextConfigurator extends McAbstractSecureClientBasicSSLContextConfigurator {

	/**
	 * The holder creates the instance, and so runs the base constructor's keystore loading, on the
	 * first getInstance call.
	 */
	private final static class SINGLETON {
		private final static McSecureClientBasicSSLContextConfigurator INSTANCE = new McSecureClientBasicSSLContextConfigurator();
	}

	public static McSecureClientBasicSSLContextConfigurator getInstance() {
		return SINGLETON.INSTANCE;
	}

	private McSecureClientBasicSSLContextConfigurator() {
		// nothing
	}

	@Override
	protected SecureRandom getSecureRandomNumberGenerator() {
		SecureRandom secureRamdomNumberGenerator =  new SecureRandom();
		// force the generator to seed itself before use
		secureRamdomNumberGenerator.nextInt();
		return secureRamdomNumberGenerator;
	}

	@Override
	protected String getHTTPSProtocols() {
		return System.getProperty("https.protocols");
	}
}
