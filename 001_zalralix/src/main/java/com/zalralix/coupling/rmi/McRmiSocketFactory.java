/*
 * Pins both ends of RMI connections to one host: server sockets bind only to that address, and
 * client sockets always connect to it, ignoring the host RMI passes in.
 */
package com.zalralix.coupling.rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Binds RMI's server sockets to one address (e.g. loopback) and makes stubs connect to that same address.
 */
final class McRmiSocketFactory implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {

	private static final long serialVersionUID = 1L;

	private final String host;

	McRmiSocketFactory(final String host) {
		this.host = host;
	}

	@Override
	public Socket createSocket(final String ignoredHost, final int port) throws IOException {
		return new Socket(this.host, port);
	}

	@Override
	public ServerSocket createServerSocket(final int port) throws IOException {
		return new ServerSocket(port, 50, InetAddress.getByName(this.host));
	}

	@Override
	public boolean equals(final Object obj) {
		// Equality by host lets RMI treat factories for the same address as one, so objects
		// exported with equal factories can share a listening endpoint.
		return obj instanceof McRmiSocketFactory && ((McRmiSocketFactory)obj).host.equals(this.host);
	}

	@Override
	public int hashCode() {
		return this.host.hashCode();
	}
}
