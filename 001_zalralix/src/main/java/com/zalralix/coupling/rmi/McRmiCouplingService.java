/*
 * Looks up a coupling in a server's RMI registry and opens one session there, then sends each
 * request through that session. For every call it exports a fresh callback object on loopback and
 * starts the remote call on a daemon thread. The caller's thread then drains a shared queue,
 * running the callback tasks placed on it until the finished remote task itself appears. The
 * callback object is unexported after each call, whether the call succeeded or failed.
 */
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The client end of the RMI coupling: a session object on the server, and this client's callback handler exported for
 * the server's calls back (on loopback).
 */
public final class McRmiCouplingService implements MiCouplingService {

	private final MiRemoteCoupling.MiRemoteSession session;
	/**
	 * Only close clears this flag; a failed call leaves it true.
	 */
	private volatile boolean connected = true;

	public McRmiCouplingService(final String host, final int registryPort) throws IOException {
		try {
			// The registry stub connects to the given host whatever address it is asked to use,
			// because the factory ignores the host it is passed.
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

	/**
	 * The remote call runs on a worker thread; the server's callbacks are answered on the calling thread (as the socket
	 * coupling does), so a caller on the display thread can show dialogs while it waits.
	 */
	@Override
	public synchronized Object call(final Serializable request, final MiCallbackHandler callbackHandler) throws Exception {
		final BlockingQueue<Runnable> work = new LinkedBlockingQueue<>();
		final McCallbacks callbacks = new McCallbacks(callbackHandler, work);
		final McRmiSocketFactory loopback = new McRmiSocketFactory(InetAddress.getLoopbackAddress().getHostAddress());
		final MiRemoteCoupling.MiRemoteCallbackHandler stub = (MiRemoteCoupling.MiRemoteCallbackHandler)UnicastRemoteObject.exportObject(callbacks, 0,
				loopback, loopback);
		try {
			// done runs however the remote call ends, including with an exception, and queues the
			// task itself; seeing it on the queue ends the loop below.
			final FutureTask<Object> remote = new FutureTask<Object>(() -> this.session.call(request, stub)) {
				@Override
				protected void done() {
					work.add(this);
				}
			};
			final Thread thread = new Thread(remote, "rmi-coupling-call");
			thread.setDaemon(true);
			thread.start();
			// take blocks, so the calling thread waits here and runs each callback task in the
			// order the RMI threads queued it.
			for(Runnable next = work.take(); next != remote; next = work.take()) {
				next.run();
			}
			return result(remote);
		} finally {
			// Forced unexport drops the callback object even if a call to it is still in progress.
			UnicastRemoteObject.unexportObject(callbacks, true);
		}
	}

	/**
	 * Rethrows the task's cause so callers see the original Error or Exception rather than an
	 * ExecutionException.
	 */
	private static Object result(final FutureTask<Object> task) throws Exception {
		try {
			return task.get();
		} catch(final ExecutionException e) {
			if(e.getCause() instanceof Error) {
				throw (Error)e.getCause();
			}
			throw (Exception)e.getCause();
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
		private final BlockingQueue<Runnable> work;

		McCallbacks(final MiCallbackHandler handler, final BlockingQueue<Runnable> work) {
			this.handler = handler;
			this.work = work;
		}

		@Override
		public Object handleCallback(final MiCallbackMethod<?> callback) throws Exception {
			// This runs on an RMI thread and blocks in result until the caller's drain loop has
			// run the handler; an answer of none travels as null.
			final FutureTask<Object> answer = new FutureTask<>(() -> this.handler.handleCallback(callback).getElse(null));
			this.work.add(answer);
			return result(answer);
		}
	}
}
