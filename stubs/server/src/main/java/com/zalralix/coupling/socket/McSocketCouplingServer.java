// Stand-in for the zalralix ERP server (not part of this project): the server end of the socket coupling.
package com.zalralix.coupling.socket;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.coupling.protocol.MiCouplingSession;
import com.zalralix.coupling.socket.McCouplingFrame.MeKind;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server end of coupling sockets: one session per accepted connection, each served on its own thread.
 */
public final class McSocketCouplingServer implements Closeable {

	private static final Logger logger = LoggerFactory.getLogger(McSocketCouplingServer.class);

	private final ServerSocket serverSocket;
	private final MiCouplingSession.MiFactory sessionFactory;

	public McSocketCouplingServer(final InetAddress address, final int port, final MiCouplingSession.MiFactory sessionFactory) throws IOException {
		this.serverSocket = new ServerSocket();
		this.serverSocket.bind(new InetSocketAddress(address, port));
		this.sessionFactory = sessionFactory;
		final Thread acceptor = new Thread(this::acceptLoop, "coupling-socket-" + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return this.serverSocket.getLocalPort();
	}

	private void acceptLoop() {
		while(!this.serverSocket.isClosed()) {
			try {
				final Socket socket = this.serverSocket.accept();
				final Thread worker = new Thread(() -> serve(socket), "coupling-session-" + socket.getPort());
				worker.setDaemon(true);
				worker.start();
			} catch(final IOException e) {
				if(!this.serverSocket.isClosed()) {
					logger.warn("Accepting a coupling connection failed", e);
				}
			}
		}
	}

	private void serve(final Socket socket) {
		final MiCouplingSession session = this.sessionFactory.openSession();
		try(Socket s = socket) {
			final ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
			out.flush();
			final ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
			final MiCallbackHandler clientCallbacks = new MiCallbackHandler() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws Exception {
					write(out, new McCouplingFrame(MeKind.CALLBACK, callback, null));
					final McCouplingFrame answer = (McCouplingFrame)in.readObject();
					if(answer.error != null) {
						throw McSocketCouplingService.asException(answer.error);
					}
					return McOpt.opt((T)answer.value);
				}
			};
			while(true) {
				final McCouplingFrame request = (McCouplingFrame)in.readObject();
				McCouplingFrame result;
				try {
					result = new McCouplingFrame(MeKind.RESULT, session.handle((Serializable)request.value, clientCallbacks), null);
				} catch(final Exception e) {
					result = new McCouplingFrame(MeKind.RESULT, null, e);
				}
				write(out, result);
			}
		} catch(final IOException | ClassNotFoundException e) {
			logger.debug("Coupling connection ended", e);
		} finally {
			session.close();
		}
	}

	private static void write(final ObjectOutputStream out, final McCouplingFrame frame) throws IOException {
		out.reset();
		out.writeObject(frame);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		this.serverSocket.close();
	}
}
