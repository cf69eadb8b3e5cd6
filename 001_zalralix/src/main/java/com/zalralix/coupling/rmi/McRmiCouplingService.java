package com.zalralix.coupling.rmi;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.coupling.MiCouplingService;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

/**
 * The client end of the RMI coupling: a session object on the server, and this client's callback handler exported for
 * the server's calls back (on loopback).
 */
public final class McRmiCouplingService implements MiCouplingService {

	private final MiRemoteCoupling.MiRemoteSession session;
	private volatile boolean connected = true;

	public McRmiCouplingService(final String host, final int registryPort) throws IOException {
		try {
			final MiRemoteCoupling coupling = (MiRemoteCoupling)LocateRegistry.getRegistry(host, registryPort, new McRmiSocketFactory(host))
					.lookup(MiRemoteCoupling.BINDING_NAME);
			this.session = coupling.openSession();
		} catch(final NotBoundException e) {
			throw new IOException("No coupling at " + host + ":" + registryPort, e);
		}
	}

	@Override
	public boolean isConnected() {
		return this.connected;
	}

	@Override
	public synchronized Object call(final Serializable request, final MiCallbackHandler callbackHandler) throws Exception {
		final McCallbacks callbacks = new McCallbacks(callbackHandler);
		final McRmiSocketFactory loopback = new McRmiSocketFactory(InetAddress.getLoopbackAddress().getHostAddress());
		final MiRemoteCoupling.MiRemoteCallbackHandler stub = (MiRemoteCoupling.MiRemoteCallbackHandler)UnicastRemoteObject.exportObject(callbacks, 0,
				loopback, loopback);
		try {
			return this.session.call(request, stub);
		} finally {
			UnicastRemoteObject.unexportObject(callbacks, true);
		}
	}

	@Override
	public void close() throws IOException {
		this.connected = false;
		try {
			this.session.close();
		} catch(final RemoteException e) {
			throw new IOException(e);
		}
	}

	private static final class McCallbacks implements MiRemoteCoupling.MiRemoteCallbackHandler {
		private final MiCallbackHandler handler;

		McCallbacks(final MiCallbackHandler handler) {
			this.handler = handler;
		}

		@Override
		public Object handleCallback(final MiCallbackMethod<?> callback) throws Exception {
			return this.handler.handleCallback(callback).getElse(null);
		}
	}
}
