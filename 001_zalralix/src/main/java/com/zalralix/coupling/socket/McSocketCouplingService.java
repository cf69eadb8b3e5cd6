/*
 * Talks to a coupling server over one TCP socket using Java object streams. Each call writes a
 * request frame, then answers callback frames until a result frame arrives. Calls are
 * synchronized, so only one exchange is on the socket at a time, and callbacks run on the calling
 * thread.
 */
package com.zalralix.coupling.socket;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.socket.McCouplingFrame.MeKind;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * The client end of a coupling socket: Java serialization of requests, callbacks and results, one request at a time.
 */
public final class McSocketCouplingService implements MiCouplingService {

	private final Socket socket;
	private final ObjectOutputStream out;
	private final ObjectInputStream in;

	public McSocketCouplingService(final String host, final int port) throws IOException {
		this.socket = new Socket(host, port);
		try {
			this.socket.setTcpNoDelay(true);
			// The output header is written and flushed before the input stream is opened, because
			// an ObjectInputStream blocks until it reads the peer's header; if both ends opened
			// input first, they would deadlock.
			this.out = new ObjectOutputStream(new BufferedOutputStream(this.socket.getOutputStream()));
			this.out.flush();
			this.in = new ObjectInputStream(new BufferedInputStream(this.socket.getInputStream()));
		} catch(final IOException | RuntimeException e) {
			try {
				this.socket.close();
			} catch(final IOException suppressed) {
				e.addSuppressed(suppressed);
			}
			throw e;
		}
	}

	@Override
	public boolean isConnected() {
		return !this.socket.isClosed() && this.socket.isConnected();
	}

	@Override
	public synchronized Object call(final Serializable request, final MiCallbackHandler callbackHandler) throws Exception {
		write(new McCouplingFrame(MeKind.REQUEST, request, null));
		while(true) {
			final McCouplingFrame frame = (McCouplingFrame)this.in.readObject();
			if(frame.kind == MeKind.RESULT) {
				if(frame.error != null) {
					throw asException(frame.error);
				}
				return frame.value;
			}
			if(frame.kind != MeKind.CALLBACK) {
				throw new IOException("Unexpected coupling message: " + frame);
			}
			McCouplingFrame answer;
			try {
				// A handler's exception goes back as the answer's error instead of ending the
				// call.
				answer = new McCouplingFrame(MeKind.ANSWER, callbackHandler.handleCallback((MiCallbackMethod<?>)frame.value).getElse(null), null);
			} catch(final Exception e) {
				answer = new McCouplingFrame(MeKind.ANSWER, null, e);
			}
			write(answer);
		}
	}

	static Exception asException(final Throwable error) {
		return error instanceof Exception ? (Exception)error : new Exception(error);
	}

	private void write(final McCouplingFrame frame) throws IOException {
		// reset clears the table of objects already written. An object sent again is then written
		// in full, not as a back-reference, and the table does not grow for the life of the
		// connection.
		this.out.reset();
		this.out.writeObject(frame);
		this.out.flush();
	}

	@Override
	public void close() throws IOException {
		this.socket.close();
	}
}
