/*
 * Builds and caches the client's about information: the version, the system environment, the JVM
 * properties and whether SSL is enabled. Each of these is a titled section nested under one
 * about-the-client entry, and the version number is also added as a flat value. The result is held
 * in a static field under a lock, so every factory instance and every later call returns the same
 * environment, built from the values current at the first call.
 */
package com.zalralix.client.environment;

import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.api.environment.MiEnvironmentFactory;
import com.zalralix.client.McClientApplication;
import com.zalralix.client.main.local.McClientResources;
import com.zalralix.util.McText;
import com.zalralix.util.platform.McJavaVMAboutInformation;
import com.zalralix.util.platform.McProductAboutInformation;
import com.zalralix.util.platform.McProductVersionInformation;
import com.zalralix.util.platform.McSystemAboutInformation;

public class McClientSpecificAboutInformationEnvironmentFactory implements MiEnvironmentFactory {

	public static final String SSL_ENABLED_PREFERENCE_KEY = "prefs_ssl_enabled";
	private static final String ABOUT_CLIENT_PRODUCT_KEY = "com.zalralix.client";

	private static final String VERSION_KEY = "version";
	private static final String SYSTEM_KEY = "system";
	private static final String JAVA_VM_KEY = "jvm";
	private static final String SSL_KEY = "ssl";
	private static final String CONFIGURATION_KEY = "configuration";
	

	/**
	 * Shared by all factory instances and guarded by INSTANCE_LOCK; it stays null until the first
	 * build succeeds.
	 */
	private static MiEnvironment INSTANCE = null;
	private static final Object INSTANCE_LOCK = new Object();

	@Override
	public MiEnvironment getEnvironment() throws Exception {
		// The lock is held for the whole build so that concurrent first callers do not build
		// twice. An exception thrown while building leaves INSTANCE null, so the next call tries
		// again.
		synchronized(INSTANCE_LOCK) {
			if(INSTANCE == null) {
				// creation and assignment of variable
				
				final McProductAboutInformation clientVersionInformation = new McProductAboutInformation(ABOUT_CLIENT_PRODUCT_KEY + "." + VERSION_KEY, McText.text("Version"));
				final McProductVersionInformation information = McClientResources.getProductVersionInformation(McText.empty());
				// The version number read here is used both in this section and as the flat
				// client.version value added below.
				clientVersionInformation.addKeyValueTitle(ABOUT_CLIENT_PRODUCT_KEY + "." + VERSION_KEY, information.getVersionNumber(), McText.text("Version"));

				final McProductAboutInformation systemProperties = new McProductAboutInformation(ABOUT_CLIENT_PRODUCT_KEY + "." + SYSTEM_KEY, McText.text("System environment"));
				McSystemAboutInformation.addSystemEnvironment(systemProperties);

				final McProductAboutInformation javaVmProperties = new McProductAboutInformation(ABOUT_CLIENT_PRODUCT_KEY + "." + JAVA_VM_KEY, McText.text("JVM"));
				McJavaVMAboutInformation.addJavaVMSystemProperties(javaVmProperties);

				// This section is keyed by the configuration key, while its single entry uses the
				// SSL key, so the preference value appears as true or false text under
				// Configuration.
				final McProductAboutInformation sslProperties = new McProductAboutInformation(ABOUT_CLIENT_PRODUCT_KEY + "." + CONFIGURATION_KEY, McText.text("Configuration"));
				// The preference is read only at the first build, so a later change to the SSL
				// setting is not reflected in the cached environment.
				sslProperties.addKeyValueTitle(ABOUT_CLIENT_PRODUCT_KEY + "." + SSL_KEY, Boolean.toString(McClientApplication.getPreferenceStore().get().getBoolean(SSL_ENABLED_PREFERENCE_KEY)),
						McText.text("SSL enabled"));

				// adds all information to about information
				final McProductAboutInformation aboutClientInformation = new McProductAboutInformation(ABOUT_CLIENT_PRODUCT_KEY, McText.text("About the Client"));
				aboutClientInformation.addKeyProductAboutInformation(clientVersionInformation.getProduct(), clientVersionInformation);
				aboutClientInformation.addKeyProductAboutInformation(systemProperties.getProduct(), systemProperties);
				aboutClientInformation.addKeyProductAboutInformation(javaVmProperties.getProduct(), javaVmProperties);
				aboutClientInformation.addKeyProductAboutInformation(sslProperties.getProduct(), sslProperties);

				final McEnvironment newEnvironment = new McEnvironment();
				newEnvironment.addValue(aboutClientInformation);
				newEnvironment.addValue("client.version", information.getVersionNumber());

				INSTANCE = newEnvironment;
			}
			return INSTANCE;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McClientSpecificEnvironmentFactory: ");
		sb.append(super.toString());
		return sb.toString();
	}
}
