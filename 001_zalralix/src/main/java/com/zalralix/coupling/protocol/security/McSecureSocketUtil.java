package com.zalralix.coupling.protocol.security;

import com.zalralix.util.MiOpt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TLS settings of the client's HTTPS connections, kept in the JDK's system properties. A read-only installation keeps
 * its settings in the user's folder (~/.zalralix/https.properties with https.protocols and https.cipherSuites, and
 * ~/.zalralix/truststore.jks).
 */
public final class McSecureSocketUtil {

	private static final Logger logger = LoggerFactory.getLogger(McSecureSocketUtil.class);

	static final String PROTOCOLS = "https.protocols";
	static final String CIPHER_SUITES = "https.cipherSuites";
	private static final String TLS_CLIENT_PROTOCOLS = "jdk.tls.client.protocols";
	private static final String TRUST_STORE = "javax.net.ssl.trustStore";

	private McSecureSocketUtil() {
	}

	/** Sets the protocols and cipher suites given (comma-separated lists); what is not given stays as it is. */
	public static void setupHttpsSystemProperties(final MiOpt<?> protocols, final MiOpt<?> cipherSuites) {
		if(protocols.isDefined()) {
			System.setProperty(PROTOCOLS, protocols.get().toString());
			System.setProperty(TLS_CLIENT_PROTOCOLS, protocols.get().toString());
		}
		if(cipherSuites.isDefined()) {
			System.setProperty(CIPHER_SUITES, cipherSuites.get().toString());
		}
	}

	public static String getClientEnabledSecureSocketProtocolsAsString() {
		final String configured = System.getProperty(PROTOCOLS);
		return configured != null ? configured : String.join(",", defaultParameters().getProtocols());
	}

	public static String getClientEnabledSecureSocketCipherSuitesAsString() {
		final String configured = System.getProperty(CIPHER_SUITES);
		return configured != null ? configured : String.join(",", defaultParameters().getCipherSuites());
	}

	private static SSLParameters defaultParameters() {
		try {
			return SSLContext.getDefault().getDefaultSSLParameters();
		} catch(final NoSuchAlgorithmException e) {
			throw new IllegalStateException("No TLS support", e);
		}
	}

	private static File userFolder() {
		return new File(System.getProperty("user.home"), ".zalralix");
	}

	/** Reads the user's protocol and cipher suite settings; command line and system settings win. */
	public static void setupHttpsSystemPropertiesReadOnlyStartup() {
		final File file = new File(userFolder(), "https.properties");
		if(!file.isFile()) {
			return;
		}
		final Properties properties = new Properties();
		try(InputStream in = Files.newInputStream(file.toPath())) {
			properties.load(in);
		} catch(final IOException e) {
			logger.warn("Could not read {}", file, e);
			return;
		}
		for(final String key : new String[] {PROTOCOLS, CIPHER_SUITES}) {
			final String value = properties.getProperty(key);
			if(value != null && System.getProperty(key) == null) {
				System.setProperty(key, value.trim());
			}
		}
	}

	/** Uses the user's trust store when there is one and no other is set. */
	public static void setupHttpsSystemCertificatePropertiesReadOnlyStartup() {
		final File trustStore = new File(userFolder(), "truststore.jks");
		if(trustStore.isFile() && System.getProperty(TRUST_STORE) == null) {
			System.setProperty(TRUST_STORE, trustStore.getAbsolutePath());
		}
	}

	/** A trust store that does not exist is dropped, so the JDK's own certificates are used. */
	public static void setupHttpsCertificatesStartup() {
		final String trustStore = System.getProperty(TRUST_STORE);
		if(trustStore != null && !new File(trustStore).isFile()) {
			logger.warn("Trust store {} not found, using the default certificates", trustStore);
			System.clearProperty(TRUST_STORE);
		}
	}
}
