/*
 * Picks the SSL context protocol by parsing a comma-separated protocol list from the subclass and
 * taking its highest SSL or TLS entry. It falls back to TLSv1.2 when the list is null or has no
 * such entry.
 */
package com.zalralix.lib.common.protocol.security;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

public abstract class McAbstractSecureClientBasicSSLContextConfigurator extends McAbstractSecureClientSSLContextConfigurator {

	// default to TLSv1.2
	private final static String defaultSSLContextAlgorithm = "TLSv1.2";

	/**
	 * rank orders the two families, so any TLS name outranks any SSL name whatever its version
	 * number.
	 */
	private static enum MeSSLContextAlgorithmType {
		SSL("SSL", 0), TLS("TLS", 1);

		private final String prefix;
		private final int rank;

		private MeSSLContextAlgorithmType(final String prefix, final int rank) {
			this.prefix = prefix;
			this.rank = rank;
		}

		/**
		 * Takes the text after "v" and drops everything from the first character that is not a
		 * digit or dot: "TLSv1.2" gives 1.2 and "SSLv3" gives 3.0. A name that does not split into
		 * exactly two parts on "v", such as "TLS", gives 0.
		 */
		public double versionFromPrefix(final String str) {
			String[] check = str.split("v");
			if (check.length == 2) {
				return Double.valueOf(check[1].replaceAll("[^0-9.].*$", ""));
			} else {
				return 0;
			}
		}

		public boolean hasPrefix(final String str) {
			return str.startsWith(prefix);
		}

		private static Optional<MeSSLContextAlgorithmType> typeFromPrefix(final String str) {
			return Arrays.stream(values()).filter(t -> t.hasPrefix(str)).findFirst();
		}

		private static Optional<String> filterFromPrefix(final String str) {
			return typeFromPrefix(str).isPresent() ? Optional.of(str) : Optional.empty();
		}
	}

	private final static class SSLContextAlgorithmComparator implements Comparator<String> {

		private final static class SINGLETON {
			private final static SSLContextAlgorithmComparator INSTANCE = new SSLContextAlgorithmComparator();
		}

		public static SSLContextAlgorithmComparator getInstance() {
			return SINGLETON.INSTANCE;
		}

		@Override
		public int compare(final String string1, final String string2) {
			// get() cannot fail here because getSSLContextAlgorithm only compares entries already
			// filtered by prefix.
			MeSSLContextAlgorithmType type1 = MeSSLContextAlgorithmType.typeFromPrefix(string1).get();
			MeSSLContextAlgorithmType type2 = MeSSLContextAlgorithmType.typeFromPrefix(string2).get();
			if (type1 == type2) {
				return Double.compare(type1.versionFromPrefix(string1), type2.versionFromPrefix(string2));
			} else {
				return Double.compare(type1.rank, type2.rank);
			}
		}
	}

	@Override
	protected String getSSLContextAlgorithm() {
		String value = getHTTPSProtocols();
		if (value != null) {
			// Example: " SSLv3, TLSv1.1,foo,TLSv1.2" is trimmed, "foo" is dropped, and TLSv1.2
			// wins as the highest TLS version.
			return Arrays.stream(value.split(",")).map(String::trim).map(s -> MeSSLContextAlgorithmType.filterFromPrefix(s)).filter(Optional::isPresent).map(Optional::get).max(SSLContextAlgorithmComparator.getInstance()).orElse(defaultSSLContextAlgorithm);
		} else {
			return defaultSSLContextAlgorithm;
		}
	}

	protected abstract String getHTTPSProtocols();
}
