/*
 * Holds one client session's shared state and turns caught and uncaught exceptions into localized
 * error dialogs and internal-error reports. The shared state is the global data model, the main
 * window object, the report web service, the environment and the user name. init fills an instance
 * after login, publishes it as the static instance and registers a default throwable handler. The
 * static caughtException and uncaughtException overloads use that instance when it is set;
 * otherwise they build a temporary anonymous subclass. Static settings are guarded by one global
 * lock and instance fields by a per-instance lock. clearStatic and shutdown act only after every
 * enum party has reported.
 */
package com.zalralix.client;

import com.zalralix.api.MDialogAPIException;
import com.zalralix.api.MDialogAPIVersionInfo;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.api.appcall.MAppCall;
import com.zalralix.api.appcall.MServerException;
import com.zalralix.api.appcall.MServerOverloadedException;
import com.zalralix.api.axis.MWebServiceCall;
import com.zalralix.api.report.MReportWebService;
import com.zalralix.client.internalerror.MJInternalError;
import com.zalralix.client.local.MText;
import com.zalralix.client.local.MTextFactory;
import com.zalralix.client.util.MJClientErrorUtil;
import com.zalralix.client.util.MJClientGUIUtils;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.client.workspaceclient.client.MJMessageHandler;
import com.zalralix.client.workspaceclient.connection.MIConnection;
import com.zalralix.util.MAnalyzerLoginCredentials;
import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MJCutCopyPasteUtils;
import com.zalralix.util.MJDialog;
import com.zalralix.util.MJDialogUtil;
import com.zalralix.util.MJEventUtil;
import com.zalralix.util.MJLookAndFeelUtil;
import com.zalralix.util.MLogger;
import com.zalralix.util.MParserException;
import com.zalralix.util.MScreenLayoutParserException;
import com.zalralix.util.MThisPlatform;
import com.zalralix.util.MUncheckedExternalError;
import com.zalralix.util.alerts.MIAlertPreferences;

import java.awt.EventQueue;
import java.beans.Introspector;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.swing.LookAndFeel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Subclasses supply exitOnError and may override beforeLogoutOnError; both run only on the exit
 * path of uncaught-exception handling.
 */
public abstract class MClientGlobals {


	/**
	 * Passes nulls, so session fields stay null until init runs; the shared constructor still
	 * redirects standard output.
	 */
	protected MClientGlobals() {
		this(null, null);
	}

	/**
	 * If any of these environment variables is present, even with an empty value, the constructor
	 * leaves System.out and System.err untouched.
	 */
	private static Set<String> JPI_debugEnvironmentVariables = new HashSet<String>(Arrays.asList(
			"JPI_PLUGIN2_NO_HEARTBEAT",
			"JPI_PLUGIN2_DEBUG",
			"JPI_PLUGIN2_VERBOSE",
			"JPI_PLUGIN2_NO_XEMBED",
			"JPI_PLUGIN2_INJECT_PLUGIN2MANAGER",
			"JPI_PLUGIN2_INJECT_JNLP2MANAGER",
			"DEPLOY_PERF_ENABLED"));

	/**
	 * These session fields are set in init and read by the getters and the exception handlers
	 * under clientGlobalsLock.
	 */
	private MGlobalDataModel globalDataModel;
	private MGlobalDataModel.MBeforeLoginInfo beforeLoginInfo;
	private MJMain mjMain;
	private MReportWebService reportWebService;
	private MEnvironment environment;
	private String userName;

	/**
	 * Runs on every construction, including the temporary instances built by the early error
	 * paths, so each of those redirects output again.
	 */
	private MClientGlobals(MEnvironment environment, MGlobalDataModel.MBeforeLoginInfo beforeLoginInfo) {
		this.beforeLoginInfo = beforeLoginInfo;
		this.environment = environment;
		PrintStream defaultSystemOut = System.out;
		// Send output to the debug log, unless a Plugin2 debug environment variable is set
		try {
			// The loop stops at the first variable found, since a single one is enough to keep
			// console output.
			boolean debug = false;
			for (String debugEnvironmentVariable : JPI_debugEnvironmentVariables) {
				if (System.getenv(debugEnvironmentVariable) != null) {
					debug = true;
					break;
				}
			}
			if (!debug) {
				System.setOut(getDebugLogPrintStream());
				System.setErr(getDebugLogPrintStream());
			}
		} catch (Throwable t) {
			// Puts back the System.out captured before the redirection so the failure note can
			// still be printed.
			System.setOut(defaultSystemOut);
			System.out.println("Error setting debug output");
		}

	}

	/**
	 * Holds both this instance's monitor and the class monitor for the whole setup. Precondition:
	 * environment, beforeLoginInfo and loginHandle are non-null, since all three are dereferenced
	 * inside the try.
	 */
	protected synchronized void init(final MEnvironment environment, MGlobalDataModel.MBeforeLoginInfo beforeLoginInfo, MGlobalDataModel.MLoginHandle loginHandle, boolean alwaysShow, boolean isAutomaticLogin) {
		synchronized (MClientGlobals.class) {
			try {
				// Published first, so anything that reports an exception during the rest of init
				// already sees this instance.
				MClientGlobals.clientGlobals = this;
				this.beforeLoginInfo = beforeLoginInfo;
				this.environment = environment;
				userName = loginHandle.getUserName();
				final MIConnection connection = this.environment.getConnection();
				// With a connection, expired analyzer credentials are renewed by asking it for a
				// new login token; without one, the empty renewer is used.
				globalDataModel = MGlobalDataModel.create(this.environment, beforeLoginInfo, loginHandle, (connection != null ? new MAnalyzerLoginCredentials.MAnalyzerLoginCredentialsRenewer() {
					public MAnalyzerLoginCredentials renewAnalyzerLoginCredentials() {
						return connection.sendGetNewLoginTokenRequest();
					}
				} : MAnalyzerLoginCredentials.emptyAnalyzerLoginCredentialsRenewer()));
				// A stub creation failure is rethrown later on the Swing event thread as an
				// unchecked error, so it reaches the event-thread exception handling rather than
				// the caller.
				MWebServiceCall.ExceptionHandler exceptionHandler = new MWebServiceCall.ExceptionHandler() {
					public void createStubFailed(final Exception e) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								throw new MUncheckedExternalError(e.getMessage(), e);
							}

						});
					}
				};
				reportWebService = new MReportWebService(globalDataModel.getAppcall(), exceptionHandler);

				MThisPlatform.getThisPlatform();
				mjMain = MJMain.create(globalDataModel, beforeLoginInfo.getVersionInfo(), alwaysShow, isAutomaticLogin);
				// The replacement repaint manager is installed only on runtimes older than Java 6.
				if (!MThisPlatform.getThisPlatform().isJava160OrNewer()) {
					RepaintManager.setCurrentManager(new WorkAround6209673());
				}
				// Set last so the message handler wraps an mjMain that already exists.
				if (connection != null) connection.setMessageHandler(new MJMessageHandler(mjMain));
			} catch (Throwable e) {
				// Clearing the static first makes later caught exceptions take the early path. The
				// failure itself is reported with runNow and exit both true.
				MClientGlobals.clientGlobals = null;
				handleUncaughtException((MINonNullComponentReference<?>)MJDialogUtil.getGlobalRootFrameForUncaughtExceptions(), null, e, true, true, this);
			}
			// Runs whether init succeeded or failed.
			registerThrowableHandler();
		}
	}

	/**
	 * Each constant must report through clearStatic or shutdown before that action takes effect.
	 */
	public static enum MClearStaticAndShutdownParties {
		APPLET_DESTROY,
		PORTAL_LOGOUT
	}

	/**
	 * These sets record which parties have reported; they are never emptied, so repeated calls
	 * from one party change nothing.
	 */
	private static final Set<MClearStaticAndShutdownParties> clearStaticParties = new HashSet<MClearStaticAndShutdownParties>();
	private static final Set<MClearStaticAndShutdownParties> shutdownParties = new HashSet<MClearStaticAndShutdownParties>();
	private static final Set<MClearStaticAndShutdownParties> allClearStaticAndShutdownParties = new HashSet<MClearStaticAndShutdownParties>(Arrays.asList(MClearStaticAndShutdownParties.values()));

	/**
	 * Example: APPLET_DESTROY alone leaves the instance in place; once PORTAL_LOGOUT also reports,
	 * the set equals every value and the static instance becomes null.
	 */
	public static void clearStatic(MClearStaticAndShutdownParties party) {
		synchronized (clientGlobalsGlobalLock) {
			clearStaticParties.add(party);
			if (clearStaticParties.equals(allClearStaticAndShutdownParties)) {
				clientGlobals = null;
			}
		}
	}

	/**
	 * Uses the same all-parties rule as clearStatic. The JVM exits with status 0 only on the new
	 * generation plugin; on any other platform nothing happens.
	 */
	public static void shutdown(MClearStaticAndShutdownParties party) {
		synchronized (clientGlobalsGlobalLock) {
			shutdownParties.add(party);
			if (shutdownParties.equals(allClearStaticAndShutdownParties)) {
				if (MThisPlatform.getThisPlatform().isNewGenerationPlugin()) {
					MClientGlobals.shutdown(0); // Only do a hard kill of the JVM if we are running new generation plugin
				}
			}
		}
	}

	/**
	 * The model is copied under the lock and logged out outside it, so the lock is not held during
	 * logout. The web service logout runs even when no model exists.
	 */
	public void logout(boolean isInAppletContext) {
		MGlobalDataModel currentModel = null;
		synchronized (clientGlobalsLock) {
			currentModel = globalDataModel;
		}
		if (currentModel != null) {
			currentModel.logout(isInAppletContext);
		}
		webServiceLogout();
	}

	/**
	 * Introspector.flushCaches drops cached bean information for every class.
	 */
	public void webServiceLogout() {
		MReportWebService currentReportWebService = null;
		synchronized (clientGlobalsLock) {
			currentReportWebService = reportWebService;
		}
		if (currentReportWebService != null) {
			currentReportWebService.logout();
		}
		Introspector.flushCaches();
	}

	/**
	 * Returns null until init has created a model.
	 */
	public MAppCall getAppCall() {
		synchronized (clientGlobalsLock) {
			if (globalDataModel != null) return globalDataModel.getAppcall();
			return null;
		}
	}

	protected MEnvironment getEnvironment() {
		synchronized (clientGlobalsLock) {
			return environment;
		}
	}

	public MGlobalDataModel getGlobalDataModel() {
		synchronized (clientGlobalsLock) {
			return globalDataModel;
		}
	}

	public MJMain getMain() {
		synchronized (clientGlobalsLock) {
			return mjMain;
		}
	}

	public MReportWebService getReportWebService() {
		synchronized (clientGlobalsLock) {
			return reportWebService;
		}
	}

	/**
	 * Set by init, and cleared by a failed init or by clearStatic once every party has reported.
	 */
	private static MClientGlobals clientGlobals = null;

	public static MClientGlobals getClientGlobals() {
		synchronized (clientGlobalsGlobalLock) {
			return clientGlobals;
		}
	}

	/**
	 * Session fields are snapshotted under the instance lock, so the runnable uses the values from
	 * the moment of the call. With runNow, the runnable executes directly on the event thread, or
	 * elsewhere waits until the event queue has run it; otherwise it is queued without waiting.
	 */
	private static void handleCaughtException(@Nonnull final MINonNullComponentReference<?> owner, final String message, final Exception exception, boolean runNow, final boolean refreshAllDialogs, MClientGlobals theClientGlobals) {
		final MGlobalDataModel theGlobalDataModel;
		final MGlobalDataModel.MBeforeLoginInfo theBeforeLoginInfo;
		final MEnvironment theEnvironment;
		final String theUserName;
		synchronized (theClientGlobals.clientGlobalsLock) {
			theGlobalDataModel = theClientGlobals.globalDataModel;
			theBeforeLoginInfo = theClientGlobals.beforeLoginInfo;
			theEnvironment = theClientGlobals.environment;
			theUserName = theClientGlobals.userName;
		}
		final Runnable runnable = new Runnable() {
			public void run() {
				MText mtext = MTextFactory.getLocalizingMTextForErrorHandling();
				String messageText = message;
				boolean sendReport = true;
				Runnable errorHandler = null;
				// On the workspace analyzer, a NotLoggedInException anywhere in the cause chain
				// replaces any given message with the not-logged-in text. The walk stops at a null
				// cause or one that is its own cause.
				if (MThisPlatform.getThisPlatform().isWorkspaceAnalyzer()) {
					Throwable cause = exception;
					for (;;) {
						if (cause instanceof NotLoggedInException) {
							NotLoggedInException notLoggedInException = (NotLoggedInException)cause;
							messageText = mtext.NotLoggedIn();
							// Not logged in: show a plain error instead of offering an error report
							sendReport = false;
							break;
						}
						Throwable nextCause = cause.getCause();
						if (nextCause == null || nextCause == cause) break;
						cause = nextCause;
					}
				}
				// Runs only when no text was given or found. MExternalError and
				// MDialogAPIException are unwrapped to their innermost cause, and the first other
				// type picks a text. Example: an MExternalError wrapping a SocketException shows
				// the network error text, while an MExternalError with no cause shows its own
				// message. FileNotFoundException is tested before IOException and
				// MServerOverloadedException before MServerException, so each gets its own text.
				if (messageText == null) {
					Throwable cause = exception;
					for (;;) {
						if (cause instanceof MExternalError
								|| cause instanceof MDialogAPIException) {
							Throwable nextCause = cause.getCause();
							if (nextCause == null || nextCause == cause) {
								messageText = cause.getMessage();
								break;
							}
							cause = nextCause;
						} else if (cause instanceof MScreenLayoutParserException) {
							messageText = mtext.ScreenLayoutErrors();
							break;
						} else if (cause instanceof MParserException) {
							messageText = mtext.ServerErrors();
							break;
						} else if (cause instanceof NoRouteToHostException) {
							messageText = mtext.NetworkError();
							break;
						} else if (cause instanceof SocketException) {
							messageText = mtext.NetworkError();
							break;
						} else if (cause instanceof FileNotFoundException) {
							messageText = mtext.FileNotFound();
							break;
						} else if (cause instanceof MServerOverloadedException) {
							messageText = mtext.ServerOverload();
							break;
						} else if (cause instanceof MServerException) {
							messageText = mtext.ServerErrors();
							break;
						} else if (MJClientErrorUtil.isNetworkCommunicationError(cause)) {
							messageText = MJClientErrorUtil.getNetworkCommunicationErrorText(cause, mtext);
							break;
						} else if (cause instanceof IOException) {
							messageText = mtext.NetworkError();
							break;
						} else {
							messageText = mtext.ServerErrors();
							break;
						}
					}
				}
				// Without before-login info, OK is the default button in warnings.
				MIAlertPreferences alertPreferences = new MIAlertPreferences() {
					public boolean useOKAsDefaultInWarnings() {
						return theBeforeLoginInfo != null ? theBeforeLoginInfo.getZalralixIni().useOKAsDefaultInWarnings() : true;
					}
				};
				if (sendReport) {
					try {
						// The stack trace and report are produced only when showEMailError returns
						// true. The trace goes to System.err, which the constructor may have
						// redirected to the debug log.
						if (new MJAlerts(alertPreferences, owner).showEMailError(messageText, mtext.SendErrorReportCheckbox())) {
							System.err.println("*** Caught exception:");
							try {
								exception.printStackTrace(System.err);
							} catch (IllegalArgumentException e) {
								System.err.println("*** Unable to dump stacktrace: "+e.getMessage());
								e.printStackTrace(System.err);
							}
							MJInternalError.sendInternalErrorReport(owner, messageText, exception, theEnvironment, theUserName, theBeforeLoginInfo != null ? theBeforeLoginInfo.getVersionInfo() : null);
						}
						// call attemptToRefresh...(.) to ensure all dialogs are OK
						if (refreshAllDialogs && theGlobalDataModel != null) {
							// Runs whether or not a report was sent, but only when requested and a
							// model exists, so the early path never refreshes.
							theGlobalDataModel.attemptToRefreshAllDialogsAfterError(new MJProgressBar(mtext,owner));
						}
					} catch (MJDialog.MJDialogForciblyClosed e) {
						// Dialog forcibly closed, do nothing
					}
				} else {
					new MJAlerts(alertPreferences, owner).showError(messageText);
					if (errorHandler != null) errorHandler.run();
				}
			}
		};
		if (runNow) {
			if (EventQueue.isDispatchThread()) {
				runnable.run();
			} else {
				MJEventUtil.invokeLastWhenIdleAndWait(runnable);
			}
		} else {
			// Queued for when the event queue is idle; the caller does not wait.
			MJEventUtil.invokeLastWhenIdle(runnable);
		}
	}

	/**
	 * Reentrancy guard: while one uncaught exception is being shown, further calls return at once
	 * and are dropped. oldHasHandledUncaughtException is therefore always false and is restored in
	 * the runnable's finally block.
	 */
	private static void handleUncaughtException(@Nonnull final MINonNullComponentReference<?> owner, final String message, final Throwable thrown, boolean runNow, final boolean exit, MClientGlobals theClientGlobals) {
		final boolean oldHasHandledUncaughtException;
		synchronized (handlingUncaughtExceptionLock) {
			if (isHandlingUncaughtException) return;
			oldHasHandledUncaughtException = isHandlingUncaughtException;
			isHandlingUncaughtException = true;
		}
		MDebugUtils.stopSampling();
		// Release the heap space...
		synchronized (handlingUncaughtExceptionLock) {
			// On OutOfMemoryError, the reserved array is released and a collection is requested so
			// the dialog has memory to run in. The array is never reallocated, so only the first
			// such error gets that reserve.
			if (thrown instanceof java.lang.OutOfMemoryError) {
				heapSpace = null;
				System.gc();
			}
		}
		final MGlobalDataModel theGlobalDataModel;
		final MGlobalDataModel.MBeforeLoginInfo theBeforeLoginInfo;
		final MEnvironment theEnvironment;
		final String theUserName;
		synchronized (theClientGlobals.clientGlobalsLock) {
			theGlobalDataModel = theClientGlobals.globalDataModel;
			theBeforeLoginInfo = theClientGlobals.beforeLoginInfo;
			theEnvironment = theClientGlobals.environment;
			theUserName = theClientGlobals.userName;
		}
		final MClientGlobals theClientGlobals2 = theClientGlobals;
		// Always queued on the event thread; the dialog and any exit steps run there after this
		// method has returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					System.err.println("*** MJLoginHandler: Uncaught exception:");
					thrown.printStackTrace(System.err);
					MDialogAPIVersionInfo theVersionInfo = theBeforeLoginInfo != null ? theBeforeLoginInfo.getVersionInfo() : null;
					MJInternalError.showInternalErrorDialog(owner, message, thrown, theEnvironment, theUserName, theVersionInfo);
					// On exit, the subclass hook runs first, then logout, then exitOnError. logout
					// is told it is in an applet whenever the platform is not the workspace
					// analyzer. A failure in these steps is printed and not rethrown.
					if (exit) {
						try {
							theClientGlobals2.beforeLogoutOnError();
							boolean isApplet = !MThisPlatform.getThisPlatform().isWorkspaceAnalyzer();
							theClientGlobals2.logout(isApplet);
							theClientGlobals2.exitOnError();
						} catch (Throwable e) {
							System.err.println("*** Error during close down:" + e.getMessage());
							e.printStackTrace(System.err);
						}
					}
				} finally {
					// Reset in finally so later uncaught exceptions are handled again even if the
					// dialog throws.
					synchronized (handlingUncaughtExceptionLock) {
						isHandlingUncaughtException = oldHasHandledUncaughtException;
					}
				}
			}
		});
	}

	/**
	 * Called before logout when an uncaught exception forces an exit.
	 */
	protected void beforeLogoutOnError() {
		// Default does nothing
	}

	/**
	 * Decides how the client ends after a fatal error; the temporary instances in this class exit
	 * the JVM with -1 only when not running as an applet.
	 */
	protected abstract void exitOnError();

	public static void setApplet(boolean isApplet) {
		synchronized (clientGlobalsGlobalLock) {
			MClientGlobals.isApplet = isApplet;
		}
	}

	public static boolean isApplet() {
		synchronized (clientGlobalsGlobalLock) {
			return isApplet;
		}
	}

	/**
	 * Defaults to true until setApplet is called.
	 */
	private static boolean isApplet = true;

	/**
	 * The name must be accepted by Charset.forName for isServerEncodingSingleByte to work.
	 */
	private static String serverEncodingServerName = "ISO-8859-1";
	private static String userSettingsEncodingName = "UTF-8";

	private static boolean runTimeTestMode = false;

	public static void setRunTimeTestMode(boolean runMode) {
		synchronized (clientGlobalsGlobalLock) {
			runTimeTestMode = runMode;
		}
	}

	public static boolean isRunTimeTestMode() {
		synchronized (clientGlobalsGlobalLock) {
			return runTimeTestMode;
		}
	}

	private static boolean robotLoginMode = false;

	public static void setRobotLoginMode(boolean robot) {
		synchronized (clientGlobalsGlobalLock) {
			robotLoginMode = robot;
		}
	}

	public static boolean isRobotLoginMode() {
		synchronized (clientGlobalsGlobalLock) {
			return robotLoginMode;
		}
	}

	public static String robotUserName = "";
	public static String robotPassword = "";

	/**
	 * Guards every static setting and the static instance.
	 */
	private static final Object clientGlobalsGlobalLock = new Object();

	/**
	 * Guards this instance's session fields.
	 */
	private final Object clientGlobalsLock = new Object();

	/**
	 * Sampling is stopped only when the jvm:samples logging prefix is enabled; System.exit does
	 * not return.
	 */
	public static void shutdown(int status) {
		if (MLogger.isLoggingPrefix("jvm:samples")) {
			MDebugUtils.stopSampling();
		}
		System.exit(status);
	}

	/**
	 * Must be declared before debugPrintStream: static initializers run in textual order, and
	 * wrapping a still-null stream would throw a NullPointerException.
	 */
	static MDebugLogOutputStream debugOutput = MDebugLogOutputStream.get();

	/**
	 * Unlike the getters below, this does not take the global lock.
	 */
	static void setWriteToSystemOut(boolean writeToSystemOut) {
		debugOutput.setWriteToSystemOut(writeToSystemOut);
	}

	public static OutputStream getDebugLogOutputStream() {
		synchronized (clientGlobalsGlobalLock) {
			return debugOutput;
		}
	}

	// Get the logged debug output
	public static String getDebugLog() {
		synchronized (clientGlobalsGlobalLock) {
			return debugOutput.getLog();
		}
	}

	static PrintStream debugPrintStream = new PrintStream(debugOutput);

	public static PrintStream getDebugLogPrintStream() {
		synchronized (clientGlobalsGlobalLock) {
			return debugPrintStream;
		}
	}

	public static String getDebugLogFileFullPathFileName() {
		synchronized (clientGlobalsGlobalLock) {
			return debugOutput.getFileName();
		}
	}

	public static String getServerEncodingServerName() {
		synchronized (clientGlobalsGlobalLock) {
			return serverEncodingServerName;
		}
	}

	/**
	 * Example: an ISO-8859-1 encoder averages exactly 1 byte per char, giving true; a UTF-8
	 * encoder averages more, giving false. An unknown name throws UnsupportedCharsetException.
	 */
	public static boolean isServerEncodingSingleByte() throws UnsupportedCharsetException, UnsupportedOperationException {
		synchronized (clientGlobalsGlobalLock) {
			return Charset.forName(serverEncodingServerName).newEncoder().averageBytesPerChar() == 1.0f;
		}
	}

	public static void setServerEncodingServerName(String name) {
		synchronized (clientGlobalsGlobalLock) {
			serverEncodingServerName = name;
		}
	}

	public static String getUserSettingsEncodingName() {
		synchronized (clientGlobalsGlobalLock) {
			return userSettingsEncodingName;
		}
	}

	public static void setUserSettingsEncodingName(String encodingName) {
		synchronized (clientGlobalsGlobalLock) {
			userSettingsEncodingName = encodingName;
		}
	}

	private static final Object handlingUncaughtExceptionLock = new Object();
	private static boolean isHandlingUncaughtException = false;

	// Allocate heapSpace, so we have some scape when running out-of-memory...
	private static byte[] heapSpace = new byte[1000000];

	/**
	 * Without a message and with runNow false.
	 */
	public static void uncaughtException(@Nonnull MINonNullComponentReference<?> owner, Throwable thrown, boolean exit) {
		uncaughtException(owner, null, thrown, false, exit);
	}

	public static void uncaughtException(@Nonnull MINonNullComponentReference<?> owner, Throwable thrown, boolean runNow, boolean exit) {
		uncaughtException(owner, null, thrown, runNow, exit);
	}

	/**
	 * ThreadDeath is ignored so stopped threads are not reported. Without a static instance, the
	 * given owner is dropped, and the report uses the global root frame with no environment or
	 * login info.
	 */
	public static void uncaughtException(@Nonnull MINonNullComponentReference<?> owner, String message, Throwable thrown, boolean runNow, boolean exit) {
		if (thrown instanceof ThreadDeath) return;
		if (clientGlobals != null) {
			handleUncaughtException(owner, message, thrown, runNow, exit, clientGlobals);
		} else {
			uncaughtException(message, thrown, null, null, runNow, exit);
		}
	}

	/**
	 * Entry point for failures before init, where the caller supplies the environment and
	 * before-login info.
	 */
	public static void uncaughtException(Throwable thrown, MEnvironment theEnvironment, MGlobalDataModel.MBeforeLoginInfo theBeforeLoginInfo, boolean exit) {
		uncaughtException(null, thrown, theEnvironment, theBeforeLoginInfo, false, exit);
	}

	/**
	 * Builds a throwaway instance just to carry the environment and info into
	 * handleUncaughtException; its exitOnError reads the static applet flag directly.
	 */
	private static void uncaughtException(String messageOrNull, Throwable thrown, MEnvironment theEnvironment, MGlobalDataModel.MBeforeLoginInfo theBeforeLoginInfo, boolean runNow, boolean exit) {
		if (thrown instanceof ThreadDeath) return;
		MClientGlobals theClientGlobals = new MClientGlobals(theEnvironment, theBeforeLoginInfo) {
			protected void exitOnError() {
				if (!isApplet) {
					MClientGlobals.shutdown(-1);
				}
			}

		};
		handleUncaughtException((MINonNullComponentReference<?>)MJDialogUtil.getGlobalRootFrameForUncaughtExceptions(), messageOrNull, thrown, runNow, exit, theClientGlobals);
	}

	public static void caughtException(@Nonnull MINonNullComponentReference<?> owner, Exception exception, boolean runNow, boolean refreshAllDialogs) {
		caughtException(owner, null, exception, runNow, refreshAllDialogs);
	}

	public static void caughtException(@Nonnull MINonNullComponentReference<?> owner, Exception exception) {
		caughtException(owner, null, exception, false);
	}

	public static void caughtException(@Nonnull MINonNullComponentReference<?> owner, Exception exception, boolean runNow) {
		caughtException(owner, null, exception, runNow);
	}

	/**
	 * Uses the global root frame for caught exceptions as the dialog owner.
	 */
	public static void caughtException(Exception exception) {
		caughtException((MINonNullComponentReference<?>)MJDialogUtil.getGlobalRootFrameForCaughtExceptions(), null, exception, false);
	}

	/**
	 * Without a static instance, this ends in the early path through the four- and five-argument
	 * overloads.
	 */
	public static void caughtException(@Nonnull MINonNullComponentReference<?> owner, String message, Exception exception) {
		if (clientGlobals != null) {
			handleCaughtException(owner, message, exception, false, false, clientGlobals);
		} else {
			caughtException(owner, message, exception, false);
		}
	}

	public static void caughtException(@Nonnull MINonNullComponentReference<?> owner, String message, Exception exception, boolean runNow, boolean refreshAllDialogs) {
		if (clientGlobals != null) {
			handleCaughtException(owner, message, exception, runNow, refreshAllDialogs, clientGlobals);
		} else {
			caughtExceptionEarly(message, exception, runNow, refreshAllDialogs);
		}
	}

	public static void caughtException(@Nonnull MINonNullComponentReference<?> owner, String message, Exception exception, boolean runNow) {
		caughtException(owner, message, exception, runNow, false);
	}

	/**
	 * The temporary instance has no model, environment or user name, so no dialogs are refreshed
	 * and the report carries no session details.
	 */
	private static void caughtExceptionEarly(String message, Exception exception, boolean runNow, boolean refreshAllDialogs) {
		MClientGlobals theClientGlobals = new MClientGlobals(null, null) {
			protected void exitOnError() {
				if (!isApplet) {
					MClientGlobals.shutdown(-1);
				}
			}
		};
		handleCaughtException((MINonNullComponentReference<?>)MJDialogUtil.getGlobalRootFrameForCaughtExceptions(), message, exception, runNow, refreshAllDialogs, theClientGlobals);
	}

	/**
	 * On Java 7 and newer, the handler becomes the default for every thread. Otherwise the handler
	 * class is named in the system property that older AWT reads for exceptions on the event
	 * thread.
	 */
	private static void registerThrowableHandler() {
		if (MThisPlatform.getThisPlatform().isJava170OrNewer()) {
			Thread.setDefaultUncaughtExceptionHandler(new MJThrowableHandler());
		} else {
			System.setProperty("sun.awt.exception.handler", MJThrowableHandler.class.getName());
		}
	}


	/**
	 * If the look and feel is already active, only the cut/copy/paste update runs. Otherwise an
	 * already created instance is reused, or the class is loaded by name and built with the
	 * default font and a Mac OS X flag. Every reflection failure is silently ignored, leaving the
	 * current look and feel in place.
	 */
	public static void setZalralixLookAndFeelInAppletOrApplication() {
		if (!MJLookAndFeelUtil.isZalralixLookAndFeel()) {
			if (MJLookAndFeelUtil.isZalralixLookAndFeelCreated()) {
				MJLookAndFeelUtil.setZalralixLookAndFeel();
			} else {
				// Load ZalralixLookAndFeel by reflection
				ClassLoader cl = MJLoginHandler.class.getClassLoader();
				try {
					Class<?> clazz = cl.loadClass("com.zalralix.plaf.ZalralixLookAndFeel");
					try {
						Constructor<?> constructor = clazz.getConstructor(String.class, boolean.class);
						try {
							Object obj = constructor.newInstance(new Object[] {MJClientGUIUtils.getDefaultFont(), MThisPlatform.getThisPlatform().isMacOSX()});
							// The loaded object is applied only if it really is a LookAndFeel.
							if (obj instanceof LookAndFeel) {
								MJLookAndFeelUtil.setLookAndFeel((LookAndFeel)obj);
							}
						} catch (IllegalArgumentException e) {
						} catch (InstantiationException e) {
						} catch (IllegalAccessException e) {
						} catch (InvocationTargetException e) {
						}
					} catch (NoSuchMethodException e) {
					} catch (SecurityException e) {
					}
				} catch (ClassNotFoundException e) {
				}
			}
		}
		// Runs in every case, including when loading failed.
		MJCutCopyPasteUtils.updateLookAndFeel();
	}

}
