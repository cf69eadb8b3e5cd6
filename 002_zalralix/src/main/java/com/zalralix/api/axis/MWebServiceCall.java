package com.zalralix.api.axis;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisProperties;

import com.zalralix.api.appcall.MAppCall;
import com.zalralix.util.MLogger;

/**
 * A web service reached through the server's "executeroe" command: requests are queued and sent
 * one at a time by a thread of its own, which makes the stub before the first one.
 */
public abstract class MWebServiceCall {
	/** Put between the client's message and the text of the server's fault. */
	public static final String messageFromServerString = "\nMessage from server: ";

	/** Told when the stub could not be made. */
	public abstract static class ExceptionHandler {
		public abstract void createStubFailed(Exception e);
	}

	private static final MWebServiceRequest STOP = new MWebServiceRequest(-1, null, null);

	private final MAppCall appCall;
	private final ExceptionHandler exceptionHandler;
	private final BlockingQueue<MWebServiceRequest> queue = new LinkedBlockingQueue<>();
	private volatile boolean logout;
	/** The requests queued and not yet sent. */
	private int unsent;
	private Thread worker;

	protected MWebServiceCall(final MAppCall appCall, final ExceptionHandler exceptionHandler) {
		this.appCall = appCall;
		this.exceptionHandler = exceptionHandler;
	}

	public MAppCall getAppCall() {
		return this.appCall;
	}

	protected ExceptionHandler getExceptionHandler() {
		return this.exceptionHandler;
	}

	/** True once logout was called: failures then come from the session ending. */
	protected boolean isLogout() {
		return this.logout;
	}

	/** True when the debug output of the topic is asked for; the server then sends its own. */
	protected boolean isLogging(final String topic) {
		return MLogger.isLogging(topic);
	}

	/** Makes the service's stub; runs on the service thread before the first request. */
	protected abstract void createStub(MAppCall appCall);

	/** Sends one request and tells its receiver; runs on the service thread. */
	protected abstract void handleRequest(MWebServiceRequest request);

	/** Lets the engine send its calls through the app call, as document/literal SOAP. */
	protected void setStandardOptions(final AxisEngine engine) {
		AxisProperties.setProperty("axis.socketFactory", MSocketFactory.class.getName());
		engine.setOption(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		engine.setOption(AxisEngine.PROP_SEND_XSI, Boolean.FALSE);
	}

	protected synchronized void addRequest(final MWebServiceRequest request) {
		if (this.worker == null) {
			this.worker = new Thread(this::serve, getClass().getSimpleName());
			this.worker.setDaemon(true);
			this.worker.start();
		}
		this.unsent++;
		this.queue.add(request);
	}

	private void serve() {
		MSocketFactory.setAppCall(this.appCall);
		createStub(this.appCall);
		try {
			for (;;) {
				final MWebServiceRequest r = this.queue.take();
				if (r == STOP) {
					return;
				}
				try {
					handleRequest(r);
				} finally {
					synchronized (this) {
						this.unsent--;
						notifyAll();
					}
				}
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits, at most the given time, until the requests queued so far have been sent (before their session ends). */
	public synchronized void awaitSent(final long millis) {
		try {
			for (final long end = System.currentTimeMillis() + millis; this.unsent > 0 && System.currentTimeMillis() < end;) {
				wait(Math.max(1, end - System.currentTimeMillis()));
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Drops the requests not yet sent and ends the service thread. */
	public synchronized void logout() {
		this.logout = true;
		this.unsent -= this.queue.drainTo(new ArrayList<>());
		if (this.worker != null) {
			this.queue.add(STOP);
		}
	}
}
