/*
 * Gives HTTPS URL connections a socket factory that limits each new TLS socket to the protocols
 * and cipher suites taken from McSecureSocketUtil. configureURLConnection reads both lists each
 * time it is called, splits them on commas and wraps the default SSL context's factory. The
 * wrapper forwards every createSocket call to that factory, then sets the enabled protocols and
 * suites on the socket it gets back. Only one instance exists, and it has no state.
 */
package com.zalralix.coupling.protocol.security;

import java.net.URLConnection;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Gives HTTPS URL connections the client's TLS protocols and cipher suites (see {@link McSecureSocketUtil}).
 */
public final class McSecureWSCClientURLConnectionSSLContextConfigurator {

	private static final McSecureWSCClientURLConnectionSSLContextConfigurator INSTANCE = new McSecureWSCClientURLConnectionSSLContextConfigurator();

	private McSecureWSCClientURLConnectionSSLContextConfigurator() {
	}

	public static McSecureWSCClientURLConnectionSSLContextConfigurator getInstance() {
		return INSTANCE;
	}

	public void configureURLConnection(final URLConnection connection) throws GeneralSecurityException {
		// Plain HTTP connections have no SSL socket factory to set, so they are returned without
		// any change.
		if(!(connection instanceof HttpsURLConnection)) {
			return;
		}
		final SSLSocketFactory factory = SSLContext.getDefault().getSocketFactory();
		// The lists are read on every call, so a system property changed after startup applies to
		// connections configured later. For example, "TLSv1.3,TLSv1.2" becomes {"TLSv1.3",
		// "TLSv1.2"}; split does not trim spaces around the commas.
		final String[] protocols = McSecureSocketUtil.getClientEnabledSecureSocketProtocolsAsString().split(",");
		final String[] cipherSuites = McSecureSocketUtil.getClientEnabledSecureSocketCipherSuitesAsString().split(",");
		((HttpsURLConnection)connection).setSSLSocketFactory(new McRestrictingSocketFactory(factory, protocols, cipherSuites));
	}

	private static final class McRestrictingSocketFactory extends SSLSocketFactory {
		private final SSLSocketFactory delegate;
		private final String[] protocols;
		private final String[] cipherSuites;

		McRestrictingSocketFactory(final SSLSocketFactory delegate, final String[] protocols, final String[] cipherSuites) {
			this.delegate = delegate;
			this.protocols = protocols;
			this.cipherSuites = cipherSuites;
		}

		private java.net.Socket restrict(final java.net.Socket socket) {
			// SSLSocket rejects any protocol or suite name it does not support with an
			// IllegalArgumentException, so one bad name in either list makes socket creation fail.
			if(socket instanceof SSLSocket) {
				((SSLSocket)socket).setEnabledProtocols(this.protocols);
				((SSLSocket)socket).setEnabledCipherSuites(this.cipherSuites);
			}
			return socket;
		}

		@Override
		public String[] getDefaultCipherSuites() {
			// Reports the configured suites as the defaults; the clone means a caller cannot
			// change the array that sockets are restricted to.
			return this.cipherSuites.clone();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			// The supported list still comes from the wrapped factory, because only the enabled
			// set is narrowed.
			return this.delegate.getSupportedCipherSuites();
		}

		@Override
		public java.net.Socket createSocket(final java.net.Socket s, final String host, final int port, final boolean autoClose) throws java.io.IOException {
			// Sockets layered over an already open connection are restricted as well.
			return restrict(this.delegate.createSocket(s, host, port, autoClose));
		}

		@Override
		public java.net.Socket createSocket(final String host, final int port) throws java.io.IOException {
			return restrict(this.delegate.createSocket(host, port));
		}

		@Override
		public java.net.Socket createSocket(final String host, final int port, final java.net.InetAddress localHost, final int localPort)
				throws java.io.IOException {
			return restrict(this.delegate.createSocket(host, port, localHost, localPort));
		}

		@Override
		public java.net.Socket createSocket(final java.net.InetAddress host, final int port) throws java.io.IOException {
			return restrict(this.delegate.createSocket(host, port));
		}

		@Override
		public java.net.Socket createSocket(final java.net.InetAddress address, final int port, final java.net.InetAddress localAddress, final int localPort)
				throws java.io.IOException {
			return restrict(this.delegate.createSocket(address, port, localAddress, localPort));
		}
	}
}
