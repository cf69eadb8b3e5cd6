/*
 * Runs a child analyzer process and exchanges serialized Java objects with it over the process's
 * standard streams. A daemon reader thread reads each object the child sends. Login-token requests
 * are answered at once on the same stream, and other non-null objects pass one at a time through a
 * single-slot queue to handleResponse, which turns each into a success flag. Callers' writes and
 * the reader's replies share one lock. A guard thread waits for the child to exit, stops the
 * reader, wakes blocked readers and records the exit code for waitFor.
 */
package com.zalralix.client.analyzer;

import com.zalralix.client.analyzer.local.McAnalyzerProcessFactory;
import com.zalralix.client.analyzer.protocol.requests.McGetNewLoginTokenRequest;
import com.zalralix.client.analyzer.protocol.requests.MiAnalyzerRequest;
import com.zalralix.client.analyzer.protocol.responses.McForcedShutdownResponse;
import com.zalralix.client.analyzer.protocol.responses.McNeedsSaveResponse;
import com.zalralix.client.analyzer.protocol.responses.McShowReportResponse;
import com.zalralix.client.analyzer.protocol.responses.McShutdownResponse;
import com.zalralix.client.analyzer.protocol.responses.McStartedHandlingResponse;
import com.zalralix.client.analyzer.protocol.responses.McStartedResponse;
import com.zalralix.client.analyzer.protocol.responses.McUpdatePreferencesResponse;
import com.zalralix.client.analyzer.protocol.responses.MiAnalyzerResponse;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McProcess {
	// start nested types

	private interface MiObjectReadCallback {
		/**
		 * Called by the reader thread for each non-null object while the output lock is held; true
		 * makes the reader pass the object to interpretObject instead of queuing it.
		 */
		boolean filterObject(Object object) throws InterruptedException;

		/**
		 * A non-null result is written back and flushed on the output stream; null sends nothing.
		 */
		Object interpretObject(Object object) throws InterruptedException;
	}

	/**
	 * Pairs the object streams with the reader thread and tracks which caller threads are blocked
	 * in readObject, so that stopping can wake them.
	 */
	private static class McObjectInputOutputStreams {
		// start nested types

		private class McObjectInputStreamThread extends Thread {
			// start constructors

			private McObjectInputStreamThread() {
				setName("Analyzer Object input stream Thread");
				// Daemon, so a reader still blocked on the pipe does not keep the JVM alive.
				setDaemon(true);
			}
			// end constructors

			@Override
			public void run() {
				while (!isInterrupted()) {
					try {
						Object objectRead;
						try {
							objectRead = objectInputStream.readObject();
						} catch (EOFException eofe) {
							// End of stream ends this thread for good; unlike the error paths
							// below, no replacement thread is started.
							return;
						}
						// Nulls are skipped, which also keeps them out of the queue, since a
						// blocking queue rejects null elements.
						if (objectRead != null) {
							// The callback and its reply run under the output lock, so a reply
							// cannot be written in the middle of an object sent by writeObject.
							synchronized (objectOutputStreamLock) {
								if (objectReadCallback.filterObject(objectRead)) {
									Object objectToWrite = objectReadCallback.interpretObject(objectRead);
									if (objectToWrite != null) {
										objectOutputStream.writeObject(objectToWrite);
										objectOutputStream.flush();
									}
									continue;
								}
							}
							// put is outside the lock and blocks while the single slot is full, so
							// nothing more is read from the child until a caller takes the
							// previous object.
							inputObjectQueue.put(objectRead);
						}
					} catch (InterruptedException ie) {
						// Interruption from put, from the callback or from
						// stopObjectInputStreamThread ends the thread without error.
						break;
					} catch (IOException ioe) {
						// A fresh reader thread is started before this one dies with the error,
						// unless the streams were already stopped; the new thread goes on reading
						// the same stream.
						resurrectObjectInputStreamThread();
						throw McError.create("Analyzer Object input stream Thread encountered io-exception", ioe);
					} catch (ClassNotFoundException cnfe) {
						resurrectObjectInputStreamThread();
						throw McError.create("Analyzer Object input stream Thread encountered class not found-exception", cnfe);
					} catch (Throwable t) {
						resurrectObjectInputStreamThread();
						throw McError.create("Analyzer Object input stream Thread encountered unchecked exception", t);
					}
				}
			}
		}

		// end nested types

		// start fields

		private final MiObjectReadCallback objectReadCallback;

		private final ObjectInputStream objectInputStream;

		private final ObjectOutputStream objectOutputStream;
		private final Object objectOutputStreamLock = new Object();

		/**
		 * Capacity one: at most one object waits between the reader thread and readObject.
		 */
		private final BlockingQueue<Object> inputObjectQueue = new ArrayBlockingQueue<Object>(1);

		/**
		 * After construction, it is started and replaced only under objectInputStreamThreadLock.
		 */
		private McObjectInputStreamThread objectInputStreamThread = new McObjectInputStreamThread();
		/**
		 * Set once by stopObjectInputStreamThread and never cleared; after that no reader thread
		 * is started and readObject returns none at once.
		 */
		private boolean objectInputStreamThreadStopped = false;
		private final Object objectInputStreamThreadLock = new Object();
		/**
		 * Used as a set of threads blocked in readObject; each value is the shared placeholder
		 * below.
		 */
		private final ConcurrentHashMap<Thread, Object> objectInputStreamThreadsWaiting = new ConcurrentHashMap<Thread, Object>();

		private static final Object objectInputStreamThreadsWaitingValue = new Object();

		// end fields

		// start private methods

		private void startObjectInputStreamThread() {
			// Field initializers have already built the thread, and the constructor has assigned
			// the callback and streams before this runs, so the thread sees them set.
			synchronized (objectInputStreamThreadLock) {
				if (!objectInputStreamThreadStopped) {
					objectInputStreamThread.start();
				}
			}
		}

		private void stopObjectInputStreamThread() {
			synchronized (objectInputStreamThreadLock) {
				if (!objectInputStreamThreadStopped) {
					objectInputStreamThread.interrupt();
					objectInputStreamThreadStopped = true;
					// Waiting callers are interrupted too, so their queue take throws and they get
					// none instead of blocking on a queue that is no longer filled.
					for (Map.Entry<Thread, Object> objectInputStreamThreadWaiting : objectInputStreamThreadsWaiting.entrySet()) {
						objectInputStreamThreadWaiting.getKey().interrupt();
					}
					objectInputStreamThreadsWaiting.clear();
				}
			}
		}

		private void resurrectObjectInputStreamThread() {
			synchronized (objectInputStreamThreadLock) {
				if (!objectInputStreamThreadStopped) {
					objectInputStreamThread = new McObjectInputStreamThread();
					objectInputStreamThread.start();
				}
			}
		}
		// end private methods

		// start constructors
		public McObjectInputOutputStreams(MiObjectReadCallback objectReadCallback, ObjectInputStream objectInputStream, ObjectOutputStream objectOutputStream) {
			McAssert.assertNotNull(objectReadCallback, "'objectReadCallback' is null");
			McAssert.assertNotNull(objectInputStream, "'objectInputStream' is null");
			McAssert.assertNotNull(objectOutputStream, "'objectOutputStream' is null");
			this.objectReadCallback = objectReadCallback;
			this.objectInputStream = objectInputStream;
			this.objectOutputStream = objectOutputStream;
			// Reading starts as soon as the object exists; no separate start call is needed.
			startObjectInputStreamThread();
		}

		// end constructors

		// start public methods

		public void stopObjectInputOutputStreams() {
			stopObjectInputStreamThread();
		}

		/**
		 * @return on interruption, by returning the input object variable will be none. Otherwise the input object variable will be the object read.
		 */
		public MiOpt<Object> readObject() {
			synchronized (objectInputStreamThreadLock) {
				if (objectInputStreamThreadStopped) {
					return McOpt.<Object> none();
				} else {
					// Registering under the lock that guards the stopped flag means a stop either
					// comes first and is seen above, or comes later and interrupts this thread; an
					// interrupt that lands before take still makes take throw.
					objectInputStreamThreadsWaiting.put(Thread.currentThread(), objectInputStreamThreadsWaitingValue);
				}
			}
			try {
				return McOpt.opt(inputObjectQueue.take());
			} catch (InterruptedException ie) {
				return McOpt.<Object> none();

			} finally {
				synchronized (objectInputStreamThreadLock) {
					// Removed on every exit path, so a later stop does not interrupt this thread
					// while it does unrelated work.
					objectInputStreamThreadsWaiting.remove(Thread.currentThread());
				}
			}
		}

		public void writeObject(Object object) throws IOException {
			synchronized (objectOutputStreamLock) {
				objectOutputStream.writeObject(object);
				objectOutputStream.flush();
			}
		}

		// end public methods
	}

	private static class McInterceptAndInterpretJavaAnalyzerRequests implements MiObjectReadCallback {
		@Override
		public boolean filterObject(Object object) throws InterruptedException {
			// Only login-token requests from the child are answered here; all other objects go to
			// the queue.
			return object instanceof McGetNewLoginTokenRequest;
		}

		@Override
		public Object interpretObject(Object object) throws InterruptedException {
			if (object instanceof McGetNewLoginTokenRequest) {
				// Runs on the reader thread while the output lock is held, so callers' writes wait
				// until the token is produced and sent.
				return McAnalyzerGetNewLoginToken.getNewLoginToken();
			} else {
				return null;
			}
		}
	}

	private static class McInterceptJavaAnalyzerDebugOutput {
		public static void interceptJavaAnalyzerDebugOutput(InputStream processInputStream) throws IOException {
			McAssert.assertNotNull(processInputStream, "'processInputStream' is null");
			final int CR = 13;
			final int LF = 10;
			int intRead;
			// Discards bytes up to and including the first line feed, or until end of stream.
			// Since CR differs from LF, the CR test does not change the result: for bytes 'a', CR,
			// LF, 'b' the loop reads 'a', CR and LF, leaving 'b' as the first byte for the object
			// stream.
			do {
				intRead = processInputStream.read();
			} while (intRead != -1 && (intRead == CR || intRead != LF)); // '\n'
		}

	}

	// end nested types

	// start fields

	private final static Logger logger = LoggerFactory.getLogger(McProcess.class);

	private final McObjectInputOutputStreams objectInputOutputStreams;
	private final Process process;

	private boolean processClosed = false;
	private final Object processClosedLock = new Object();
	private int processReturnCode;

	// end fields

	// start private methods

	private void waitForProcessClose(final Process process) {
		// On exit, the factory is reset and the streams are stopped before the exit code is
		// published and waitFor callers are woken.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int waitForReturnCode = process.waitFor();
					McAnalyzerProcessFactory.INSTANCE.reset();
					objectInputOutputStreams.stopObjectInputOutputStreams();
					synchronized (processClosedLock) {
						processReturnCode = waitForReturnCode;
						processClosed = true;
						processClosedLock.notifyAll();
					}
				} catch (InterruptedException e) {
					if (logger.isDebugEnabled()) {
						logger.debug("Analyzer process interrupted: {}", e);
					}
				}
			}
		}, "Java Analyzer guard thread");
		thread.start();
	}

	// end private methods

	// start constructors
	public McProcess(Process process) throws IOException {
		McAssert.assertNotNull(process, "'process' is null");
		// With debugging on, one line of text from the child is dropped before the object stream
		// header is read.
		if (McAnalyzerProcessFactory.javaAnalyzerDebugging()) {
			McInterceptJavaAnalyzerDebugOutput.interceptJavaAnalyzerDebugOutput(process.getInputStream());
		}
		// The ObjectInputStream is built first and its constructor reads the stream header, so
		// this blocks until the child has written its header; our output header is written only
		// afterwards.
		objectInputOutputStreams = new McObjectInputOutputStreams(
				new McInterceptAndInterpretJavaAnalyzerRequests(),
				new ObjectInputStream(process.getInputStream()),
				new ObjectOutputStream(process.getOutputStream()));
		this.process = process;
		// Started last, once objectInputOutputStreams is assigned, since the guard thread uses
		// that field.
		waitForProcessClose(process);
	}

	// end constructors

	// start public methods
	public void writeObject(MiAnalyzerRequest request) throws IOException {
		objectInputOutputStreams.writeObject(request);
	}

	public boolean handleResponse() throws IOException {
		// Blocks until the reader thread delivers an object; none means the streams were stopped
		// or the caller was interrupted, and gives false.
		MiOpt<Object> optObjectResponse = objectInputOutputStreams.readObject();
		if (optObjectResponse.isDefined()) {
			// An object that is not an MiAnalyzerResponse is dropped and gives false.
			MiOpt<MiAnalyzerResponse> optResponse = McClassUtil.castOpt(MiAnalyzerResponse.class, optObjectResponse.get());
			if (optResponse.isDefined()) {
				return optResponse.get().accept(new MiAnalyzerResponse.MiVisitor() {
					@Override
					public boolean startedResponse(McStartedResponse response) throws IOException {
						if (logger.isDebugEnabled()) {
							logger.debug("Analyzer started, received: {}", response.toString());
						}
						return response.isOk();
					}

					@Override
					public boolean startedHandlingResponse(McStartedHandlingResponse response) throws IOException {
						if (logger.isDebugEnabled()) {
							logger.debug("Analyzer started handling, received: {}", response.toString());
						}
						return response.isOk();
					}

					@Override
					public boolean shutdownResponse(McShutdownResponse response) throws IOException {
						if (logger.isDebugEnabled()) {
							logger.debug("Analyzer shutdown, received: {}", response.toString());
						}
						// A successful shutdown resets the factory here; the guard thread resets
						// it again when the process exits.
						if (response.isOk()) {
							McAnalyzerProcessFactory.INSTANCE.reset();
						}
						return response.isOk();
					}

					@Override
					public boolean showReportResponse(McShowReportResponse response) throws IOException {
						if (logger.isDebugEnabled()) {
							logger.debug("Analyzer show report, received: {}", response.toString());
						}
						return response.isOk();
					}

					@Override
					public boolean updatePreferencesResponse(McUpdatePreferencesResponse response) throws IOException {
						if (logger.isDebugEnabled()) {
							logger.debug("Analyzer update preferences, received: {}", response.toString());
						}
						return response.isOk();
					}

					@Override
					public boolean forcedShutdownResponse(McForcedShutdownResponse response) throws IOException {
						if (logger.isDebugEnabled()) {
							logger.debug("Analyzer forced shutdown, received: {}", response.toString());
						}
						if (response.isOk()) {
							McAnalyzerProcessFactory.INSTANCE.reset();
						}
						return response.isOk();
					}

					@Override
					public boolean needsSaveResponse(McNeedsSaveResponse response) throws IOException {
						if (logger.isDebugEnabled()) {
							logger.debug("Analyzer needs save, received: {}", response.toString());
						}
						return response.isOk();
					}

					@Override
					public boolean getNewLoginTokenRequest(McGetNewLoginTokenRequest request) throws IOException {
						if (logger.isDebugEnabled()) {
							logger.debug("Analyzer get new login token, recieved: {}", request.toString());
						}
						// Objects of this class are always taken by the reader thread's filter and
						// never queued, so this branch only logs and gives false.
						return false;
					}
				});
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public int waitFor() throws InterruptedException {
		synchronized (processClosedLock) {
			// Loops so a spurious wakeup does not return before the guard thread has set
			// processClosed.
			while (!processClosed) {
				processClosedLock.wait();
			}
			return processReturnCode;
		}
	}

	public void destroy() {
		synchronized (processClosedLock) {
			// Checked under the lock the guard thread uses to mark the process closed, so destroy
			// is skipped once the exit has been recorded.
			if (!processClosed) {
				process.destroy();
			}
		}
	}
	// end public methods
}
