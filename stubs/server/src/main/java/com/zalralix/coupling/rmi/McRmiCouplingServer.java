// Stand-in for the zalralix ERP server (not part of this project): the server end of the RMI coupling.
package com.zalralix.coupling.rmi;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.coupling.protocol.MiCouplingSession;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.Closeable;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * The server end of the RMI coupling: a registry and the exported objects, all bound to the given host only.
 */
public final class McRmiCouplingServer implements Closeable {

	private final Registry registry;
	private final McCoupling coupling;

	public McRmiCouplingServer(final String host, final int port, final MiCouplingSession.MiFactory sessionFactory) throws RemoteException {
		final McRmiSocketFactory sockets = new McRmiSocketFactory(host);
		this.registry = LocateRegistry.createRegistry(port, sockets, sockets);
		this.coupling = new McCoupling(sessionFactory, sockets);
		this.registry.rebind(MiRemoteCoupling.BINDING_NAME, UnicastRemoteObject.exportObject(this.coupling, 0, sockets, sockets));
	}

	@Override
	public void close() {
		try {
			UnicastRemoteObject.unexportObject(this.coupling, true);
			UnicastRemoteObject.unexportObject(this.registry, true);
		} catch(final RemoteException e) {
			// already gone
		}
	}

	private static final class McCoupling implements MiRemoteCoupling {
		private final MiCouplingSession.MiFactory sessionFactory;
		private final McRmiSocketFactory sockets;

		McCoupling(final MiCouplingSession.MiFactory sessionFactory, final McRmiSocketFactory sockets) {
			this.sessionFactory = sessionFactory;
			this.sockets = sockets;
		}

		@Override
		public MiRemoteSession openSession() throws RemoteException {
			final McSession session = new McSession(this.sessionFactory.openSession());
			return (MiRemoteSession)UnicastRemoteObject.exportObject(session, 0, this.sockets, this.sockets);
		}
	}

	private static final class McSession implements MiRemoteCoupling.MiRemoteSession {
		private final MiCouplingSession session;

		McSession(final MiCouplingSession session) {
			this.session = session;
		}

		@Override
		public Object call(final Serializable request, final MiRemoteCoupling.MiRemoteCallbackHandler callbackHandler) throws Exception {
			return this.session.handle(request, new MiCallbackHandler() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws Exception {
					return McOpt.opt((T)callbackHandler.handleCallback(callback));
				}
			});
		}

		@Override
		public void close() {
			this.session.close();
			try {
				UnicastRemoteObject.unexportObject(this, true);
			} catch(final RemoteException e) {
				// already gone
			}
		}
	}
}
