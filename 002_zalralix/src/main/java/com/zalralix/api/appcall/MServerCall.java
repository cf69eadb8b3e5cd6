package com.zalralix.api.appcall;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.api.dialogdata.MDDServer;
import com.zalralix.api.env.MLoginData;
import com.zalralix.client.MEnvironment;
import com.zalralix.client.MJFileSelection;
import com.zalralix.client.local.MText;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.client.util.RetryException;
import com.zalralix.client.util.waitdialog.MWaitDialogUtil;
import com.zalralix.client.util.waitdialog.MWaitDialogUtil.MWaitForSetup;
import com.zalralix.lib.common.protocol.security.McSecureClientUrlConfigurator15;
import com.zalralix.util.MASCIIOutputStream;
import com.zalralix.util.MByteUtil;
import com.zalralix.util.MCharacterConverter;
import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MIOUtils;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MJDialog;
import com.zalralix.util.MJDialogUtil;
import com.zalralix.util.MStringUtil;
import com.zalralix.util.MThisPlatform;
import com.zalralix.util.MURLOutputStream;
import com.zalralix.util.calendar.MJCalendarUtils;
import com.zalralix.util.http.MHTTPUtils;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang.StringUtils;

/**
 * A class holding the calls to the server.
 */
public final class MServerCall {
	// the 'cmd' parameter:
	private static final String CMD = "cmd";

	// standard operations:
	private static final String OP1 = "op1";
	private static final String OP2 = "op2";
	private static final String OP3 = "op3";
	private static final String OP4 = "op4";

	// the 'mimetype' parameters:
	private static final String MIMETYPE = "mimetype";

	/**
	 * A cookie handler that neither supplies nor stores any cookies. It is
	 * installed as the default cookie handler (outside applets), so cookies are
	 * not managed automatically.
	 */
	private static final class MEmptyCookieHandler extends java.net.CookieHandler {
		/**
		 * Returned for every request, so no Cookie header is ever added.
		 */
		final Map<String, List<String>> emptyMap = Collections.unmodifiableMap(new HashMap<String, List<String>>());

		@SuppressWarnings("unused")
		@Override
		public void put(final URI uri, final Map<String, List<String>> responseHeaders) throws java.io.IOException {}

		@SuppressWarnings("unused")
		@Override
		public Map<String, List<String>> get(final URI uri, final Map<String, List<String>> requestHeaders) throws java.io.IOException {
			return emptyMap;
		}
	}

	/**
	 * Lock used to serialize server calls.
	 */
	private final Object serverCallLock = new Object();

	/**
	 * Request properties set on every connection (see setRequestProperty).
	 */
	private final Map<String, String> requestProperties = new HashMap<String, String>();

	/**
	 * Wait runnable performing a server call, optionally synchronized on the
	 * server call lock.
	 * 
	 * @param <V>
	 *          Return type.
	 */
	private abstract class MServerCallWaitRunnable<V> implements MWaitDialogUtil.MWaitRunnable<V, NotLoggedInException, MExternalError> {

		/** Synchronize on the {@link MServerCall}'s server call lock */
		private final boolean synchronizeOnServerCallLock;

		public MServerCallWaitRunnable() {
			this.synchronizeOnServerCallLock = true;
		}

		public MServerCallWaitRunnable(final boolean synchronizeOnServerCallLock) {
			this.synchronizeOnServerCallLock = synchronizeOnServerCallLock;
		}

		/**
		 * By default the call holds serverCallLock, so calls through one MServerCall run one at a
		 * time.
		 */
		@Override
		public final V run() throws NotLoggedInException, MExternalError {
			if (synchronizeOnServerCallLock) {
				synchronized (serverCallLock) {
					return runServerCall();
				}
			} else {
				return runServerCall();
			}
		}

		/**
		 * Run the server call.
		 * 
		 * @return The result of the call.
		 * 
		 * @throws NotLoggedInException
		 * @throws MExternalError
		 */
		protected abstract V runServerCall() throws NotLoggedInException, MExternalError;
	}

	/**
	 * Wait for runnable.
	 * 
	 * @param runnable
	 *          The runnable to run. This normally includes a server-call.
	 * @param onCallingThread
	 *          Passed on to the wait dialog when called on the event dispatch
	 *          thread.
	 * @param setup
	 *          Setup for the wait dialog.
	 * @return The result of the runnable.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	private <V> V waitFor(final MServerCallWaitRunnable<V> runnable, final boolean onCallingThread, final MWaitForSetup setup)
			throws NotLoggedInException, MExternalError {
		// On the event dispatch thread the runnable goes through a wait dialog. On any other
		// thread it runs directly, and a null runnable gives null.
		if (EventQueue.isDispatchThread()) {
			return MWaitDialogUtil.waitFor(MJDialogUtil.getGlobalRootWindowForWaitForDialog(), runnable, NotLoggedInException.class,
					MExternalError.class,
					onCallingThread,
					setup);
		} else {
			// not on the event dispatch thread: run directly
			if (runnable != null)
				return runnable.run();
			else
				return null;
		}
	}

	/**
	 * Wait for runnable. On the event dispatch thread a wait dialog is used,
	 * otherwise the runnable is run directly.
	 * 
	 * @param runnable
	 *          The runnable to run. This normally includes a server-call.
	 * @param setup
	 *          Setup for the wait dialog.
	 * @return The result of the runnable.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	private <V> V waitFor(final MServerCallWaitRunnable<V> runnable, final MWaitForSetup setup) throws NotLoggedInException, MExternalError {

		return waitFor(runnable, false, setup);
	}

	/**
	 * Wait for runnable, running it on the calling thread.
	 * 
	 * @param runnable
	 *          The runnable to run. This normally includes a server-call.
	 * @param setup
	 *          Setup for the wait dialog.
	 * @return The result of the runnable.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	private <V> V waitForOnCallingThread(final MServerCallWaitRunnable<V> runnable, final MWaitForSetup setup)
			throws NotLoggedInException, MExternalError {

		return waitFor(runnable, true, setup);
	}

	/**
	 * Constructor.
	 * 
	 */
	private MServerCall() {
		// Outside applets, the JVM-wide default cookie handler is replaced. After that no URL
		// connection in the process sends or stores cookies. The instanceof check avoids
		// reinstalling it for every new MServerCall.
		if (!MThisPlatform.getThisPlatform().isApplet()) {
			CookieHandler theCookieHandler = java.net.CookieHandler.getDefault();
			if (!(theCookieHandler instanceof MEmptyCookieHandler)) {
				// override existing
				java.net.CookieHandler.setDefault(new MEmptyCookieHandler());
			}
		}
	}

	/**
	 * 
	 * @return Create a new MServerCall.
	 */
	public static MServerCall create() {
		return new MServerCall();
	}

	/**
	 * A server connection, created with a set of parameters.
	 */
	private static abstract class MConnection {

		/**
		 * Instantiate stream and send parameters.
		 * 
		 * @throws NotLoggedInException
		 * @throws RetryException
		 * @throws MExternalError
		 */
		protected final void call(final MEnvironment env, final boolean callbackAnswer, final boolean failImmediately, final OutputStream os)
				throws NotLoggedInException, RetryException, MExternalError {
			call(env, callbackAnswer, failImmediately, noParameters, os);
		}

		protected final void call(final MEnvironment environment, final boolean callbackAnswer, final boolean failImmediately,
				final Parameters p, final OutputStream os) throws NotLoggedInException, RetryException, MExternalError {

			// Copies the parameters into an array in list order. That order is the order they take
			// in the request body.
			final int len = p.getLength();
			final Parameter[] pp = new Parameter[len];
			for (int i = 0; i < pp.length; ++i)
				pp[i] = p.getParam(i);

			call(environment, callbackAnswer, failImmediately, pp, os);
		}

		/**
		 * Instantiate stream and send parameters.
		 * 
		 * @throws NotLoggedInException
		 * @throws RetryException
		 * @throws MExternalError
		 */
		protected abstract void call(MEnvironment env, boolean callbackAnswer, boolean failImmediately, Parameter[] pp, OutputStream os)
				throws NotLoggedInException,
				RetryException,
				MExternalError;

		private static final Parameter[] noParameters = new Parameter[0];

		protected abstract InputStream getInputStream() throws java.io.IOException;

		protected abstract int getContentLength();

		/**
		 * Disconnect the underlying connection if the server's keep-alive header
		 * allows at most 2 more requests on it.
		 */
		public abstract void disconnectIf();
	}

	/**
	 * setDoOutput(true) makes HTTP connections send a POST body.
	 */
	static MURLConnection openConnection(final java.net.URL url, final Map<String, String> requestProperties, final boolean failServerCalls,
			final boolean overloadServerCalls, final boolean programFailCall, final boolean programDelayCall) throws MExternalError {
		try {
			final java.net.URLConnection c = url.openConnection();
			McSecureClientUrlConfigurator15.getInstance().configureURLConnection(c);
			c.setDoInput(true);
			c.setDoOutput(true);
			c.setUseCaches(true);

			// accept gzip compressed replies
			c.setRequestProperty("Accept-Encoding", "gzip");

			// Set after Accept-Encoding, so a property with the same key overrides it. Later
			// changes to the map affect only connections opened after them.
			synchronized (requestProperties) {
				for (final Map.Entry<String, String> entry : requestProperties.entrySet())
					c.setRequestProperty(entry.getKey(), entry.getValue());
			}
			return new MURLConnection(c, failServerCalls, overloadServerCalls, programFailCall, programDelayCall);
		} catch (java.io.IOException e) {
			throw new MExternalError(e);
		} catch (GeneralSecurityException e) {
			throw new MExternalError(e);
		}
	}

	/**
	 * Exponential back-off with jitter.
	 * 
	 * @param base
	 *          Base sleep time in milli-seconds.
	 * @return Sleep time with jitter.
	 */
	private static long exponentialBackoffSleep(final int base, final int retryCount) {
		// Picks a random number of whole time slots between 0 and 2^retryCount - 1, rounded, and
		// multiplies it by base. Example: base 500 and retryCount 3 give a factor in [0, 7), so
		// the sleep is 0 to 3500 ms in steps of 500. For retryCount 1 the sleep is only 0 or 500
		// ms.
		final double rndTimeSlotFactor = Math.random() * (Math.pow(2, retryCount) - 1);
		final long rndSleepTime = base * Math.round(rndTimeSlotFactor);
		return rndSleepTime;
	}

	/**
	 * A connection based on a URL connection, possibly a simulated one for
	 * testing.
	 * 
	 */
	private static final class MURLConnection extends MConnection {
		// The connection in use (real or simulated):
		final private URLConnection oc;

		// The same connection if it is an HTTP connection, otherwise null:
		final private HttpURLConnection httpConnection;

		private boolean programFailCall = false;
		private boolean programDelayCall = false;

		private MURLConnection(final URLConnection urlc, final boolean failServerCalls, final boolean overloadServerCalls,
				final boolean programFailCall, final boolean programDelayCall) {
			if (failServerCalls) {
				// Simulated failure: the body is discarded and the reply holds 42 lines of
				// "Simulated server error". The reply is empty until connect() is called. The
				// content length is 42 * 23 = 966 characters. This is not an HttpURLConnection, so
				// no status, gzip or keep-alive handling applies.
				final java.net.URLConnection fakeOutputStream_InputAndErrorStream = new java.net.URLConnection(urlc.getURL()) {
					private final OutputStream fakeOutputStream = new OutputStream() {
						@Override
						public void write(final int b) throws java.io.IOException {
							// discard
						}
					};

					private InputStream fakeInputAndErrorStream = new StringBufferInputStream("");

					private final StringBuilder theLoreum = new StringBuilder();
					{
						for (int lines = 42; --lines >= 0;)
							theLoreum.append("Simulated server error" + '\n');
					}

					@Override
					public void connect() throws java.io.IOException {
						this.fakeInputAndErrorStream = new StringBufferInputStream(this.theLoreum.toString());
					}

					@Override
					public OutputStream getOutputStream() throws java.io.IOException {
						return this.fakeOutputStream;
					}

					@Override
					public InputStream getInputStream() throws java.io.IOException {
						return this.fakeInputAndErrorStream;
					}

					@Override
					public int getContentLength() {
						return this.theLoreum.length();
					}
				};
				this.oc = fakeOutputStream_InputAndErrorStream;
				this.httpConnection = null;

			} else if (overloadServerCalls) {
				// Simulated overload: every header index returns the same 503 status line, so
				// getResponseCode() reports 503. Headers looked up by name, such as Retry-After,
				// are null. The call therefore ends with the "503 without a 'Retry-After' header"
				// error.
				final HttpURLConnection httpFakeServerOverload = //
				new HttpURLConnection(urlc.getURL()) {
					private final OutputStream fakeOutputStream = new OutputStream() {
						@Override
						public void write(final int b) throws java.io.IOException {
							// discard
						}
					};

					private InputStream fakeInputAndErrorStream = new StringBufferInputStream("");

					private final StringBuilder theHTTP503ServerDelay = new StringBuilder();
					{
						this.theHTTP503ServerDelay.append("HTTP/1.1 503 Service Unavailable" + '\n');
					}

					@Override
					public void connect() throws java.io.IOException {
						this.fakeInputAndErrorStream = new StringBufferInputStream(this.theHTTP503ServerDelay.toString());
					}

					@Override
					public OutputStream getOutputStream() throws java.io.IOException {
						return this.fakeOutputStream;
					}

					@Override
					public InputStream getInputStream() throws java.io.IOException {
						return this.fakeInputAndErrorStream;
					}

					@Override
					public String getHeaderField(final int n) {
						return theHTTP503ServerDelay.toString();
					}

					@Override
					public int getContentLength() {
						return this.theHTTP503ServerDelay.length();
					}

					@Override
					public boolean usingProxy() {
						return false;
					}

					@Override
					public void disconnect() {}
				};
				this.oc = httpFakeServerOverload;
				this.httpConnection = httpFakeServerOverload;
			} else {
				// Only a real HttpURLConnection gets status, Server header, gzip and keep-alive
				// handling. Other URL schemes are passed through unchecked.
				this.oc = urlc;
				if (urlc != null && urlc instanceof HttpURLConnection)
					this.httpConnection = (HttpURLConnection) urlc;
				else
					this.httpConnection = null;
			}
			this.programFailCall = programFailCall;
			this.programDelayCall = programDelayCall;
		}

		private InputStream is = null;

		@Override
		protected void call(final MEnvironment environment, final boolean callbackAnswer, final boolean failImmediately,
				final Parameter[] pp,
				final OutputStream documentOutputStream) throws NotLoggedInException, RetryException, MExternalError {
			final MEnvironment.DuringCallBackType old;
			// For a callback answer the environment's callback state is switched to
			// EVERY_CALLBACK, but only if it was NO_CALLBACK. The finally block puts the old state
			// back. Without a callback answer the state is never touched.
			if (callbackAnswer) {
				old = environment.getDuringCallback();
				if (MEnvironment.DuringCallBackType.NO_CALLBACK.equals(old))
					environment.setDuringCallback(MEnvironment.DuringCallBackType.EVERY_CALLBACK);
			} else {
				old = MEnvironment.DuringCallBackType.NO_CALLBACK;
			}
			try {
				final java.io.PrintStream out = documentOutputStream == null ? null : new PrintStream(documentOutputStream, false,
						MCharacterConverter.getServerEncoding());
				if (out != null) {

					// Logging of the request goes to the debug stream in the server encoding. It
					// is skipped entirely when no debug stream is given.
					out.println();
					out.println("*************************************************************");
					out.println("** Sending request to server (" + MJCalendarUtils.getCurrentDateTimeMillisAsISODateTimeMillis() + "):");

					final Map<String, List<String>> requestProperties = this.oc.getRequestProperties();
					if (requestProperties != null) {
						out.println("**");
						out.println("** Request HTTP headers:");
						for (final Map.Entry<String, List<String>> entry : requestProperties.entrySet())
							if (entry != null) {
								final String key = entry.getKey();
								final List<String> value = entry.getValue();
								if (entry != null)
									if (value != null && !value.isEmpty()) {
										out.print("**   " + key + " : ");
										boolean first = true;
										for (final String v : value)
											if (v != null) {
												if (!first)
													out.print(",");
												else
													first = false;
												out.print(v);
											}
										out.println();
									} else
										out.println("**   " + key + " : ''");
							}
						out.println("**");
					}

					out.println("*************************************************************");
					out.println(this.oc.getURL().toExternalForm());
				}

				// The body is written in the server encoding as name=value pairs joined by '&'.
				// Example: cmd, then op1 = "abc", gives "cmd=ping&op1=abc". The pairs appear in
				// the order the parameters were added.
				final MURLOutputStream out2 = new MURLOutputStream(new BufferedOutputStream(this.oc.getOutputStream()),
						MCharacterConverter.getServerEncoding());

				if (pp.length > 0) {
					final Parameter p0 = pp[0];
					out2.printRaw(p0.getName());
					out2.printRaw("=");
					if (out != null) {
						out.print("\t?" + p0.getName());
						out.print("=<");
					}
					p0.writeValue(out2, out);
					if (out != null) {
						out.println(">");
					}
					for (int i = 1; i < pp.length; ++i) {
						final Parameter pi = pp[i];
						out2.printRaw("&");
						out2.printRaw(pi.getName());
						out2.printRaw("=");
						if (out != null) {
							out.print("\t&" + pi.getName());
							out.print("=<");
						}
						pi.writeValue(out2, out);
						if (out != null)
							out.println(">");
					}
				}
				// Closing the request body must happen before getInputStream below. A
				// URLConnection cannot accept more output once its input has been read.
				out2.close();

				// Test hook that fails after the body has been sent but before any reply is read.
				if (this.programFailCall)
					throw new java.lang.NullPointerException(
							"Programmed null-pointer exception, used for testing, controlled from the debug window");

				// Retry unreachable or refusing hosts with exponential back-off,
				// unless the call must fail immediately.
				final int retryLimit = failImmediately ? 1 : 7;
				// Up to 7 attempts, or exactly 1 when failImmediately is set. Only
				// NoRouteToHostException and a ConnectException whose message contains "Connection
				// refused" count as transient; they sleep and try again. The longest possible
				// sleeps before attempts 2 to 7 are 500, 1500, 3500, 7500, 15500 and 31500 ms, so
				// up to 60 s in total. After the last attempt the stored SocketException is
				// thrown. The outer catch wraps it in MExternalError.
				for (int r = 1; r <= Math.max(1, retryLimit); r++) {

					// loop exit variables
					boolean lastTransientRetryException = false;
					boolean lastStatusCode500Exception = false;

					SocketException lastSocketException = null;

					try {

						if (environment.getNoRouteToHostServerCalls())
							throw new NoRouteToHostException("Simulated 'NoRouteToHost' exception");

						if (environment.getConnectionRefusedServerCalls())
							throw new ConnectException("Simulated 'Connection refused' exception");

						try {
							this.is = this.oc.getInputStream();
						} finally {
							if (out != null) {
								out.println();
								out.println("***************************************************************");
								out.println("** Receiving reply from server ("
										+ MJCalendarUtils.getCurrentDateTimeMillisAsISODateTimeMillis() + "):");

								final Map<String, List<String>> headerFields = this.oc.getHeaderFields();
								if (headerFields != null) {
									out.println("**");
									out.println("** Response HTTP headers:");
									for (final Map.Entry<String, List<String>> entry : headerFields.entrySet())
										if (entry != null) {
											final String key = entry.getKey() != null ? entry.getKey() : "Response line";
											final List<String> value = entry.getValue();
											if (entry != null)
												if (value != null && !value.isEmpty()) {
													out.print("**   " + key + " : ");
													boolean first = true;
													for (final String v : value)
														if (v != null) {
															if (!first)
																out.print(",");
															else
																first = false;
															out.print(v);
														}
													out.println();
												} else
													out.println("**   " + key + " : ''");
										}
									out.println("**");
								}

								out.println("***************************************************************");
							}
						}
						break;

					} catch (final NoRouteToHostException e) {
						// With failImmediately the flag stays false, so the exception is thrown at
						// once instead of retried.
						lastTransientRetryException = !failImmediately;
						lastSocketException = e;
					} catch (final ConnectException e) {
						// Only a refused connection is retried. Any other ConnectException is
						// remembered and thrown after this try block.
						if (e.getMessage() != null && e.getMessage().indexOf("Connection refused") != -1) {
							lastTransientRetryException = !failImmediately;
							lastSocketException = e;
						} else {
							lastSocketException = e;
						}
					} catch (final java.io.IOException e) {
						// An HTTP status of 300 or more is not an I/O failure here. The loop is
						// left and the status is handled after it. Every other IOException, and
						// any IOException on a non-HTTP connection, goes straight to the outer
						// catch.
						if (this.httpConnection != null)
							if (this.httpConnection.getResponseCode() >= 300)
								lastStatusCode500Exception = true;
							else
								throw e;
						else
							throw e;
					}

					if (lastTransientRetryException) {
						if (r < retryLimit) {
							try {
								// An interrupted sleep is swallowed, so the next attempt simply
								// starts early.
								final long backoffRetryAfterJitterDelay = exponentialBackoffSleep(500, r);
								Thread.sleep(backoffRetryAfterJitterDelay);
							} catch (final java.lang.InterruptedException e) {
								// ignore
							}
							continue; // retry!
						} else {
							throw lastSocketException;
						}
					} else {
						// Reached without a transient failure. Either the status code is handled
						// below, or the remembered non-retryable SocketException is thrown.
						if (lastStatusCode500Exception)
							break;
						throw lastSocketException;
					}
				}

				if (this.programDelayCall) {
					try {
						final long programmedDelayMillis = 3 * 1000;
						Thread.sleep(programmedDelayMillis);
					} catch (final java.lang.InterruptedException e) {}
				}

				// Records the web server's Server header, or null when the reply has none.
				if (this.httpConnection != null)
					environment.setWebServerInfo(this.httpConnection.getHeaderField("Server"));
				// Only HTTP connections are checked. Any status of 300 or more ends the call: a
				// RetryException tells callServer to open a new connection, and anything else
				// fails with MServerException.
				if (this.httpConnection != null)
					if (this.httpConnection.getResponseCode() >= 300)
						switch (this.httpConnection.getResponseCode()) {
							// A 503 is retried only when Retry-After gives a positive delay in
							// seconds, or a date still in the future. The sleep happens here, on
							// the calling thread, before RetryException is thrown. A header with
							// neither form, or with no header at all, fails.
							case 503: {
								// service unavailable: wait as told by a 'Retry-After' header and retry
								final String retryAfter = this.httpConnection.getHeaderField("Retry-After");
								if (retryAfter != null && retryAfter.length() > 0) {
									final Integer retryDelay = MHTTPUtils.parseHTTPDelay(retryAfter);
									// A delay of zero or less is not used as a delay. The same
									// header is then tried as an HTTP date.
									if (retryDelay != null && retryDelay.intValue() > 0) {
										try {
											Thread.sleep(retryDelay.intValue() * 1000);
											throw new RetryException();
										} catch (final InterruptedException e) {
											throw new MServerException(
													"The Web Server returned HTTP-response code (was originally a 503 with a 'Retry-After' delay header, but the delay was interrupted): "
															+ this.httpConnection.getResponseCode());
										}
									}
									// Example: a Retry-After date 30 s ahead sleeps about 30000 ms
									// and then retries. A date that is already past fails at once.
									final Calendar retryDate = MHTTPUtils.parseHTTPDate(retryAfter);
									if (retryDate != null) {
										final Calendar now = Calendar.getInstance();
										if (now != null && now.before(retryDate)) {
											final long nowInMillis = now.getTimeInMillis();
											final long retryInMillis = retryDate.getTimeInMillis();
											if (nowInMillis <= retryInMillis) {
												try {
													Thread.sleep(retryInMillis - nowInMillis);
													throw new RetryException();
												} catch (final InterruptedException e) {
													throw new MServerException(
															"The Web Server returned HTTP-response code (was originally a 503 with a 'Retry-After' date header, but the delay was interrupted): "
																	+ this.httpConnection.getResponseCode());
												}
											}
											break;
										}
										throw new MServerException(
												"The Web Server returned HTTP-response code (was originally a HTTP-response code 503 with a 'Retry-After' date header which specifies a date in the past): "
														+ this.httpConnection.getResponseCode());
									}
									throw new MServerException(
											"The Web Server returned HTTP-response code (was originally a HTTP-response code 503 with a 'Retry-After' header, but the 'Retry-After' header was neither a HTTP delay nor HTTP date specification): 500");
								}
								throw new MServerException(
										"The Web Server returned HTTP-response code (was originally a HTTP-response code 503 without a 'Retry-After' header): 500");
							}
							// Every other status of 300 or more fails at once, with the code in
							// the message.
							default:
								throw new MServerException("The Web Server returned HTTP-response code: "
										+ this.httpConnection.getResponseCode());
						}

				// The reply is unzipped only when the server declares gzip; the request asked for
				// it in openConnection. Non-HTTP connections, including the simulated failing one,
				// keep the raw stream unbuffered.
				if (this.httpConnection == null) {
					// drop-through
				} else if ("gzip".equals(this.httpConnection.getContentEncoding())) {
					this.is = new GZIPInputStream(new BufferedInputStream(this.is, 64 * 1024), 64 * 1024);
				} else {
					this.is = new BufferedInputStream(this.is, 64 * 1024);
				}
			} catch (final java.io.IOException e) {
				throw new MExternalError(e);
			} finally {
				if (callbackAnswer) {
					environment.setDuringCallback(old);
				}
			}
		}

		@Override
		protected InputStream getInputStream() {
			return this.is;
		}

		@Override
		protected int getContentLength() {
			return this.oc.getContentLength();
		}

		/**
		 * Matches a Keep-Alive value such as "timeout=5, max=100". The timeout must come first,
		 * and spaces are allowed only around the comma.
		 */
		final Pattern keepAlivePattern = Pattern
				.compile("timeout\\=([0-9]+)[ ]*\\,[ ]*max\\=([0-9]+)");

		@Override
		public void disconnectIf() {
			if (this.httpConnection != null) {
				final String keepAlive = this.httpConnection.getHeaderField("Keep-Alive");
				if (keepAlive != null) {
					final String trimmedKeepAlive = keepAlive.trim();
					if (trimmedKeepAlive != null && trimmedKeepAlive.length() > 0) {
						final Matcher matcher = keepAlivePattern.matcher(trimmedKeepAlive);
						// Disconnects when the server will accept at most 2 more requests.
						// Example: "timeout=5, max=2" disconnects, while "timeout=5, max=3" keeps
						// the connection. An unmatched or absent header never disconnects.
						if (matcher.matches()
								&& Integer.valueOf(matcher.group(2)).intValue() <= 2) {
							this.httpConnection.disconnect();
						}
					}
				}
			}
		}
	}

	/**
	 * A named server-call parameter. Secret parameters are masked in debug
	 * output.
	 */
	private static abstract class Parameter {
		Parameter(final String name, final boolean secret) {
			this.name = name;
			this.secret = secret;
		}

		public boolean isSecret() {
			return this.secret;
		}

		public abstract boolean isEmpty();

		public final String getName() {
			return this.name;
		}

		public abstract void writeValue(MURLOutputStream os, java.io.PrintStream out) throws java.io.IOException;

		private final String name;
		protected final boolean secret;
	}

	private static final class StringParameter extends Parameter {
		public StringParameter(final String name, final String value, final boolean secret) {
			super(name, secret);
			this.value = value;
		}

		public StringParameter(final String name, final String value) {
			this(name, value, false);
		}

		public String getValue() {
			return this.value;
		}

		@Override
		public void writeValue(final MURLOutputStream os, final java.io.PrintStream out) throws java.io.IOException {
			os.print(this.value);
			// Secret values appear in debug output as '#' repeated for the value's length.
			if (out != null)
				if (this.secret)
					MIOUtils.repeatWrite('#', this.value.length(), out);
				else
					out.print(this.value);
		}

		@Override
		public boolean isEmpty() {
			return StringUtils.isEmpty(this.value);
		}

		private final String value;
	}

	/**
	 * Call with a byte array.
	 * 
	 */
	private static final class ByteArrayParameter extends Parameter {
		@Override
		public boolean isEmpty() {
			return this.value.length == 0;
		}

		public ByteArrayParameter(final String name, final byte[] value, final boolean secret) {
			super(name, secret);
			this.value = value;
		}

		@Override
		public void writeValue(final MURLOutputStream os, final java.io.PrintStream out) throws java.io.IOException {
			// The debug echo, masked when secret, is written before the bytes go into the request.
			if (out != null)
				if (this.secret)
					MIOUtils.repeatWrite('#', this.value.length, out);
				else
					debugWrite(this.value, out);
			os.write(this.value);
		}

		final byte[] value;
	}

	/**
	 * Call with an input stream.
	 * 
	 */
	private static final class InputStreamParameter extends Parameter {
		@Override
		public boolean isEmpty() {
			return false;
		}

		public InputStreamParameter(final String name, final InputStream value, final boolean secret) {
			super(name, secret);
			this.value = value;
		}

		public InputStreamParameter(final String name, final InputStream value) {
			this(name, value, false);
		}

		@Override
		public void writeValue(final MURLOutputStream os, final java.io.PrintStream out) throws java.io.IOException {
			// The stream is read to its end here, so its bytes can be sent only once. The debug
			// output shows only the byte count.
			if (out != null)
				out.print("<<stream " + MIOUtils.fillCount(this.value, os) + " bytes>>");
			else
				MIOUtils.fill(this.value, os);
		}

		private final InputStream value;
	}

	/**
	 * Represent a list of server-call parameters
	 * 
	 */
	private static class Parameters {
		private final ArrayList<Parameter> pars;

		public Parameters() {
			super();
			this.pars = new ArrayList<>();
		}

		public int getLength() {
			return this.pars.size();
		}

		public List<Parameter> getParams() {
			return Collections.unmodifiableList(this.pars);
		}

		public Parameter getParam(final int i) {
			return this.pars.get(i);
		}

		private void removeParam(final String name) {
			for (int i = 0; i < this.pars.size(); ++i)
				if (this.pars.get(i).getName().equalsIgnoreCase(name))
					this.pars.remove(i);
		}

		/**
		 * A null or empty value leaves the list unchanged. Otherwise the first parameter with this
		 * name, compared ignoring case, is replaced in place, and later ones are removed. When
		 * there is none, the new one goes to the front.
		 */
		public void insertParam(final String name, final String value) {
			if (StringUtils.isNotEmpty(value)) {
				Integer firstOne = null;
				for (int i = 0; i < this.pars.size(); ++i)
					if (this.pars.get(i).getName().equalsIgnoreCase(name) && firstOne == null) {
						firstOne = i;
						break;
					}
				if (firstOne != null) {
					this.pars.set(firstOne, new StringParameter(name, value));

					// remove any later parameters with the same name
					boolean removed = false;
					// After a removal the index stays put, so the element that moved into place is
					// checked too. Example: [user=a, cmd=x, USER=b] with user=c gives [user=c,
					// cmd=x].
					for (int i = firstOne + 1; i < this.pars.size(); i = removed ? i : i + 1)
						if (this.pars.get(i).getName().equalsIgnoreCase(name)) {
							this.pars.remove(i);
							removed = true;
						} else
							removed = false;
				} else
					this.pars.add(0, new StringParameter(name, value));
			}
		}

		public void addParam(final Parameter p) {
			this.pars.add(p);
		}

		/**
		 * String values that are null or empty are dropped, so the op is not sent at all. Byte
		 * arrays, streams, numbers, booleans and chars are always added.
		 */
		public void addParam(final String name, final String value) {
			if (StringUtils.isNotEmpty(value)) {
				this.pars.add(new StringParameter(name, value));
			}
		}

		public void addParam(final String name, final String value, final boolean secret) {
			if (StringUtils.isNotEmpty(value)) {
				this.pars.add(new StringParameter(name, value, secret));
			}
		}

		public void addParam(final String name, final byte[] value) {
			this.pars.add(new ByteArrayParameter(name, value, false));
		}

		public void addParam(final String name, final InputStream value) {
			this.pars.add(new InputStreamParameter(name, value));
		}

		public void addParam(final String name, final long value) {
			this.pars.add(new StringParameter(name, Long.toString(value)));
		}

		public void addParam(final String name, final boolean value) {
			this.pars.add(new StringParameter(name, value ? "true" : "false"));
		}

		public void addParam(final String name, final char value) {
			this.pars.add(new StringParameter(name, "" + value));
		}
	}

	static void debugWrite(final byte[] b, final OutputStream out) {
		debugWrite(b, 0, b.length, out);
	}

	static void debugWrite(final byte[] b, final int off, final int len, final OutputStream out) {
		try {
			out.write(b, off, len);
			out.flush();
		} catch (final java.io.IOException e) {
			System.err.println("Error writing debug output:");
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Unbounded cached pool: each open reply stream can hold a thread until it is fully copied.
	 */
	private static ExecutorService debugStreamThreads = Executors
			.newCachedThreadPool(
					new ThreadFactory() {

						private Object debugStreamTreadNoLock = new Object();
						private BigInteger debugStreamTreadNo = BigInteger.ZERO;

						@Override
						public Thread newThread(final Runnable r) {
							synchronized (this.debugStreamTreadNoLock) {
								// Numbers threads from 1 upward under a lock, because several
								// threads may create copier threads at once. BigInteger keeps the
								// count from overflowing.
								this.debugStreamTreadNo = this.debugStreamTreadNo.add(BigInteger.ONE);
								return new Thread(r, "Debug stream thread - " + this.debugStreamTreadNo.toString());
							}
						}
					});

	/**
	 * Size of read buffer.
	 */
	private static final int READ_BUFFER_SIZE = 64 * 1024;

	/** Size of piped IO buffer is a multiple of read buffer size */
	private static final int PIPE_BUFFER_MULTIPLE = 3;

	public static final String ZALRALIX_REQUEST = "Zalralix-Request";

	/**
	 * A piped input stream which rethrows an IOException reported by the writing
	 * side once all buffered data has been read.
	 */
	private static class MPipedInputStreamWithExceptions extends PipedInputStream {
		public MPipedInputStreamWithExceptions(final PipedOutputStream src) throws java.io.IOException {
			super(src);
			// Replaces PipedInputStream's small default buffer with 3 * 64 KiB = 196608 bytes. The
			// copying thread can then run that far ahead of the reader before it blocks.
			this.buffer = new byte[READ_BUFFER_SIZE * PIPE_BUFFER_MULTIPLE];
		}

		public void setIOExceptionFromSrc(final IOException sex) {
			synchronized (this.ioExceptionFromSrcLock) {
				this.ioExceptionFromSrc = sex;
			}
		}

		private void checkIOExceptionFromSrc() throws IOException {
			// A stored exception from the writing side is raised only when available() reports 0.
			// It is thrown once and then cleared, so a later read goes on to the normal pipe
			// behaviour.
			if (available() == 0)
				synchronized (this.ioExceptionFromSrcLock) {
					if (this.ioExceptionFromSrc != null)
						try {
							throw this.ioExceptionFromSrc;
						} finally {
							this.ioExceptionFromSrc = null;
						}

				}
		}

		@Override
		public synchronized int read() throws IOException {
			checkIOExceptionFromSrc();
			final int read = super.read();
			checkIOExceptionFromSrc();
			return read;
		}

		@Override
		public synchronized int read(final byte[] b, final int off, final int len) throws IOException {
			checkIOExceptionFromSrc();
			final int read = super.read(b, off, len);
			checkIOExceptionFromSrc();
			return read;
		}

		@Override
		public int read(final byte[] b) throws IOException {
			checkIOExceptionFromSrc();
			final int read = super.read(b);
			checkIOExceptionFromSrc();
			return read;
		}

		private IOException ioExceptionFromSrc;
		private final Object ioExceptionFromSrcLock = new Object();
	};

	/*
	 * Provide an input stream delivering the data of the given stream, copied on
	 * a separate thread and echoed to the debug stream. The connection is
	 * disconnected if needed when the copying ends.
	 */
	private static InputStream makeDebugStream(final InputStream in, final OutputStream debugStream, //
			final MEnvironment theEnv, //
			final MConnection httpConnection) throws java.io.IOException {

		final PipedOutputStream srcOut = new PipedOutputStream();
		final MPipedInputStreamWithExceptions retStream = new MPipedInputStreamWithExceptions(srcOut);

		// The reply is copied on a pool thread into a pipe. The caller reads from the pipe while
		// the same bytes are echoed to the debug stream.
		debugStreamThreads.execute(new Runnable() {

			@Override
			public void run() {
				java.io.IOException theInterceptedException = null;
				byte[] b = new byte[READ_BUFFER_SIZE];
				try {
					int read = 0;
					try {
						/** Simulate SocketException when reading from connection only */
						read = in.read(b);
						// The simulated exception fires after the first chunk has been read. That
						// chunk is then not passed on, so the reader gets no data and then the
						// exception.
						if (theEnv.getSocketExceptionServerCalls()) {
							throw new SocketException("Simulated 'Socket' exception");
						}
					} catch (final java.io.IOException e) {
						/** Keep exception for later rethrow after data has been processed */
						retStream.setIOExceptionFromSrc(e);
						theInterceptedException = e;
					}
					// Copying stops at end of input, or at the first read error, which the reader
					// gets through the pipe. Each chunk goes to the debug stream before the pipe.
					while (read > 0 && theInterceptedException == null) {
						// write to whatever stream needs writing to
						if (debugStream != null) {
							debugWrite(b, 0, read, debugStream);
						}
						srcOut.write(b, 0, read);
						b = new byte[READ_BUFFER_SIZE];

						try {
							read = in.read(b);
						} catch (final java.io.IOException sex) {
							/** Keep exception for later rethrow after data has been processed */
							if (theInterceptedException == null) {
								retStream.setIOExceptionFromSrc(sex);
								theInterceptedException = sex;
							}
						}
					}

					// pipe needs to be flushed and closed when done:
					srcOut.flush();
					// Closing the pipe gives the reader end-of-stream, or the stored exception
					// once the pipe is empty. Without the close the reader would block for more
					// data.
					srcOut.close();
				} catch (final java.io.IOException ioex) {
					// Writing into the pipe failed, for example because the reader closed it. The
					// rest of the reply is still read to its end, echoed only to the debug stream,
					// and its errors are ignored.
					try {
						b = new byte[READ_BUFFER_SIZE];
						int read = in.read(b);
						while (read > 0) {
							if (debugStream != null) {
								debugWrite(b, 0, read, debugStream);
							}
							b = new byte[READ_BUFFER_SIZE];
							read = in.read(b);
						}
					} catch (final java.io.IOException x) {
						// ignore
					}
				} finally {
					// Runs however copying ended. The connection is dropped only when its
					// Keep-Alive header allows no more than 2 further requests.
					httpConnection.disconnectIf();
				}
			}
		});
		return retStream;
	}

	static InputStream makeInputStream(final InputStream in, final OutputStream debugStream, //
			final MEnvironment theEnv, final MConnection conn) throws java.io.IOException {

		return makeDebugStream(in, debugStream, theEnv, conn);
	}

	/**
	 * Make a request URL from a given URL path.
	 * 
	 * @param path
	 *          A URL path.
	 * 
	 * @return A full URL.
	 */
	private static URL makeRequest(final MEnvironment environment, final String path) {
		try {
			// Port -1 makes the URL use the protocol's default port.
			return new URL(environment.getServerProtocol(),
					environment.getHost(),
					environment.isServerPortDefined() ? environment.getServerPort() : -1,
					path);
		} catch (final MalformedURLException e) {
			throw new MInternalError(e);
		}
	}

	private static OutputStream createFullDebugOrShortDebugStream(final MEnvironment environment, final boolean fullDebugLog) {
		// Never null: without full debug logging the short server-call debug stream is used. Every
		// call is therefore logged somewhere.
		return fullDebugLog ? new MASCIIOutputStream(environment.getDebugStream()) : new MASCIIOutputStream(MDebugUtils.ServerCallDebugOutputStream);
	}

	/**
	 * Description of a specific call to the server. The call itself does not
	 * take place until the {@link #call()} method is called.
	 */
	private final class MRemoteCall extends Parameters {
		private final MEnvironment env;
		private final java.net.URL url;
		private final boolean retryIfNotLoggedOn;
		private final OutputStream debugStream;

		/**
		 * Get URL with all parameters added.
		 * 
		 * @return The URL.
		 * @throws MalformedURLException
		 */
		public java.net.URL getCompleteUrl() throws MalformedURLException {
			// Adds the reconnect parameters to this call itself, not to a copy. A later call()
			// sends them too.
			addReconnectParameters();
			String s = this.url.toExternalForm();
			for (int i = 0; i < getLength(); i++) {
				if (i == 0) {
					s += "?";
				} else {
					s += "&";
				}

				final Parameter param = getParam(i);
				// Only string parameters are appended. Their values are normalized and URL-encoded
				// in the server encoding.
				if (param instanceof StringParameter) {
					final StringParameter stringParam = (StringParameter) param;
					try {
						s += param.getName() + "="
								+ URLEncoder.encode(MStringUtil.normalize(stringParam.getValue()), MCharacterConverter.getServerEncoding());
					} catch (final UnsupportedEncodingException e) {
						// Should never happen
						throw new MInternalError("Unable to encode value for: " + param.getName(), e);
					}
				}
			}
			return new URL(s);
		}

		public MRemoteCall(final MEnvironment env, final java.net.URL url, final OutputStream os) {
			this.env = env;
			this.url = url;
			this.debugStream = os;
			this.retryIfNotLoggedOn = true;
		}

		public MRemoteCall(final MEnvironment environment, final URL url) {
			this(environment, url, null);
		}

		/**
		 * Create a copy of <code>call</code> with a new
		 * <code>retryIfNotLoggedOn</code> setting.
		 * 
		 * @param env
		 * @param call
		 * @param retryIfNotLoggedOn
		 */
		@SuppressWarnings("hiding")
		private MRemoteCall(final MEnvironment env, final MRemoteCall call, final boolean retryIfNotLoggedOn) {
			this.env = env;
			this.url = call.url;
			this.retryIfNotLoggedOn = retryIfNotLoggedOn;
			this.debugStream = call.debugStream;
			for (int i = 0; i < call.getLength(); i++) {
				this.addParam(call.getParam(i));
			}
		}

		/**
		 * Add parameters for reconnecting.
		 */
		private void addReconnectParameters() {
			// Reconnect parameters are added only while logged in. insertParam puts each new one
			// first, so the list starts user, clientTicket, clientId.
			if (callbackAppCall != null) {
				final MLoginData loginData = callbackAppCall.getLoginData();
				if (loginData != null && loginData.loggedIn) {
					insertParam("clientId", loginData.clientId);
					insertParam("clientTicket", loginData.getClientTicket());
					insertParam("user", loginData.userName);
				}
			}
		}

		/**
		 * A call routine is about to be called.
		 */
		private void callServerStart() {
			if (callbackAppCall != null) {
				callbackAppCall.stopPinger();
			}
		}

		/**
		 * A call routine has completed successfully.
		 * 
		 */
		private void callServerEnd() {
			if (callbackAppCall != null) {
				callbackAppCall.startNewPingPeriod();
			}
		}

		private boolean hasLoggedOff() {
			// With no callback object or no login data, the session is not treated as logged off.
			if (callbackAppCall == null || callbackAppCall.getLoginData() == null) {
				return false;
			} else {
				return callbackAppCall.getLoginData().isLoggedOff();
			}
		}

		/**
		 * Perform the call.
		 * 
		 * @return An input stream to read the response from the server.
		 * 
		 * @throws NotLoggedInException
		 * @throws MExternalError
		 */
		public InputStream call() throws NotLoggedInException, MExternalError {

			return callServer(false, false);
		}

		public InputStream call(final boolean callback, final boolean failImmediately) throws NotLoggedInException, MExternalError {

			return callServer(callback, failImmediately);
		}

		@SuppressWarnings("serial")
		private class MServerErrorException extends java.io.IOException {
			public MServerErrorException(final String msg) {
				super(msg);
				this.msg = msg;
			}

			public MServerErrorException() {
				this("Server Error : Execution of command failed");
			}

			private final String msg;

			@Override
			public String getMessage() {
				return this.msg;
			}

			@Override
			public String getLocalizedMessage() {
				return this.msg;
			}

			@Override
			public String toString() {
				return this.msg;
			}
		}

		/**
		 * Order: set the Zalralix-Request header, stop the pinger, and reject a logged-off
		 * session. Then add the reconnect parameters and send, repeating with a fresh connection
		 * on RetryException. Then peek at the reply headers. The header is restored in finally on
		 * every path. A new ping period starts only on success.
		 */
		private InputStream callServer(final boolean callback, final boolean failImmediately)
				throws NotLoggedInException, MExternalError {

			final SetRequestProperty zalralixRequestProperty = ensureZalralixRequestProperty();
			try {
				callServerStart();

				if (hasLoggedOff())
					throw new NotLoggedInException("The session has timed out. You must log on again");

				// A callback answer is sent without the clientId, clientTicket and user
				// parameters.
				if (!callback)
					addReconnectParameters();

				MConnection conn;
				// Each RetryException gets a new connection; there is no upper bound on the number
				// of rounds. Any other failure leaves the loop with its exception.
				for (;;) {

					conn = openConnection(url, requestProperties, env.getFailServerCalls(),
							env.getOverloadServerCalls(), env.getProgramFailServerCalls(), env.getProgramDelayServerCalls());

					try {
						conn.call(env, callback, failImmediately, this, this.debugStream);
						break;
					} catch (final RetryException e) {
						/* retry with a new connection */
					}
				}

				InputStream is = conn.getInputStream();

				if (!is.markSupported()) {
					is = new BufferedInputStream(is);
				}
				final boolean isWsAnalyzer = MThisPlatform.getThisPlatform().isWorkspaceAnalyzer();
				// The header checks below must read at most 100 bytes, or 200 for the workspace
				// analyzer. Reading further would invalidate the mark, and reset() below would
				// fail.
				is.mark(isWsAnalyzer ? 200 : 100);

				final MServerInputStream il = new MServerInputStream(is);
				// A server error header prints the rest of the reply to System.err. It then fails
				// with MServerErrorException, which the catch below wraps in MExternalError.
				if (il.hasServerErrorHeader()) {
					System.err.println(il.readRest());
					is.close();
					throw new MServerErrorException();
				} else if (this.retryIfNotLoggedOn) {
					boolean hasReconnectError = false;
					boolean hasNotLoggedInError = false;
					boolean hasCannotPerformWsAnalyzerLogin = false;
					// A failure while peeking at the reconnect headers is treated as "no such
					// header".
					try {
						hasReconnectError = il.hasReconnectErrorHeader();
						if (isWsAnalyzer) {
							hasNotLoggedInError = il.hasNotLoggedInErrorHeader();
							hasCannotPerformWsAnalyzerLogin = il.hasCannotPerformAnalyzerLogin();
						}
					} catch (final java.io.IOException e) {
						// ignore
					}

					// On a reconnect or not-logged-in reply: mark the session logged off and log
					// in again. Then resend the same parameters once. The copy has
					// retryIfNotLoggedOn false, so a second such reply is not retried again.
					if (hasReconnectError || hasNotLoggedInError || hasCannotPerformWsAnalyzerLogin) {
						is.close();

						if (isWsAnalyzer) {
							if (callbackAppCall != null) {
								try {
									callbackAppCall.setLoggedOff();
									callbackAppCall.reloginCRAnalyzer();
								} catch (MLoginData.LoginFailedException e) {
									throw new MExternalError(e);
								}
								// The copy already holds the old clientId, clientTicket and user.
								// insertParam replaces them with the new login's values when the
								// copy is sent.
								return new MRemoteCall(env, this, false).call();
							} else {
								throw new NotLoggedInException("Not logged in to Java Analyzer", true);
							}
						}

						if (callbackAppCall == null) {
							throw new NotLoggedInException("The session has timed out. You must log on again");
						}
						try {
							callbackAppCall.setLoggedOff();
							callbackAppCall.reloginCR();
						} catch (MLoginData.LoginFailedException e) {
							throw new MExternalError(e);
						}
						return new MRemoteCall(env, this, false).call();
					}
				}
				// Rewinds to the mark, so the caller reads the reply from its first byte, headers
				// included.
				is.reset();

				callServerEnd();
				return makeInputStream(is, this.debugStream, env, conn);
			} catch (final java.io.IOException e) {
				throw new MExternalError(e);
			} finally {
				if (zalralixRequestProperty != null) {
					zalralixRequestProperty.restore();
				}
			}
		}

		/**
		 * Ensure the Zalralix-Request request property is set, describing the
		 * command and its op parameters.
		 */
		private SetRequestProperty ensureZalralixRequestProperty() {
			// An existing Zalralix-Request property is kept as it is, and no new value is built.
			if (requestProperties.containsKey(ZALRALIX_REQUEST)) {
				return null;
			}
			Map<String, String> opMap = new LinkedHashMap<String, String>();
			String cmd = null;
			for (Parameter parameter : getParams()) {
				String name = parameter.getName();
				if (name.equals(CMD)) {
					cmd = getParameterValue(parameter);
				}
				// Any parameter whose name starts with "op" is included, not just op1 to op4.
				if (name.startsWith("op")) {
					String value = getParameterValue(parameter);
					opMap.put(name, value);
				}
			}
			if (cmd == null) {
				String path = url.getPath();
				String[] parts = path.split("/");
				// Without a cmd parameter the name comes from the last path segment, with any
				// ".mml" removed. Example: a path ending in "/connect.mml" gives "connect".
				cmd = parts[(parts.length - 1)];
				if (cmd.endsWith(".mml")) {
					cmd = cmd.substring(0, (cmd.length() - 4));
				}
			}

			// Example: cmd "login" with op1 "abc" and a secret op2 gives
			// "MServerCall.login;op1=abc;op2=<secret>". The op parameters keep their order.
			StringBuilder requestPropertySb = new StringBuilder("MServerCall.");
			requestPropertySb.append(cmd);
			for (Map.Entry<String, String> opEntry : opMap.entrySet()) {
				requestPropertySb.append(';').append(opEntry.getKey()).append('=').append(opEntry.getValue());
			}
			return setRequestProperty(ZALRALIX_REQUEST, requestPropertySb.toString());
		}

		/**
		 * Reduce a parameter to a short value description, hiding secret values.
		 */
		private String getParameterValue(Parameter parameter) {
			if (parameter.isEmpty()) {
				return "";
			} else if (parameter.isSecret()) {
				return "<secret>";
			} else if (parameter instanceof StringParameter) {
				String detailStr = ((StringParameter) parameter).getValue();
				// A value is cut at its first newline or after 100 characters, whichever comes
				// first, then trimmed and followed by "...". Example: a 250-character single-line
				// value keeps its first 100 characters.
				final int nlp = detailStr.indexOf('\n');
				if (nlp >= 0 || detailStr.length() > 100) {
					detailStr = (detailStr.substring(0, nlp < 0 ? 100 : Math.min(nlp, 100))).trim() + "...";
				}
				return detailStr;
			} else {
				return parameter.getClass().getSimpleName();
			}
		}

	}

	/**
	 * A restorable entry for setting request properties (see
	 * {@link java.net.URLConnection#setRequestProperty}).
	 */
	public final class SetRequestProperty {
		private final String key;
		private final String oldValue;

		public SetRequestProperty(final String key, final String value) {
			this.key = key;
			// set new value, remembering the old one
			this.oldValue = set(value);
		}

		/**
		 * Call once, typically in finally, to undo the matching setRequestProperty on following
		 * connections.
		 */
		public void restore() {
			set(this.oldValue);
		}

		private synchronized String set(final String value) {
			// A null value removes the key. The previous value, or null, is returned so restore()
			// can put it back or remove it again.
			synchronized (requestProperties) {
				final String oldV = value != null ? requestProperties.put(this.key, value) : requestProperties.remove(this.key);
				return oldV;
			}
		}
	}

	/**
	 * Set a request property used for all following connections.
	 * 
	 * @param key
	 *          Property key.
	 * @param value
	 *          Property value.
	 * @return Restore entry with restore method.
	 */
	public SetRequestProperty setRequestProperty(final String key, final String value) {
		return new SetRequestProperty(key, value);
	}

	public Map<String, String> getRequestProperties() {
		return this.requestProperties;
	}

	/**
	 * Make a remote call.
	 * 
	 * @param env
	 * @param url
	 * @return A remote call.
	 */
	public MRemoteCall makeRemoteCall(final MEnvironment env, final URL url, final boolean fullDebugLog) {
		return new MRemoteCall(env, url, createFullDebugOrShortDebugStream(env, fullDebugLog));
	}

	/**
	 * Make a remote call.
	 * 
	 * @param env
	 * @param request
	 *          Request string.
	 * @return A remote call.
	 */
	public MRemoteCall makeRemoteCall(final MEnvironment env, final String request, final boolean fullDebugLog) {
		return makeRemoteCall(env, makeRequest(env, request), fullDebugLog);
	}

	MCallBackAppCall callbackAppCall = null;

	public void setCallBackAppCall(final MCallBackAppCall cbac) {
		this.callbackAppCall = cbac;
	}

	/**
	 * Get version information from the server.
	 * 
	 * @return An input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callGetVersionInfo(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog)
			throws NotLoggedInException, MExternalError {
		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				return makeRemoteCall(env, env.getMMLVersion(), fullDebugLog).call();
			}
		}, setup);
	}

	/**
	 * Get zalralix.ini file from server.
	 */
	public InputStream callGetZalralixIni(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog)
			throws NotLoggedInException, MExternalError {
		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				return makeRemoteCall(env, env.getMMLZalralixIni(), fullDebugLog).call();
			}
		}, setup);
	}

	/**
	 * Make the URL for getting a PDF document.
	 * 
	 * @param label
	 * @return The full URL.
	 * @throws MalformedURLException
	 */
	public java.net.URL makePrintURL(final MEnvironment env, final String label) throws MalformedURLException {

		final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommandDoc1Arg(), false);

		mrc.addParam(CMD, "getpdf");
		mrc.addParam(MIMETYPE, PDF_MIME_TYPE);
		mrc.addParam(OP1, label);
		return mrc.getCompleteUrl();
	}

	private static final String GETPDF_CMD = "getpdf";
	private static final String PDF_MIME_TYPE = "application/pdf";
	private static final String PDF_FILE_EXTENSION = ".pdf";

	/**
	 * Case-sensitive: "a.pdf" is kept as it is, but "A.PDF" becomes "A.PDF.pdf".
	 */
	private static String addPDFToFileFileNameIfNeeded(final String aname) {
		if (aname.endsWith(PDF_FILE_EXTENSION))
			return aname;
		else
			return aname + PDF_FILE_EXTENSION;
	}

	/**
	 * Make the URL for getting a PDF document with a file name.
	 * 
	 * @param referenceId
	 * @param label
	 * @return The full URL.
	 * @throws MalformedURLException
	 */
	public java.net.URL makePrintURL(final MEnvironment env, final String referenceId, final String label) throws MalformedURLException {
		final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGetPrintDoc3Arg(), false);

		mrc.addParam(CMD, GETPDF_CMD);
		mrc.addParam(MIMETYPE, PDF_MIME_TYPE);

		mrc.addParam(OP1, referenceId);
		// The label, with ".pdf" added if needed, is sent both as op2 and as op3.
		mrc.addParam(OP2, addPDFToFileFileNameIfNeeded(label));
		mrc.addParam(OP3, addPDFToFileFileNameIfNeeded(label));

		return mrc.getCompleteUrl();
	}

	private static String argNoToOP(final int i) {
		switch (i) {
			case 1:
				return OP1;
			case 2:
				return OP2;
			case 3:
				return OP3;
			case 4:
				return OP4;
			default:
				throw new MInternalError("Unexpected argument number: " + i);
		}
	}

	/**
	 * Make the URL for a document.
	 * 
	 * @param referenceId
	 * @param mimeType
	 * @param label
	 * @return The full URL.
	 * @throws MalformedURLException
	 */
	public java.net.URL makeDocURL(final MEnvironment env, final String referenceId, final String mimeType, final String label,
			final boolean useContentDisposition,
			final boolean inline,
			final boolean useContentDescription) throws MalformedURLException {
		// op1 is always the reference id. Content-Disposition takes the next op if used, then
		// Content-Description. Example: both give op2 and op3 with the 3-argument command. Only
		// the description gives op2.
		int noOfArguments = 1;
		final String containsContentDispositionOP;
		if (useContentDisposition) {
			containsContentDispositionOP = argNoToOP(++noOfArguments);
		} else
			containsContentDispositionOP = null;
		final String containsContentDescriptionOP;
		if (useContentDescription) {
			containsContentDescriptionOP = argNoToOP(++noOfArguments);
		} else
			containsContentDescriptionOP = null;
		final String mmlCommand;
		switch (noOfArguments) {
			case 1:
				mmlCommand = env.getMMLGeneralCommandDoc1Arg();
				break;
			case 2:
				if (useContentDisposition)
					mmlCommand = env.getMMLGeneralCommandDoc2ArgCDis();
				else if (useContentDescription)
					mmlCommand = env.getMMLGeneralCommandDoc2ArgCDes();
				else
					throw new MInternalError("Unexpected combination of Content-Disposition & Content-Description");
				break;
			case 3:
				mmlCommand = env.getMMLGeneralCommandDoc3Arg();
				break;
			default:
				throw new MInternalError("Unexpected number of arguments: " + noOfArguments);
		}
		final MRemoteCall mrc = makeRemoteCall(env, mmlCommand, false);

		mrc.addParam(CMD, "gettmpdoc");
		mrc.addParam(MIMETYPE, mimeType);
		mrc.addParam(OP1, referenceId);
		// Example: label "a.txt" shown inline gives "inline; filename=a.txt". The label is not
		// quoted.
		if (useContentDisposition)
			mrc.addParam(containsContentDispositionOP, (inline ? "inline" : "attachment") + "; filename=" + label);
		if (useContentDescription)
			mrc.addParam(containsContentDescriptionOP, label);
		return mrc.getCompleteUrl();
	}

	public java.net.URL makeGetBinFileUrl(final MEnvironment env, final String referenceId, final String label,
			final boolean useContentDisposition,
			final boolean inline,
			final boolean useContentDescription) throws MalformedURLException {
		final String MIMETYPE_BINARY = "application/octet-stream";
		return makeDocURL(env, referenceId, MIMETYPE_BINARY, label, useContentDisposition, inline, useContentDescription);
	}

	/**
	 * Perform single login.
	 * 
	 * @param setup
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callSingleLogin(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog)
			throws NotLoggedInException, MExternalError {
		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand0Arg(), fullDebugLog);
				mrc.addParam(CMD, "singlelogin0");
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Call single login part 1.
	 * 
	 * @param setup
	 * @param method
	 * @param ticket
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callSingleLogin1(final MEnvironment env, final MWaitForSetup setup, final int method, final String ticket,
			final boolean fullDebugLog)
					throws NotLoggedInException,
					MExternalError {
		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand2Arg(), fullDebugLog);
				mrc.addParam(CMD, "singlelogin1");
				mrc.addParam(OP1, method);
				mrc.addParam(OP2, ticket);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Log in with a password, or reconnect with a user id and ticket if no
	 * password is given.
	 * 
	 * @param setup
	 * @param userName
	 * @param password
	 * @param userId
	 * @param userTicket
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callReconnectLogin(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final String userName,
			final String password,
			final String userId,
			final String userTicket) throws NotLoggedInException, MExternalError {
		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc;
				if (password != null) {
					mrc = makeRemoteCall(env, env.getMMLGeneralCommand2Arg(), fullDebugLog);
					mrc.addParam(CMD, "login");
					mrc.addParam(OP1, userName);
					mrc.addParam(OP2, password, true);
				} else {
					mrc = makeRemoteCall(env, env.getMMLGeneralCommand3Arg(), fullDebugLog);
					mrc.addParam(CMD, "reconnectlogin");
					mrc.addParam(OP1, userName);
					mrc.addParam(OP2, userId);
					mrc.addParam(OP3, userTicket);
				}
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Login to CR Workflow Analyzer
	 * 
	 * @param setup
	 * @param userName
	 * @param userCertificate
	 * @param userToken
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callCRAnalyzerLogin(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final String userName,
			final byte[] userCertificate,
			final byte[] userToken) throws NotLoggedInException, MExternalError {
		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				// Use a command call matching the number of arguments
				final int noOfArguments = userToken != null ? 3 : (userCertificate != null ? 2 : 1);
				final String mmlCommand;
				// The argument count is the number of the last op sent: the token goes in op3, the
				// certificate in op2. The values 1 to 3 are the only possible ones.
				switch (noOfArguments) {
					case 1:
						mmlCommand = env.getMMLGeneralCommand1Arg();
						break;
					case 2:
						mmlCommand = env.getMMLGeneralCommand2Arg();
						break;
					case 3:
						mmlCommand = env.getMMLGeneralCommand3Arg();
						break;
					default:
						throw new MInternalError("Unexpected number of arguments for 'callCRAnalyzerLogin', noOfArguments = " + noOfArguments);
				}
				final MRemoteCall mrc = makeRemoteCall(env, mmlCommand, fullDebugLog);
				mrc.addParam(CMD, "logincranalyzer");
				mrc.addParam(OP1, userName);
				if (userCertificate != null) {
					mrc.addParam(OP2, MByteUtil.bytesToASCIIString(userCertificate));
				}
				if (userToken != null) {
					mrc.addParam(OP3, MByteUtil.bytesToASCIIString(userToken));
				}
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Send a callback answer.
	 * 
	 * @param env
	 * @param setup
	 * @param data
	 * @param httpInput
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callCallbackReply(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String ignoredInArg0,
			final byte[] data, final String httpInput) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {

				final String mmlCommand = env.getMMLGeneralCommand2Arg();
				final MRemoteCall mrc = makeRemoteCall(env, mmlCommand, fullDebugLog);
				mrc.addParam(CMD, "callbackanswer");
				mrc.addParam(OP1, data);
				mrc.addParam(OP2, httpInput);
				// Sent as a callback answer: no reconnect parameters, and the callback state is
				// raised during the call. An empty or null httpInput leaves out op2.
				return mrc.call(true, false);
			}
		}, setup);
	}

	/**
	 * Get global analyzer client data.
	 * 
	 * @param env
	 * @param setup
	 * @param userName
	 * @param loginReturnCode
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callGetGlobalData(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String userName,
			final int loginReturnCode,
			final String ignoredClientTicket) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGlobalAnalyzerClient(), fullDebugLog);
				final String appUserName = userName;
				mrc.addParam("user", appUserName);
				mrc.addParam("loginReturnCode", loginReturnCode);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Get Client User Settings.
	 */
	public InputStream callGetClientUserSettings(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String userName,
			final String type) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand2Arg(), fullDebugLog);
				mrc.addParam(CMD, "getclientusersettings");
				mrc.addParam(OP1, type);
				mrc.addParam(OP2, userName);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Get Image.
	 * 
	 * @param env
	 * @param setup
	 * @param imageId
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callGetImage(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final String imageId)
			throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand1Arg(), fullDebugLog);
				mrc.addParam(CMD, "getimage");
				mrc.addParam(OP1, imageId);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Save Client User Settings.
	 */
	public InputStream callSaveClientUserSettings(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String userName,
			final String type,
			final byte[] utf8) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand3Arg(), fullDebugLog);
				mrc.addParam(CMD, "saveclientusersettings");
				mrc.addParam(OP1, type);
				mrc.addParam(OP2, userName);
				mrc.addParam(OP3, utf8);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Clear client user settings
	 */
	public InputStream callClearClientUserSettings(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog)
			throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand0Arg(), fullDebugLog);
				mrc.addParam(CMD, "clearclientusersettings");
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Get Dialog Spec And Layout.
	 * 
	 * @param env
	 * @param setup
	 * @param userName
	 * @param dialogType
	 * @param dialogName
	 * @param layoutSpec
	 * @param dialogSettingsName
	 * @param savedVersionName
	 * @param searchSettingsName
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callGetDialogSpecAndLayout(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String userName,
			final String dialogType, final String dialogName, final String layoutSpec, final String dialogSettingsName,
			final String savedVersionName,
			final String searchSettingsName,
			final boolean onlyDialogSpecification,
			final boolean getjdsl) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLDialogSL(), fullDebugLog);
				mrc.addParam("user", userName);
				mrc.addParam("dialogType", dialogType);
				mrc.addParam("dialogName", dialogName);
				mrc.addParam("layoutSpec", layoutSpec);
				mrc.addParam("onlyDialogSpec", onlyDialogSpecification);
				mrc.addParam("getjdsl", getjdsl);
				mrc.addParam("dialogSettingsName", dialogSettingsName);
				mrc.addParam("dialogFrameStateName", savedVersionName);
				mrc.addParam("searchFrameStateName", searchSettingsName);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Get Standalone Dialog Spec And Layout.
	 * 
	 * @param setup
	 * @param dialogName
	 * @param fileType
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callGetStandaloneDialogSpecAndLayout(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String dialogName,
			final String fileType) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand2Arg(), fullDebugLog);
				mrc.addParam(CMD, "getstandalonejdsl");
				mrc.addParam(OP1, dialogName);
				mrc.addParam(OP2, fileType);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Save preferences.
	 * 
	 * @param setup
	 * @param user
	 * @param data
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callSavePreferences(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String user,
			final String data) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLPreferences(), fullDebugLog);
				mrc.addParam("user", user);
				mrc.addParam("command", "save");
				mrc.addParam("prefData", data);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Delete preferences.
	 * 
	 * @param setup
	 * @param user
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callDeletePreferences(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String user) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLPreferences(), fullDebugLog);
				mrc.addParam("user", user);
				mrc.addParam("command", "delete");
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Perform a dialog call, or a callback answer if a server id is given.
	 * 
	 * @param setup
	 * @param dialogCommand
	 * @param httpInputStream
	 * @param httpInput
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callExecute(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String ignoredInArg0,
			final String dialogCommand, final InputStream httpInputStream, final String httpInput) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				// A non-empty httpInput makes this a callback answer. It also sets the callback
				// state during the call and leaves out the reconnect parameters.
				final boolean callbackAnswer = StringUtils.isNotEmpty(httpInput);
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand2Arg(), fullDebugLog);
				if (callbackAnswer)
					mrc.addParam(CMD, "callbackanswer");
				else
					mrc.addParam(CMD, "dialogimport");
				// Added before op1, so op2 goes first in the body. An empty httpInput is not sent
				// at all.
				mrc.addParam(OP2, httpInput);
				if (httpInputStream == null) {
					mrc.addParam(OP1, dialogCommand);
				} else {
					// The dialog command, encoded in the server encoding, is sent right before the
					// stream's bytes as one op1 value.
					try {
						mrc.addParam(OP1,
								new SequenceInputStream(new ByteArrayInputStream(
										MStringUtil.normalizeAndGetBytes(dialogCommand, MCharacterConverter.getServerEncoding())),
										httpInputStream));
					} catch (final java.io.IOException e) {
						throw new MExternalError(e);
					}
				}
				return mrc.call(callbackAnswer, false);
			}
		}, setup);
	}

	/**
	 * Perform a search call.
	 * 
	 * @param setup
	 * @param user
	 * @param searchString
	 * @param numberOfRecords
	 * @param firstRecord
	 * @param enumTypes
	 * @return Input stream with information.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callSearch(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final String user,
			final String searchString,
			final int numberOfRecords,
			final int firstRecord, final String enumTypes) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLSearch(), fullDebugLog);
				mrc.addParam("user", user);
				mrc.addParam("recordCount", numberOfRecords);
				mrc.addParam("startFrom", firstRecord);
				mrc.addParam("query", searchString);
				mrc.addParam("enumerationTypes", enumTypes);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Get messages.
	 * 
	 * @param setup
	 * @param filename
	 * @return Input stream with information.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callMessages(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final String filename)
			throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLMessages(), fullDebugLog);
				mrc.addParam("messageFile", filename);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Get a web server file
	 * 
	 * @param setup
	 * @param filename
	 * @return Input stream with information.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callGetWebServerFile(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final String filename)
			throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGetWebServerFile(), fullDebugLog);
				mrc.addParam("filename", filename);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Send ping.
	 * 
	 * @param setup
	 * @param clientId
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callSendPing(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String clientId) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand1Arg(), fullDebugLog);
				mrc.addParam(CMD, "ping");
				mrc.addParam(OP1, clientId);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Execute a timeout test.
	 * 
	 * @param env
	 * @param setup
	 * @param timout
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callTimeOutTest(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final int timout)
			throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLTimeOutTest(), fullDebugLog);
				mrc.addParam("timeouttestperiod", timout);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Execute a data test.
	 * 
	 * @param env
	 * @param setup
	 * @param data
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callDataTest(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final int data)
			throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLDataTest(), fullDebugLog);
				mrc.addParam("data", data);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Perform an async test.
	 * 
	 * @param env
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callAsyncTest(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog) throws NotLoggedInException, MExternalError {
		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				return makeRemoteCall(env, env.getMMLAsyncTest(), fullDebugLog).call();
			}
		}, setup);
	}

	/**
	 * Call Logout.
	 * 
	 * @param setup
	 * @param clientId
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callLogout(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String clientId) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand1Arg(), fullDebugLog);
				mrc.addParam(CMD, "logout");
				mrc.addParam(OP1, clientId);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Get a document from the server.
	 * 
	 * @param setup
	 * @param groupName
	 * @param subGroupName
	 * @param docName
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callGetDocument(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String groupName, final String subGroupName, final String docName) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand3Arg(), fullDebugLog);
				mrc.addParam(CMD, "getdocument");
				mrc.addParam(OP1, groupName);
				mrc.addParam(OP2, subGroupName);
				mrc.addParam(OP3, docName);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Save a document to the server.
	 * 
	 * @param setup
	 * @param groupName
	 * @param subGroupName
	 * @param docName
	 * @param content
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callSaveDocument(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String groupName, final String subGroupName, final String docName, final byte[] content) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand4Arg(), fullDebugLog);
				mrc.addParam(CMD, "savedocument");
				mrc.addParam(OP1, groupName);
				mrc.addParam(OP2, subGroupName);
				mrc.addParam(OP3, docName);
				mrc.addParam(OP4, content);

				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Get updated enumerations.
	 * 
	 * @param setup
	 * @param enumerationTypes
	 * 
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callGetUpdatedEnumerations(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String enumerationTypes) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand1Arg(), fullDebugLog);
				mrc.addParam(CMD, "getupdatedenumerations");
				mrc.addParam(OP1, enumerationTypes);
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Get the server encoding.
	 * 
	 * @param setup
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callGetEncoding(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog)
			throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand0Arg(), fullDebugLog);
				mrc.addParam(CMD, "getencoding");
				return mrc.call();
			}
		}, setup);
	}

	/**
	 * Call connect.
	 * 
	 * @param setup
	 * @return Input stream.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callConnect(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog) throws NotLoggedInException, MExternalError {
		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				return makeRemoteCall(env, env.getMMLConnect(), fullDebugLog).call();
			}
		}, setup);
	}

	/**
	 * Call Favorites. The upper and lower records are optional; a lower record
	 * requires an upper record.
	 * 
	 * @param setup
	 * @param logicalName
	 *          of the dialog.
	 * @param mayBeNullFieldName
	 * @param upperRecord
	 *          The upper record, or null.
	 * @param lowerRecord
	 *          The lower record, or null.
	 * 
	 * @return Input stream with information.
	 * 
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callFavorites(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final String ignoredInArg0,
			final String logicalName,
			final String mayBeNullFieldName,
			final MDDServer.MRecord upperRecord,
			final MDDServer.MRecord lowerRecord,
			final boolean failImmediately) throws NotLoggedInException, MExternalError {

		return waitFor(new MServerCallWaitRunnable<InputStream>() {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				// A lower record without an upper record is rejected only when assertions are
				// enabled.
				assert upperRecord != null || lowerRecord == null : "Parameter error, 'lowerRecord' != null while 'upperRecord' == null";

				// The argument count is 1, plus 1 for an upper record, 1 for a lower record, and 1
				// for a field name. Example: upper, lower and a field name give 4. The field name
				// is always the last op.
				final String mmlCmd;
				if (upperRecord != null) {
					if (lowerRecord != null) {
						if (mayBeNullFieldName != null) {
							mmlCmd = env.getMMLGeneralCommand4Arg();
						} else {
							mmlCmd = env.getMMLGeneralCommand3Arg();
						}
					} else {
						if (mayBeNullFieldName != null) {
							mmlCmd = env.getMMLGeneralCommand3Arg();
						} else {
							mmlCmd = env.getMMLGeneralCommand2Arg();
						}
					}
				} else {
					if (mayBeNullFieldName != null) {
						mmlCmd = env.getMMLGeneralCommand2Arg();
					} else {
						mmlCmd = env.getMMLGeneralCommand1Arg();
					}
				}

				final MRemoteCall mrc = makeRemoteCall(env, mmlCmd, fullDebugLog);

				if (upperRecord != null) {
					if (lowerRecord != null) {
						mrc.addParam(CMD, "getupdatedfavoritesforupperlower");
					} else {
						mrc.addParam(CMD, "getupdatedfavoritesforupper");
					}
				} else {
					mrc.addParam(CMD, "getfavorites");
				}

				mrc.addParam(OP1, logicalName);
				if (upperRecord != null) {
					mrc.addParam(OP2, upperRecord.makeCallString());
					if (lowerRecord != null) {
						mrc.addParam(OP3, lowerRecord.makeCallString());
						if (mayBeNullFieldName != null) {
							mrc.addParam(OP4, mayBeNullFieldName);
						}
					} else {
						if (mayBeNullFieldName != null) {
							mrc.addParam(OP3, mayBeNullFieldName);
						}
					}
				} else if (mayBeNullFieldName != null) {
					mrc.addParam(OP2, mayBeNullFieldName);
				}
				return mrc.call(false, failImmediately);
			}
		}, setup);
	}

	private static java.net.URL makeURL(final String path) {
		try {
			return new java.net.URL(path);
		} catch (final MalformedURLException e) {
			throw new MInternalError("The malformed URL: \"" + path + "\"", e);
		}
	}

	private static class MUrlParameter {
		private String parName;
		private String parValue;

		public MUrlParameter(final String parName, final String parValue) {
			this.parName = parName;
			this.parValue = parValue;
		}

		public MUrlParameter() {
			this.parName = "";
			this.parValue = "";
		}

		public String getParName() {
			return this.parName;
		}

		public void setParName(final String parName) {
			this.parName = parName;
		}

		public String getParValue() {
			return this.parValue;
		}

		public void setParValue(final String parValue) {
			this.parValue = parValue;
		}
	}

	/**
	 * Get a plain file from the server.
	 * 
	 * @param fileName
	 * @return a stream with the file content
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	private InputStream callPlainFile(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final String fileName) throws NotLoggedInException, MExternalError {
		final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGetPlainFile(), false);
		mrc.addParam("val", fileName);
		// The short debug stream is used whatever fullDebugLog says.
		return mrc.call();
	}

	/**
	 * Get a temporary binary file from the server.
	 * 
	 * @param fileName
	 * @return a stream with the file content
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	private InputStream callBinaryFile(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog, final String fileName)
			throws NotLoggedInException, MExternalError {
		final String MIMETYPE_BINARY = "application/octet-stream";
		final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommandDoc1Arg(), false);
		mrc.addParam(CMD, "gettmpdoc");
		mrc.addParam(MIMETYPE, MIMETYPE_BINARY);
		mrc.addParam(OP1, fileName);
		return mrc.call();
	}

	/**
	 * Get a file from the server, either as a binary or as a plain file.
	 * 
	 * @param fileName
	 * @param binary
	 * @return a stream with the file content
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	private InputStream getTmpFileFromServer(final MEnvironment env, final MWaitForSetup waitForSetup, final boolean fullDebugLog,
			final String fileName,
			final boolean binary) throws NotLoggedInException, MExternalError {
		// Does not take serverCallLock. The only shown caller already runs inside a runnable that
		// holds it.
		return waitFor(new MServerCallWaitRunnable<InputStream>(/* synchronizeOnServerCallLock= */false) {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				return binary ? callBinaryFile(env, waitForSetup, fullDebugLog, fileName) : callPlainFile(env, waitForSetup, fullDebugLog, fileName);
			}
		}, waitForSetup);
	}

	/**
	 * Warnings shown in turn when no output file was selected.
	 */
	private enum FileSelectionWarning {
		FIRST_WARNING {
			@Override
			public FileSelectionWarning nextFileSelectionWarning() {
				return SECOND_WARNING;
			}

			@Override
			public String getFileSelectionWarning(final MText theText) {
				return theText.FileSpecifyFirstWarning();
			}
		},
		SECOND_WARNING {
			@Override
			public FileSelectionWarning nextFileSelectionWarning() {
				return NO_WARNING;
			}

			@Override
			public String getFileSelectionWarning(final MText theText) {
				return theText.FileSpecifySecondWarning();
			}
		},
		/**
		 * No more warnings.
		 */
		NO_WARNING {
			@Override
			public FileSelectionWarning nextFileSelectionWarning() {
				return NO_WARNING;
			}

			@Override
			public String getFileSelectionWarning(final MText theText) {
				return "";
			}
		};

		public abstract FileSelectionWarning nextFileSelectionWarning();

		public abstract String getFileSelectionWarning(MText theText);
	};

	/**
	 * Let the user select an output file.
	 * 
	 * @param theFilePath
	 * @param theAlert
	 * @param theText
	 * @return Selected file, or null.
	 */
	private static File getFileFromSelector(final String theFilePath, final MDialogAPICallback.Alert theAlert, final MText theText) {
		// Cancelling the selection shows the first warning, then the second, and the third cancel
		// returns null. The warnings are shared with the cannot-create path.
		FileSelectionWarning theFileSelectionWarning = FileSelectionWarning.FIRST_WARNING;
		boolean done = false;
		File theFile = null;
		while (!done) {
			try {
				theFile = new MJFileSelection(theAlert.getOwner(), theText).getOutputFile(theFilePath, 1, 30);

				if (theFile != null) {

					if (theFile.exists()) {
						done = true;
						continue;
					}
					// A new path is checked by creating the file and deleting it again. If the
					// file cannot be deleted, the user is asked again.
					try {
						// check that the file can be created
						done = theFile.createNewFile();
						if (done && !theFile.delete()) {
							// failed to delete file
							done = false;
							theFile = null;
						}
						continue;
					} catch (final IOException exception) {
						// failed to create file
						if (theAlert.askUserOKCancel(theText.FileCannotCreate(theFile.getAbsolutePath())) == MDialogAPICallback.ANSWER_CANCEL) {
							// Reached when askUserOKCancel returns ANSWER_CANCEL. The result is the next
							// warning, or, once both warnings were shown, null. Any other answer
							// reopens the selection.
							if (theFileSelectionWarning != FileSelectionWarning.NO_WARNING) {
								theAlert.showError(theFileSelectionWarning.getFileSelectionWarning(theText));
								theFileSelectionWarning = theFileSelectionWarning.nextFileSelectionWarning();
							} else {
								done = true;
							}
						} else {
							done = false;
						}
						theFile = null;
						continue;
					}
				}

				if (theFileSelectionWarning != FileSelectionWarning.NO_WARNING) {
					theAlert.showError(theFileSelectionWarning.getFileSelectionWarning(theText));
					theFileSelectionWarning = theFileSelectionWarning.nextFileSelectionWarning();
					continue;
				}
				// no more warnings to be displayed, abort
				done = true;
			} catch (final MJDialog.MJDialogForciblyClosed exception) {
				// abort
				done = true;
			}
		}
		return theFile;
	}

	/**
	 * Default client line-break.
	 * 
	 * @return A carriage return.
	 */
	private static final byte[] getDefaultClientLineBreak() {
		return new byte[] { '\r' };
	}

	/**
	 * Get the client's line separator, encoded in the client encoding.
	 * 
	 * @return Client's line-break.
	 */
	private static byte[] getClientLineBreak() {

		// get client character converter
		final Charset cs = Charset.forName(MCharacterConverter.getClientEncoding());
		if (cs != null) {
			// convert line break
			final String lbs = System.getProperty("line.separator");
			if (lbs != null) {
				// The separator is encoded in the client encoding, so it may be more than one
				// byte. When the charset or the separator is unavailable, a single '\r' is used.
				final ByteBuffer buffer = cs.encode(lbs);
				if (buffer != null) {
					// extract bytes
					final byte[] bytes = new byte[buffer.remaining()];
					buffer.get(bytes);
					return bytes;
				} else {
					// default
					return MServerCall.getDefaultClientLineBreak();
				}
			} else {
				// default
				return MServerCall.getDefaultClientLineBreak();
			}
		} else {
			// default
			return MServerCall.getDefaultClientLineBreak();
		}
	}

	/**
	 * Copy a temporary file from the server to a client file. If the client file
	 * cannot be written, the user is asked for another one.
	 * 
	 * @return The written file, or null if the user aborted.
	 */
	public File getTmpFileFromServer(final MEnvironment environment, final MWaitForSetup waitForSetup, final boolean fullDebugLog,
			final String theServerFilePath,
			final String theClientFilePath,
			final boolean binary,
			final boolean convertLineBreaks,
			final MDialogAPICallback.Alert theAlert,
			final MText theText) throws NotLoggedInException, MExternalError {

		// Runs on the calling thread under serverCallLock. The target file is checked, and if
		// needed chosen by the user, before anything is fetched.
		return MServerCall.this.waitForOnCallingThread(new MServerCallWaitRunnable<File>() {

			@Override
			public File runServerCall() throws NotLoggedInException, MExternalError {
				try {

					// get file-to-become
					boolean cancel = false;
					// An existing writable file is used as it is. An unwritable or uncreatable
					// path shows an error and opens the selector. A null from the selector ends
					// without any server call.
					File theFile = new File(theClientFilePath);
					while (cancel == false) {
						if (theFile.exists()) {
							// theFile does exist

							if (theFile.canWrite()) {

								cancel = true;
							} else {

								// theFile cannot be overwritten
								theAlert.showError(theText.FileNotModifiable(theFile.getAbsolutePath()));

								// select another output file
								theFile = MServerCall.getFileFromSelector(theClientFilePath, theAlert, theText);
								if (theFile == null) {

									cancel = true;
								}
							}
						} else {
							// theFile doesn't exist

							// try to see if file path is valid
							boolean fileOK;
							try {
								fileOK = theFile.createNewFile();
								if (fileOK && !theFile.delete()) {
									// failed to delete file
									fileOK = false;
								}
							} catch (final IOException exception) {

								// file path is impossible to create
								fileOK = false;
							}

							if (fileOK) {

								cancel = true;

							} else {

								// failed to create file
								theAlert.showError(theText.FileCannotCreate(theFile.getAbsolutePath()));

								// select another output file
								theFile = MServerCall.getFileFromSelector(theClientFilePath, theAlert, theText);
								if (theFile == null) {

									// abort
									cancel = true;
								}
							}
						}
					}

					// get & store server file
					if (theFile == null) {
						return theFile;
					} else {
						OutputStream destination = null;
						final InputStream source = getTmpFileFromServer(environment, waitForSetup, fullDebugLog, theServerFilePath, binary);
						try {
							// Only '\n' bytes are replaced by the client line separator; every
							// other byte, '\r' included, is copied unchanged. Example: with
							// separator "\r\n", "a\nb" becomes "a\r\nb".
							if (binary == false && convertLineBreaks == true) {
								/* read file and convert all '\n' line breaks to the client's line break */
								destination = new FileOutputStream(theFile);
								final byte[] bytes = new byte[16 * 1024];
								final byte[] eol = MServerCall.getClientLineBreak();
								int amount;
								do {
									amount = source.read(bytes);
									for (int index = 0; index < amount; index++) {
										if (bytes[index] == '\n') {
											destination.write(eol);
										} else {
											destination.write(bytes[index]);
										}
									}
								} while (amount > 0);
							} else {
								destination = new FileOutputStream(theFile);
								MIOUtils.fill(source, new BufferedOutputStream(destination));
							}
						} finally {
							try {
								if (destination != null)
									destination.close();
							} finally {
								source.close();
							}
						}
						return theFile;
					}
				} catch (final IOException exception) {

					throw new MExternalError(exception);
				}
			}

		}, waitForSetup);
	}

	/**
	 * Execute a ROE request on the server.
	 * 
	 * @param env
	 * @param setup
	 * @param fullDebugLog
	 * @param synchronizeOnServerCallLock
	 * @param request
	 * @return Input stream with information.
	 * @throws NotLoggedInException
	 * @throws MExternalError
	 */
	public InputStream callExecuteROE(final MEnvironment env, final MWaitForSetup setup, final boolean fullDebugLog,
			final boolean synchronizeOnServerCallLock,
			final String request) throws NotLoggedInException, MExternalError {
		// Unlike the other calls, the caller decides whether this call holds serverCallLock.
		return waitFor(new MServerCallWaitRunnable<InputStream>(synchronizeOnServerCallLock) {
			@Override
			public InputStream runServerCall() throws NotLoggedInException, MExternalError {
				final MRemoteCall mrc = makeRemoteCall(env, env.getMMLGeneralCommand1Arg(), fullDebugLog);
				mrc.addParam(CMD, "executeroe");
				mrc.addParam(OP1, request);
				return mrc.call();
			}
		}, setup);
	}
}
