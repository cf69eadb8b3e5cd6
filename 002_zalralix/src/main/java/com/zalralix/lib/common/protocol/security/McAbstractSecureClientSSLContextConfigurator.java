/*
 * Builds client SSL contexts whose key and trust managers merge several keystores: the JRE cacerts
 * file, plus KeychainStore, Windows-MY and Windows-ROOT when their providers load. The constructor
 * feeds each store through addKeyAndTrustManagers, which skips stores that fail or are empty. It
 * then wraps all resulting X509 managers into one composite key manager and one composite trust
 * manager, kept for the object's lifetime. getConfiguredSSLContext and configureURLConnection
 * create a context for the subclass's protocol and initialise it with these two managers and the
 * subclass's random generator.
 */
package com.zalralix.lib.common.protocol.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public abstract class McAbstractSecureClientSSLContextConfigurator {

	/**
	 * Composite trust manager: a chain is accepted once any delegate trusts it and every
	 * certificate in it is inside its validity period. If no delegate trusts it, the exception
	 * carries a readable report of the chain.
	 */
	private static final class McX509TrustManager extends X509ExtendedTrustManager {

		// TODO: better handle ls and indent maybe even use enums for the colons
		private static final String ls = System.getProperty("line.separator");
		private static final String indent = String.join("", Collections.nCopies(2, " "));
		private static final String divider = String.join("", Collections.nCopies(128, "-"));

		/**
		 * Prefixes each run of non-line-break characters, so blank lines stay empty: "a\n\nb"
		 * becomes "  a\n\n  b".
		 */
		private static String indent(final String str) {
			return str.replaceAll("([^\r\n]+)", indent + "$1");
		}

		/**
		 * CRLF is first reduced to LF so that a CRLF separator does not turn "\r\n" into "\r\r\n"
		 * in the second replacement.
		 */
		private static String fixLS(final String str) {
			return str.replaceAll("\r\n", "\n").replaceAll("\n", ls);
		}

		private static Optional<String> failHexBytesMultiline(final byte[] bytes, final String leadIn, final String lineLead) {
			if (bytes != null) {
				String body = IntStream.range(0, bytes.length).mapToObj(i -> String.format("%02X ", bytes[i]) + ((i + 1) % 16 == 0 ? ls + lineLead : (i + 1) % 8 == 0 ? " " : "")).collect(Collectors.joining());
				return Optional.of(leadIn + body);
			} else {
				return Optional.empty();
			}
		}

		/**
		 * Concatenates uppercase hex pairs with no separator, so {0x0A, 0xFF} gives "0AFF". A null
		 * array gives an empty Optional.
		 */
		private static Optional<String> failHexBytes(final byte[] bytes) {
			if (bytes != null) {
				String body = IntStream.range(0, bytes.length).mapToObj(i -> String.format("%02X", bytes[i])).collect(Collectors.joining());
				return Optional.of(body);
			} else {
				return Optional.empty();
			}
		}

		private static Optional<String> failCertificateCN(final X500Principal subject) {
			try {
				// The merge function keeps the first value when a type repeats. A name without a
				// CN gives "<no CN>", and an unparseable name gives an empty Optional.
				return Optional.of(new LdapName(subject.getName()).getRdns().stream().collect(Collectors.toMap(Rdn::getType, Rdn::getValue, (a, b) -> a)).getOrDefault("CN", "<no CN>").toString());
			} catch (InvalidNameException e) {
				return Optional.empty();
			}
		}

		/**
		 * Each check runs one delegate's trust check, so the loop methods can try delegates in
		 * turn with the same arguments.
		 */
		@FunctionalInterface
		private interface MiX509CheckFunction {
			void check(final X509TrustManager producer)  throws CertificateException;
		}

		@FunctionalInterface
		private interface MiX509ExtendedCheckFunction {
			void check(final X509ExtendedTrustManager producer)  throws CertificateException;
		}

		/**
		 * Maps the integer tag, the first element of each entry from
		 * X509Certificate.getSubjectAlternativeNames, to a label; for example tag 2 maps to
		 * dNSName.
		 */
		enum MeSubjectAltName {
			otherName(0),
			rfc822Name(1),
			dNSName(2),
			x400Address(3),
			directoryName(4),
			ediPartyName(5),
			uniformResourceIdentifier(6),
			iPAddress(7),
			registeredID(8);

			private final String name;
			private final int generalName;

			private MeSubjectAltName(final int generalName) {
				this.name = name();
				this.generalName = generalName;
			}

			private static Optional<MeSubjectAltName> getSubjectAltNameFromGeneralName(final int generalName) {
				return Arrays.stream(values()).filter(n -> n.getGeneralName() == generalName).findFirst();
			}

			public String getName() {
				return name;
			}

			public int getGeneralName() {
				return generalName;
			}

			/**
			 * String-typed names come back as text, and other names as byte arrays, which are
			 * shown in hex.
			 */
			public Optional<String> getSubjectAltNameValueFromGeneralVaue(final Object value) {
				if (value instanceof String) {
					return Optional.of((String)value);
				} else if (value instanceof byte[]) {
					return failHexBytes((byte[])value);
				} else {
					return Optional.empty();
				}
			}
		}

		/**
		 * Example: the pair (2, "example.org") gives "dNSName=example.org". A non-Integer or
		 * unknown tag gives an empty Optional, and an unusable value gives "<no value>".
		 */
		private static Optional<String> failCertificateAlternativeName(final Object generalName, final Object value) {
			if (generalName instanceof Integer) {
				@SuppressWarnings("cast")
				final Optional<MeSubjectAltName> nameCheck = MeSubjectAltName.getSubjectAltNameFromGeneralName((Integer)generalName);
				if (nameCheck.isPresent()) {
					return Optional.of(nameCheck.get().getName() + "=" + nameCheck.get().getSubjectAltNameValueFromGeneralVaue(value).orElse("<no value>"));
				}
			}
			return Optional.empty();
		}

		/**
		 * Entries that are not two-element pairs are dropped, so the result can be an empty
		 * string. An empty Optional means the certificate has no alternative-name extension or it
		 * failed to parse.
		 */
		private static Optional<String> failCertificateAlternativeNames(final X509Certificate cert) {
			try {
				Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
				if (altNames != null) {
					String result =
							altNames.stream()
							.filter(n -> n.size() == 2)
							.map(n -> failCertificateAlternativeName(n.get(0), n.get(1)))
							.filter(Optional::isPresent)
							.map(Optional::get)
							.collect(Collectors.joining(", "));
					return Optional.of(result);
				} else {
					return Optional.empty();
				}
			} catch (CertificateParsingException e) {
				return Optional.empty();
			}
		}

		/**
		 * The CN and alternative names sit under "Subject". Serial number, version, signature,
		 * validity dates and key algorithm are placed in the "Issuer" block after the issuer CN.
		 */
		private static String failCertificateOverview(final X509Certificate cert) {
			X500Principal subject = cert.getSubjectX500Principal();
			X500Principal issuer = cert.getIssuerX500Principal();
			return 
					"Subject:" + ls
					+ indent(
							"Common and alternative name(s) : " + failCertificateCN(subject).orElse("<no common name>") + " (" + failCertificateAlternativeNames(cert).orElse("<no alternative names>") + ")" + ls
							+ ls)
					+ "Issuer:" + ls
					+ indent(
							"Common name                    : " + failCertificateCN(issuer).orElse("<no common name>") + ls
							+ ls
							+ "Serial number                  : " + cert.getSerialNumber() + ls
							+ "Version                        : " + cert.getVersion() + ls
							+ ls
							+ "Signature algorithm            : " + cert.getSigAlgName() + " (" + cert.getSigAlgOID() + ")" + ls
							+ "Parameters                     : " + failHexBytes(cert.getSigAlgParams()).orElse("<none>") + ls
							+ ls
							+ "Not valid before               : " + cert.getNotBefore() + ls
							+ "Not valid after                : " + cert.getNotAfter() + ls
							+ ls
							+ "Public key algorithm           : " + cert.getPublicKey().getAlgorithm() + ls
							+ ls);
		}

		/**
		 * Per-certificate blocks are separated by a blank line.
		 */
		private static String failCertificatesOverview(final X509Certificate[] certs) {
			return Arrays.stream(certs).map(McX509TrustManager::failCertificateOverview).collect(Collectors.joining(ls + ls));
		}

		private static String failCertificatesDetails(final X509Certificate[] certs) {
			return Arrays.stream(certs).map(c -> fixLS(c.toString())).collect(Collectors.joining());
		}

		/**
		 * Always throws. Section headings are indented once and their bodies twice, giving four
		 * spaces in total.
		 */
		private static void failCertificates(final X509Certificate[] certs) throws CertificateException {
			throw new CertificateException(
					"Untrusted certificate chain, see details for more information." + ls + ls
					+ indent(
							"Overview:" + ls
							+ divider + ls
							+ ls)
					+ indent(
							indent(
									(failCertificatesOverview(certs) + ls
											+ ls)))
					+ indent(
							"Details:" + ls
							+ divider + ls
							+ ls)
					+ indent(
							indent(
									failCertificatesDetails(certs))));
		}

		/**
		 * checkValidity compares against the current time. Its expired or not-yet-valid exceptions
		 * propagate as they are, without the chain report, and null entries are skipped.
		 */
		private static void checkCertificates(final X509Certificate[] certs) throws CertificateException {
			for (X509Certificate cert : certs) {
				if (cert != null) {
					cert.checkValidity();
				}
			}
		}

		/**
		 * Holds only X509TrustManager delegates, in the order the constructor collected them,
		 * which sets the order they are tried.
		 */
		private final List<X509TrustManager> x509TrustManagers;

		/**
		 * The first delegate that does not throw decides the outcome. Its chain is then checked
		 * for validity, and a failure there propagates without trying later delegates. An empty
		 * list, or a rejection by every delegate, ends in failCertificates; each delegate's own
		 * exception is discarded.
		 */
		private void x509CheckFunction(final X509Certificate[] certs, final MiX509CheckFunction function) throws CertificateException {
			for (X509TrustManager m : x509TrustManagers) {
				try {
					function.check(m);
				} catch (CertificateException e) {
					// not trusted by this manager, try the next one
					continue;
				}
				checkCertificates(certs);
				return;
			}
			failCertificates(certs);
		}

		/**
		 * Same as x509CheckFunction, but plain X509TrustManager delegates are skipped. With no
		 * extended delegates the chain is always reported as untrusted.
		 */
		private void x509ExtendedCheckFunction(final X509Certificate[] certs, final MiX509ExtendedCheckFunction function) throws CertificateException {
			for (X509TrustManager m : x509TrustManagers) {
				if (m instanceof X509ExtendedTrustManager) {
					try {
						function.check((X509ExtendedTrustManager)m);
					} catch (CertificateException e) {
						// not trusted by this manager, try the next one
						continue;
					}
					checkCertificates(certs);
					return;
				}
			}
			failCertificates(certs);
		}

		private McX509TrustManager(final List<TrustManager> trustManagers) {
			this.x509TrustManagers = trustManagers
					.stream()
					.filter(m -> m instanceof X509TrustManager)
					.map(m -> (X509TrustManager)m)
					.collect(Collectors.toList());
		}

		@Override
		public void checkClientTrusted(final X509Certificate[] certs, final String authType) throws CertificateException {
			x509CheckFunction(certs, m -> m.checkClientTrusted(certs, authType));
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] certs, final String authType) throws CertificateException {
			x509CheckFunction(certs, m -> m.checkServerTrusted(certs, authType));
		}

		/**
		 * Issuers from all delegates are concatenated, and duplicates are kept.
		 */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			List<X509Certificate> acceptedIssuers = new ArrayList<>();
			for (X509TrustManager m : x509TrustManagers) {
				acceptedIssuers.addAll(Arrays.asList(m.getAcceptedIssuers()));
			}
			return acceptedIssuers.toArray(new X509Certificate[acceptedIssuers.size()]);
		}

		@Override
		public void checkClientTrusted(final X509Certificate[] certs, final String authType, final Socket socket) throws CertificateException {
			x509ExtendedCheckFunction(certs, m -> m.checkClientTrusted(certs, authType, socket));
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] certs, final String authType, final Socket socket) throws CertificateException {
			x509ExtendedCheckFunction(certs, m -> m.checkServerTrusted(certs, authType, socket));
		}

		@Override
		public void checkClientTrusted(final X509Certificate[] certs, final String authType, final SSLEngine engine) throws CertificateException {
			x509ExtendedCheckFunction(certs, m -> m.checkClientTrusted(certs, authType, engine));
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] certs, final String authType, final SSLEngine engine) throws CertificateException {
			x509ExtendedCheckFunction(certs, m -> m.checkServerTrusted(certs, authType, engine));
		}

	}

	/**
	 * Composite key manager: single-answer queries return the first non-null answer in delegate
	 * order, and list queries concatenate the delegates' answers.
	 */
	private static final class McX509KeyManager extends X509ExtendedKeyManager {

		final List<X509KeyManager> x509KeyManagers;

		private McX509KeyManager(final List<KeyManager> keyManagers) {
			this.x509KeyManagers = keyManagers
					.stream()
					.filter(m -> m instanceof X509KeyManager)
					.map(m -> (X509KeyManager)m)
					.collect(Collectors.toList());
		}

		@Override
		public String chooseClientAlias(final String[] keyTypes, final Principal[] issuers, final Socket socket) {
			return x509KeyManagers.stream()
					.map(m -> m.chooseClientAlias(keyTypes, issuers, socket))
					.filter(Objects::nonNull)
					.findFirst()
					.orElse(null);
		}

		@Override
		public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
			return x509KeyManagers.stream()
					.map(m -> m.chooseServerAlias(keyType, issuers, socket))
					.filter(Objects::nonNull)
					.findFirst()
					.orElse(null);
		}

		/**
		 * Empty chains are skipped as well as null ones. An alias present in two stores resolves
		 * to the earlier delegate's chain.
		 */
		@Override
		public X509Certificate[] getCertificateChain(final String alias) {
			return x509KeyManagers.stream()
					.map(m -> m.getCertificateChain(alias))
					.filter(c -> c != null && c.length > 0)
					.findFirst()
					.orElse(null);
		}

		@Override
		public String[] getClientAliases(final String keyType, final Principal[] issuers) {
			List<String> result = x509KeyManagers.stream()
					.map(m -> m.getClientAliases(keyType, issuers))
					.filter(s -> s != null && s.length > 0)
					.flatMap(Arrays::stream)
					.collect(Collectors.toList());
			// Returns null rather than an empty array when no delegate offers an alias.
			return result.isEmpty() ? null : result.toArray(new String[result.size()]);
		}

		@Override
		public String[] getServerAliases(final String keyType, final Principal[] issuers) {
			List<String> result = x509KeyManagers.stream()
					.map(m -> m.getServerAliases(keyType, issuers))
					.filter(s -> s != null && s.length > 0)
					.flatMap(Arrays::stream)
					.collect(Collectors.toList());
			return result.isEmpty() ? null : result.toArray(new String[result.size()]);
		}

		@Override
		public PrivateKey getPrivateKey(final String alias) {
			return x509KeyManagers.stream()
					.map(m -> m.getPrivateKey(alias))
					.filter(Objects::nonNull)
					.findFirst()
					.orElse(null);
		}

		/**
		 * Only X509ExtendedKeyManager delegates take part, so plain X509KeyManager delegates never
		 * answer engine-based selection.
		 */
		@Override
		public String chooseEngineClientAlias(final String[] keyTypes, final Principal[] issuers, final SSLEngine engine) {
			return x509KeyManagers.stream()
					.filter(m -> m instanceof X509ExtendedKeyManager)
					.map(m -> (X509ExtendedKeyManager)m)
					.map(m -> m.chooseEngineClientAlias(keyTypes, issuers, engine))
					.filter(Objects::nonNull)
					.findFirst()
					.orElse(null);
		}

		@Override
		public String chooseEngineServerAlias(final String keyType, final Principal[] issuers, final SSLEngine engine) {
			return x509KeyManagers.stream()
					.filter(m -> m instanceof X509ExtendedKeyManager)
					.map(m -> (X509ExtendedKeyManager)m)
					.map(m -> m.chooseEngineServerAlias(keyType, issuers, engine))
					.filter(Objects::nonNull)
					.findFirst()
					.orElse(null);
		}

	}

	/**
	 * Looked up by name; both default factories request this provider.
	 */
	private final Provider sunJSSEProvider = Security.getProvider("SunJSSE");
	private final KeyManager keyManager;
	private final TrustManager trustManager;

	private KeyManagerFactory getDefaultKeyManagerFactory () throws NoSuchAlgorithmException {
		return KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), sunJSSEProvider);
	}

	private TrustManagerFactory getDefaultTrustManagerFactory () throws NoSuchAlgorithmException {
		return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), sunJSSEProvider);
	}

	/**
	 * Aliases are collected before deleting so the enumeration is not walked while entries are
	 * removed. Only certificate entries remain, so the store adds trust anchors but no client
	 * keys.
	 */
	private void removeKeyEntries(final KeyStore keyStore) throws KeyStoreException {
		Set<String> keysToRemove = new HashSet<>();
		Enumeration<String> aliases = keyStore.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				keysToRemove.add(alias);
			}
		}
		for (String r : keysToRemove) {
			keyStore.deleteEntry(r);
		}
	}

	/**
	 * Each store gets fresh factories. Both are initialised from the same store and added only
	 * after both inits succeed, so the two lists stay in step. Absent or empty stores, and any
	 * security failure, add nothing.
	 */
	private void addKeyAndTrustManagers(final List<KeyManagerFactory> keyManagerFactories, final List<TrustManagerFactory> trustManagerFactories, final Supplier<Optional<KeyStore>> keyStoreSupplier, final char[] password) {
		try {
			KeyManagerFactory keyManagerFactory = getDefaultKeyManagerFactory();
			TrustManagerFactory trustManagerFactory = getDefaultTrustManagerFactory();
			try {
				Optional<KeyStore> keyStore = keyStoreSupplier.get();
				if (keyStore.isPresent() && keyStore.get().size() > 0) {
					keyManagerFactory.init(keyStore.get(), password);
					trustManagerFactory.init(keyStore.get());
					keyManagerFactories.add(keyManagerFactory);
					trustManagerFactories.add(trustManagerFactory);
				}
			} catch (GeneralSecurityException e) {
				// keystore not usable, skip it
			}
		} catch (NoSuchAlgorithmException e) {
			// default algorithm not available, skip it
		}
	}

	/**
	 * The store order below sets the delegate order, so cacerts is consulted first by both
	 * composite managers.
	 */
	protected McAbstractSecureClientSSLContextConfigurator() {

		// whether certificate revocation list distribution points is used during certificate path validation
		boolean crldpEnabled = Boolean.valueOf(System.getProperty("com.sun.security.enableCRLDP", "false"));
		// whether support for dynamic Online Certificate Status Protocol is enabled
		boolean checkRevocation = Boolean.valueOf(System.getProperty("com.sun.net.ssl.checkRevocation", "false"));
		// if certificate revocation list distribution points or dynamic Online Certificate Status Protocol is enabled, enable Online Certificate Status Protocol
		if (crldpEnabled || checkRevocation) {
			// Security.setProperty is JVM-wide, so this affects all certificate path checking in
			// the process, not only this configurator.
			Security.setProperty("ocsp.enable", "true");
		}

		List<KeyManagerFactory> keyManagerFactories = new ArrayList<>();
		List<TrustManagerFactory> trustManagerFactories = new ArrayList<>();

		// The same password unlocks the cacerts file and initialises its key manager factory. The
		// other stores pass null.
		char[] password = "changeit".toCharArray();
		// JKS
		addKeyAndTrustManagers(keyManagerFactories, trustManagerFactories
				, () -> {
					try {
						KeyStore keyStore = KeyStore.getInstance("jks", Security.getProvider("SUN"));
						try (FileInputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
							keyStore.load(in, password);
						}
						return Optional.of(keyStore);
					} catch (GeneralSecurityException | IOException e) {
						return Optional.empty();
					}
				}
				, password);
		// Apple
		addKeyAndTrustManagers(keyManagerFactories, trustManagerFactories
				, () -> {
					try {
						KeyStore keyStore = KeyStore.getInstance("KeychainStore", "Apple");
						// Loading with a null stream and null password reads the provider-backed
						// store's own contents.
						keyStore.load(null, null);
						removeKeyEntries(keyStore);
						return Optional.of(keyStore);
					} catch (GeneralSecurityException | IOException e) {
						return Optional.empty();
					}
				}
				, null);
		// Microsoft My
		addKeyAndTrustManagers(keyManagerFactories, trustManagerFactories
				, () -> {
					try {
						KeyStore keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
						keyStore.load(null, null);
						return Optional.of(keyStore);
					} catch (GeneralSecurityException | IOException e) {
						return Optional.empty();
					}
				}
				, null);
		// Microsoft Root
		addKeyAndTrustManagers(keyManagerFactories, trustManagerFactories
				, () -> {
					try {
						KeyStore keyStore = KeyStore.getInstance("Windows-ROOT", "SunMSCAPI");
						keyStore.load(null, null);
						return Optional.of(keyStore);
					} catch (GeneralSecurityException | IOException e) {
						return Optional.empty();
					}
				}
				, null);

		// Factories whose init failed were never added, so only usable stores contribute managers.
		keyManager = new McX509KeyManager(keyManagerFactories
				.stream()
				.map(KeyManagerFactory::getKeyManagers)
				.flatMap(Arrays::stream)
				.collect(Collectors.toList()));

		trustManager = new McX509TrustManager(trustManagerFactories
				.stream()
				.map(TrustManagerFactory::getTrustManagers)
				.flatMap(Arrays::stream)
				.collect(Collectors.toList()));
	}

	protected abstract SecureRandom getSecureRandomNumberGenerator();

	protected abstract String getSSLContextAlgorithm();

	/**
	 * Each call builds a new SSLContext, but all of them share the same composite key and trust
	 * managers.
	 */
	public javax.net.ssl.SSLContext getConfiguredSSLContext() throws GeneralSecurityException {
		return configureSSLContext(SSLContext.getInstance(getSSLContextAlgorithm()));
	}

	protected javax.net.ssl.SSLContext configureSSLContext(final javax.net.ssl.SSLContext sslContext) throws GeneralSecurityException {
		// The random generator is requested anew on every init, so its freshness depends on the
		// subclass.
		sslContext.init(new KeyManager[] { keyManager }, new TrustManager[] { trustManager }, getSecureRandomNumberGenerator());
		return sslContext;
	}

	/**
	 * Connections that are not HttpsURLConnection are left untouched; HTTPS ones get a socket
	 * factory from a newly built context.
	 */
	public void configureURLConnection(final URLConnection connection) throws GeneralSecurityException {
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection)connection).setSSLSocketFactory(configureSSLContext(SSLContext.getInstance(getSSLContextAlgorithm())).getSocketFactory());
		}
	}
}
