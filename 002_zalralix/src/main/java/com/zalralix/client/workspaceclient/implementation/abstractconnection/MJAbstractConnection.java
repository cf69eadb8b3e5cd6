/*
 * Runs a two-way object-stream connection whose streams come from subclass factory methods. start
 * launches a thread that writes McStartedResponse and then starts a daemon reader thread.
 * startHandling launches a thread that waits on a semaphore until that write is done, then writes
 * McStartedHandlingResponse. The reader loops over incoming objects: requests are routed by a
 * visitor onto the Swing event thread, where the message handler processes them and a response is
 * written back. Login-token responses go through a one-slot queue to a caller blocked in
 * sendGetNewLoginTokenRequest.
 */
package com.zalralix.client.workspaceclient.implementation.abstractconnection;

import com.zalralix.client.MClientGlobals;
import com.zalralix.client.analyzer.protocol.requests.McAbstractWSCRequest;
import com.zalralix.client.analyzer.protocol.requests.McForcedShutdownRequest;
import com.zalralix.client.analyzer.protocol.requests.McGetNewLoginTokenRequest;
import com.zalralix.client.analyzer.protocol.requests.McNeedsSaveRequest;
import com.zalralix.client.analyzer.protocol.requests.McShowReportRequest;
import com.zalralix.client.analyzer.protocol.requests.McShutdownRequest;
import com.zalralix.client.analyzer.protocol.requests.McUpdatePreferencesRequest;
import com.zalralix.client.analyzer.protocol.requests.MiAnalyzerRequest;
import com.zalralix.client.analyzer.protocol.responses.McAbstractAnalyzerResponse;
import com.zalralix.client.analyzer.protocol.responses.McForcedShutdownResponse;
import com.zalralix.client.analyzer.protocol.responses.McGetNewLoginTokenResponse;
import com.zalralix.client.analyzer.protocol.responses.McNeedsSaveResponse;
import com.zalralix.client.analyzer.protocol.responses.McShowReportResponse;
import com.zalralix.client.analyzer.protocol.responses.McShutdownResponse;
import com.zalralix.client.analyzer.protocol.responses.McStartedHandlingResponse;
import com.zalralix.client.analyzer.protocol.responses.McStartedResponse;
import com.zalralix.client.analyzer.protocol.responses.McUpdatePreferencesResponse;
import com.zalralix.client.analyzer.protocol.responses.MiWSCResponse;
import com.zalralix.client.workspaceclient.connection.MIConnectDisconnectHandler;
import com.zalralix.client.workspaceclient.connection.MIConnection;
import com.zalralix.client.workspaceclient.implementation.messages.MJForcedQuitMessage;
import com.zalralix.client.workspaceclient.implementation.messages.MJGetNewLoginTokenMessage;
import com.zalralix.client.workspaceclient.implementation.messages.MJNeedsSaveMessage;
import com.zalralix.client.workspaceclient.implementation.messages.MJOpenMessage;
import com.zalralix.client.workspaceclient.implementation.messages.MJQuitMessage;
import com.zalralix.client.workspaceclient.implementation.messages.MJUpdatePreferencesMessage;
import com.zalralix.client.workspaceclient.messages.MIMessageHandler;
import com.zalralix.util.MAnalyzerLoginCredentials;
import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MJDialogUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;

public abstract class MJAbstractConnection implements MIConnection {
	/**
	 * Guards the handlers and the start/stop flags; the reader also holds it while dispatching
	 * each incoming object, so setters, start and stop wait for a dispatch in progress.
	 */
	private final Object handlerlock = new Object();
	private final Object inputStreamlock = new Object();
	/**
	 * Serializes stream creation and each write-plus-flush, so writes from the event thread, the
	 * started threads and login callers never interleave in the stream.
	 */
	private final Object outputStreamlock = new Object();
	private MIMessageHandler messageHandler;
	private MIConnectDisconnectHandler disconnectHandler;
	private ObjectInputStream objectInputStream;
	private ObjectOutputStream objectOutputStream;
	/**
	 * One-slot hand-off to sendGetNewLoginTokenRequest: it carries a McGetNewLoginTokenResponse,
	 * the IOException from a failed request write, or Boolean.FALSE when the reader ends; put
	 * blocks while the slot is full, whereas offer drops its item.
	 */
	private BlockingQueue<Object> objectResponseQueue = new ArrayBlockingQueue<>(1);

	/**
	 * Reads and interprets objects until it is interrupted or an exception escapes the loop; any
	 * exception ends the thread for good.
	 */
	private final Thread requestInterpretationThread = new Thread("File descriptor connection request interpreter thread") {
		@Override
		public void run() {
			try {
				while(!this.isInterrupted()) {
					readAndInterpretRequestResponse();
				}
			} catch(InterruptedException e) {
			} catch(EOFException e) {
				// End of stream means the peer has closed the connection; it is passed to the
				// disconnect handler, or reported as an exception when none is set.
				if(disconnectHandler != null) {
					disconnectHandler.disconnected();
				} else {
					MClientGlobals.caughtException(e);
				}
			} catch(Throwable t) {
				if(t instanceof Exception) {
					MClientGlobals.caughtException((Exception)t);
				} else {
					MClientGlobals.uncaughtException(
						(MINonNullComponentReference)MJDialogUtil.getGlobalRootFrameForUncaughtExceptions(), t, true);
				}
			} finally {
				// Marking the thread ended makes later login requests return null at once, and the
				// FALSE offer wakes a caller already blocked in take; offer is used so that the
				// ending thread never blocks on a full slot.
				requestInterpretationThreadEnded = true;
				objectResponseQueue.offer(Boolean.FALSE);
			}
		}
	};

	/**
	 * Volatile because sendGetNewLoginTokenRequest reads it without taking any lock.
	 */
	private volatile boolean requestInterpretationThreadEnded = false;
	/**
	 * Both flags are read and written only under handlerlock.
	 */
	private boolean requestInterpretationThreadStarted = false;
	private boolean requestInterpretationThreadStopped = false;

	/**
	 * Released once, after the started response is written, so McStartedHandlingResponse always
	 * follows McStartedResponse in the stream, even when startHandling is called immediately after
	 * start.
	 */
	private final Semaphore startedResponsesSent = new Semaphore(0);
	private final Thread startedResponseThread = new Thread("File descriptor started response thread") {
		@Override
		public void run() {
			synchronized(handlerlock) {
				writeToObjectOutputStream(new McStartedResponse());
				// stop can run before this thread gets handlerlock, because start returns first;
				// this check then keeps the reader from ever starting.
				if(!requestInterpretationThreadStopped) {
					// Daemon, so a reader blocked on the stream does not keep the JVM alive.
					requestInterpretationThread.setDaemon(true);
					requestInterpretationThread.start();
				}
			}
			startedResponsesSent.release();
			// Subclass hook; it runs after the semaphore release and outside handlerlock.
			startedResponseThreadAboutToEnd();
		}
	};

	private final Thread startedHandlingResponseThread = new Thread("File descriptor started handling response thread") {
		@Override
		public void run() {
			try {
				// An interrupt while waiting ends the thread without writing anything.
				startedResponsesSent.acquire();
				synchronized(handlerlock) {
					writeToObjectOutputStream(new McStartedHandlingResponse());
				}
			} catch(InterruptedException e) {}
		}
	};

	/**
	 * Cleared by stop or by a repeated start; once it is false, both start and stop throw.
	 */
	private boolean startAndStopAllowed = true;

	/**
	 * Called on the first read, from the reader thread; a non-null result is cached and reused.
	 */
	protected abstract ObjectInputStream createObjectInputStream();

	/**
	 * Called on the first write, which is normally the started response.
	 */
	protected abstract ObjectOutputStream createObjectOutputStream();

	/**
	 * Called from the started-response thread once McStartedResponse has been written.
	 */
	protected abstract void startedResponseThreadAboutToEnd();

	/**
	 * If the factory returns null, nothing is cached, so the factory is called again on the next
	 * use.
	 */
	private ObjectInputStream getOrCreateObjectInputStream() {
		synchronized(inputStreamlock) {
			if(objectInputStream == null) {
				objectInputStream = createObjectInputStream();
			}
			return objectInputStream;
		}
	}

	private ObjectOutputStream getOrCreateObjectOutputStream() {
		synchronized(outputStreamlock) {
			if(objectOutputStream == null) {
				objectOutputStream = createObjectOutputStream();
			}
			return objectOutputStream;
		}
	}

	/**
	 * Logs the response, then writes and flushes it; an IOException is reported here and not
	 * passed on, so the caller carries on as if the write had succeeded. A null response is logged
	 * specially and still written.
	 */
	private void writeToObjectOutputStream(McAbstractAnalyzerResponse requestResponse) {
		try {
			if(requestResponse != null) {
				MDebugUtils.printReplyToJavaAnalyzerLog(requestResponse.toJavaAnalyzerLogString());
			} else {
				MDebugUtils.printReplyToJavaAnalyzerLog("NULL 'MiAnalyzerRequest' response sent to WS client");
			}
			synchronized(outputStreamlock) {
				// getOrCreateObjectOutputStream locks outputStreamlock again; Java monitors are
				// reentrant, so this thread does not block on a lock it already holds.
				getOrCreateObjectOutputStream().writeObject(requestResponse);
				getOrCreateObjectOutputStream().flush();
			}
		} catch(IOException e) {
			MClientGlobals.caughtException(e);
		}
	}

	/**
	 * Like the response writer, but on an IOException it also offers the exception to the queue,
	 * so a waiting sendGetNewLoginTokenRequest wakes and returns null instead of waiting for a
	 * reply.
	 */
	private void writeToObjectOutputStream(final McAbstractWSCRequest request) {
		try {
			if(request != null) {
				MDebugUtils.printReplyToJavaAnalyzerLog(request.toJavaAnalyzerLogString());
			} else {
				MDebugUtils.printReplyToJavaAnalyzerLog("NULL 'McAbstractWSCRequest' request sent to WS client");
			}
			synchronized(outputStreamlock) {
				getOrCreateObjectOutputStream().writeObject(request);
				getOrCreateObjectOutputStream().flush();
			}
		} catch(IOException e) {
			MClientGlobals.caughtException(e);
			objectResponseQueue.offer(e);
		}
	}

	/**
	 * Queues the work on the Swing event thread and returns at once, so the reader goes on reading
	 * while the request is handled; throwables are reported there and never reach the reader.
	 */
	private void interpretRequestOnEDT(final Runnable runnable) throws InterruptedException {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch(Throwable t) {
					if(t instanceof Exception) {
						MClientGlobals.caughtException((Exception)t);
					} else {
						MClientGlobals.uncaughtException(
							(MINonNullComponentReference)MJDialogUtil.getGlobalRootFrameForUncaughtExceptions(), t, true);
					}
				}
			}
		});
	}

	/**
	 * The reply is sent from resultHasBeenSet, that is, whenever the handler sets the quit result,
	 * which may be after handleQuitMessage returns. With no handler installed, no reply is sent.
	 */
	private void interpretShutdownRequest(final McShutdownRequest shutdownRequest) throws InterruptedException {
		interpretRequestOnEDT(new Runnable() {
			private void returnShutdownResponse(boolean ok) {
				writeToObjectOutputStream(new McShutdownResponse(ok));
			}

			@Override
			public void run() {
				if(messageHandler != null) {
					MJQuitMessage quitMessage = new MJQuitMessage(shutdownRequest) {
						@Override
						protected void resultHasBeenSet() {
							returnShutdownResponse(this.getResult().isOk());
						}
					};
					messageHandler.handleQuitMessage(quitMessage);
				} // else ignored
			}
		});
	}

	/**
	 * Like shutdown, but the reply carries no ok flag; it is sent once the handler sets the
	 * result.
	 */
	private void interpretForcedShutdownRequest(final McForcedShutdownRequest forcedShutdownRequest)
		throws InterruptedException {
		interpretRequestOnEDT(new Runnable() {
			private void returnForcedShutdownResponse() {
				writeToObjectOutputStream(new McForcedShutdownResponse());
			}

			@Override
			public void run() {
				if(messageHandler != null) {
					MJForcedQuitMessage forcedQuitMessage = new MJForcedQuitMessage(forcedShutdownRequest) {
						@Override
						protected void resultHasBeenSet() {
							returnForcedShutdownResponse();
						}
					};
					messageHandler.handleForcedQuitMessage(forcedQuitMessage);
				} // else ignored
			}
		});
	}

	/**
	 * The reply is sent after handleOpenMessage returns, using the result's ok flag. If the
	 * handler throws, a false reply is written first so the peer is not left waiting; the
	 * throwable is then rethrown to the event-thread wrapper.
	 */
	private void interpretShowReportRequest(final McShowReportRequest showReportRequest) throws InterruptedException {
		interpretRequestOnEDT(new Runnable() {
			@Override
			public void run() {
				if(messageHandler != null) {
					final MJOpenMessage message = new MJOpenMessage(showReportRequest);
					try {
						messageHandler.handleOpenMessage(message);
					} catch(Error | RuntimeException e) {
						writeToObjectOutputStream(new McShowReportResponse(false));
						throw e;
					}
					writeToObjectOutputStream(new McShowReportResponse(message.getResult().isOk()));
				} // else just ignores
			}
		});
	}

	/**
	 * Same reply pattern as the show-report request, including the false reply before a handler
	 * exception is rethrown.
	 */
	private void interpretUpdatePreferencesRequest(final McUpdatePreferencesRequest updatePreferencesRequest)
		throws InterruptedException {
		interpretRequestOnEDT(new Runnable() {
			@Override
			public void run() {
				if(messageHandler != null) {
					final MJUpdatePreferencesMessage message = new MJUpdatePreferencesMessage(updatePreferencesRequest);
					try {
						messageHandler.handleUpdatePreferencesMessage(message);
					} catch(Error | RuntimeException e) {
						writeToObjectOutputStream(new McUpdatePreferencesResponse(false));
						throw e;
					}
					writeToObjectOutputStream(new McUpdatePreferencesResponse(message.getResult().isOk()));
				} // else just ignores
			}
		});
	}

	/**
	 * Same reply pattern as the show-report request, including the false reply before a handler
	 * exception is rethrown.
	 */
	private void interpretNeedsSaveRequest(final McNeedsSaveRequest needsSaveRequest) throws InterruptedException {
		interpretRequestOnEDT(new Runnable() {
			@Override
			public void run() {
				if(messageHandler != null) {
					final MJNeedsSaveMessage message = new MJNeedsSaveMessage(needsSaveRequest);
					try {
						messageHandler.handleNeedsSaveMessage(message);
					} catch(Error | RuntimeException e) {
						writeToObjectOutputStream(new McNeedsSaveResponse(false));
						throw e;
					}
					writeToObjectOutputStream(new McNeedsSaveResponse(message.getResult().isOk()));
				} // else just ignores
			}
		});
	}

	/**
	 * Unlike requests, this runs on the reader thread while it holds handlerlock. The handler sees
	 * the message first, then put hands the response to the waiting sender; if the slot is still
	 * full, the reader blocks here until the item is taken or stop interrupts it.
	 */
	private boolean interpretGetNewLoginTokenResponse(final McGetNewLoginTokenResponse response)
		throws InterruptedException {
		if(messageHandler != null) {
			final MJGetNewLoginTokenMessage message = new MJGetNewLoginTokenMessage(response);
			messageHandler.handleGetNewLoginTokenMessage(message);
		} // else just ignores
		objectResponseQueue.put(response);
		return true;
	}

	/**
	 * Double dispatch: each request type reaches its own interpret method, and each of those only
	 * schedules work on the event thread.
	 */
	private void interpretRequest(MiAnalyzerRequest request) throws IOException, InterruptedException {
		request.accept(new MiAnalyzerRequest.MiVisitor() {
			@Override
			public void shutdownRequest(McShutdownRequest request) throws IOException, InterruptedException {
				interpretShutdownRequest(request);
			}

			@Override
			public void forcedShutdownRequest(McForcedShutdownRequest request) throws IOException, InterruptedException {
				interpretForcedShutdownRequest(request);
			}

			@Override
			public void showReportRequest(McShowReportRequest request) throws IOException, InterruptedException {
				interpretShowReportRequest(request);
			}

			@Override
			public void updatePreferencesRequest(McUpdatePreferencesRequest request) throws IOException,
				InterruptedException {
				interpretUpdatePreferencesRequest(request);
			}

			@Override
			public void needsSaveRequest(McNeedsSaveRequest request) throws IOException, InterruptedException {
				interpretNeedsSaveRequest(request);
			}
		});
	}

	/**
	 * Only the login-token response type can be visited here; its boolean result is discarded by
	 * the caller.
	 */
	private boolean interpretResponse(MiWSCResponse response) throws IOException, InterruptedException {
		return response.accept(new MiWSCResponse.MiVisitor() {
			@Override
			public boolean getNewLoginTokenResponse(McGetNewLoginTokenResponse response) throws IOException,
				InterruptedException {
				return interpretGetNewLoginTokenResponse(response);
			}
		});
	}

	/**
	 * Blocks for one object, logs it by kind, then dispatches it under handlerlock. Null or
	 * unknown objects throw MInternalError, which escapes the loop and ends the reader.
	 */
	private void readAndInterpretRequestResponse() throws IOException, InterruptedException, ClassNotFoundException {

		// A ClassNotFoundException from deserializing also escapes the loop and ends the reader.
		Object requestResponseOrNull = getOrCreateObjectInputStream().readObject();
		if(requestResponseOrNull instanceof MiAnalyzerRequest) {
			MiAnalyzerRequest analyzerRequest = (MiAnalyzerRequest)requestResponseOrNull;
			MDebugUtils.printRequestToJavaAnalyzerLog(analyzerRequest.toJavaAnalyzerLogString());
		} else if(requestResponseOrNull instanceof MiWSCResponse) {
			MiWSCResponse wscResponse = (MiWSCResponse)requestResponseOrNull;
			MDebugUtils.printRequestToJavaAnalyzerLog(wscResponse.toJavaAnalyzerLogString());
		} else if(requestResponseOrNull != null) {
			MDebugUtils.printRequestToJavaAnalyzerLog(requestResponseOrNull.toString());
		} else {
			MDebugUtils.printRequestToJavaAnalyzerLog("NULL 'MiAnalyzerRequest' request received from WS client");
		}

		synchronized(handlerlock) {
			if(requestResponseOrNull instanceof MiAnalyzerRequest) {
				MiAnalyzerRequest analyzerRequest = (MiAnalyzerRequest)requestResponseOrNull;
				interpretRequest(analyzerRequest);
			} else if(requestResponseOrNull instanceof MiWSCResponse) {
				MiWSCResponse wscResponse = (MiWSCResponse)requestResponseOrNull;
				interpretResponse(wscResponse);
			} else if(requestResponseOrNull != null) {
				throw new MInternalError("Unexpected analyzer request / response received from Workspace Client: "
					+ requestResponseOrNull);
			} else {
				throw new MInternalError("Unexpected null analyzer request / response received from Workspace Client");
			}
		}
	}

	// MIConnection methods:

	@Override
	public void start() throws IllegalStateException {
		// Only the first call starts anything: it starts the started-response thread, which in
		// turn starts the reader. A repeated call first clears startAndStopAllowed, so a later
		// stop throws as well.
		synchronized(handlerlock) {
			if(requestInterpretationThreadStarted) {
				startAndStopAllowed = false;
				throw new IllegalStateException("start already called");
			}
			if(!startAndStopAllowed) {
				startAndStopAllowed = false;
				throw new IllegalStateException("start/stop not allowed");
			}

			startedResponseThread.setDaemon(true);
			startedResponseThread.start();
			requestInterpretationThreadStarted = true;
		}
	}

	@Override
	public void startHandling() throws IllegalStateException {
		// Requires start to have run; the McStartedHandlingResponse write itself waits on the
		// semaphore in its own thread.
		synchronized(handlerlock) {
			if(!requestInterpretationThreadStarted) {
				throw new IllegalStateException("start not already called");
			}
			startedHandlingResponseThread.setDaemon(true);
			startedHandlingResponseThread.start();
		}
	}

	@Override
	public void stop() {
		// Setting the stopped flag covers the case where the reader has not been started yet; the
		// interrupt covers the case where it is already running. Afterwards neither start nor stop
		// is allowed.
		synchronized(handlerlock) {
			if(!requestInterpretationThreadStarted) {
				throw new IllegalStateException("start not called");
			}
			if(!startAndStopAllowed) {
				throw new IllegalStateException("start/stop not allowed");
			}
			requestInterpretationThreadStopped = true;
			requestInterpretationThread.interrupt();
			startAndStopAllowed = false;
		}
	}

	@Override
	public void setMessageHandler(MIMessageHandler messageHandler) {
		synchronized(handlerlock) {
			this.messageHandler = messageHandler;
		}
	}

	@Override
	public void setConnectDisconnectHandler(final MIConnectDisconnectHandler disconnectHandler) {
		synchronized(handlerlock) {
			this.disconnectHandler = disconnectHandler;
		}
	}

	@Override
	public MAnalyzerLoginCredentials sendGetNewLoginTokenRequest() {
		// Once the reader has ended, no reply can arrive, so null is returned without writing
		// anything.
		if(requestInterpretationThreadEnded) {
			return null;
		}
		// The reply is delivered by the reader thread, which needs handlerlock. Calling this from
		// the reader thread, or while holding handlerlock, would leave take waiting forever.
		writeToObjectOutputStream(new McGetNewLoginTokenRequest());
		final Object object;
		try {
			object = objectResponseQueue.take();
			// FALSE (the reader ended) and an IOException (the write failed) both end up here and
			// give null.
			if(!(object instanceof McGetNewLoginTokenResponse)) {
				return null;
			}
			final McGetNewLoginTokenResponse response = (McGetNewLoginTokenResponse)object;
			// Credentials are built only from an ok response; a not-ok response gives null.
			if((response != null) && response.isOk()) {
				return new MAnalyzerLoginCredentials(response.getNewUserName(), response.getNewUserImage(),
					response.getNewUserToken());
			} else {
				return null;
			}
		} catch(InterruptedException e) {
			// An interrupted wait is reported, and the method returns null.
			MClientGlobals.caughtException(e);
		}
		return null;
	}
}
