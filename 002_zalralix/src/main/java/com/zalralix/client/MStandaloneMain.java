/*
 * Starts the client as a standalone program. `init` builds an environment and runs the pre-login
 * server exchange on a worker thread while the calling thread sets the look and feel. Both threads
 * then meet at a two-party barrier, and any failure from the worker is rethrown here. After that,
 * `init` validates versions, gets a login handle from the subclass, clears temp directories and
 * passes everything to the superclass `init`. The two `makeProperties` overloads build connection
 * properties either from a config file plus a server reply, or from explicit parameters with a URL
 * as fallback.
 */
package com.zalralix.client;

import com.zalralix.api.MDialogAPIException;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.api.env.MVersionException;
import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.client.local.MText;
import com.zalralix.client.local.MTextFactory;
import com.zalralix.client.util.MJClientErrorUtil;
import com.zalralix.client.workspaceclient.connection.MIConnection;
import com.zalralix.gss.client.MKerberosSingleLoginCredentials;
import com.zalralix.lib.common.protocol.security.McSecureClientUrlConfigurator15;
import com.zalralix.util.MByteSerializer;
import com.zalralix.util.MDebugUtils;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MJDialogUtil;
import com.zalralix.util.MJLookAndFeelUtil;
import com.zalralix.util.MLogger;
import com.zalralix.util.MLoginCredentials;
import com.zalralix.widgets.MJSplashScreen;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

public abstract class MStandaloneMain extends MClientGlobals {

	/**
	 * Only the two login exceptions leave this method; every other throwable, including version
	 * errors and worker failures, is handed to `uncaughtException`.
	 */
	protected void init(final MJSplashScreen splashScreen, final @Nonnull Component parent, final Properties props, final boolean debugOpenAtStartUpIf, final String hostName, final String pathName, final MIConnection connection, final String userName, final String password, final byte[] imageBytes, final byte[] ssoInUseFilter) throws MJLoginHandler.CouldNotLoginException, MJLoginHandler.AlreadyLoggedInException {
		// The worker writes these and this thread reads them only after its own `await` returns,
		// so the barrier orders the writes before the reads.
		final AtomicReference<MGlobalDataModel.MBeforeLoginInfo> bli = new AtomicReference<MGlobalDataModel.MBeforeLoginInfo>();
		final AtomicReference<Throwable> bliThrowableToBeRethrown = new AtomicReference<Throwable>();

		final MEnvironment env = MGlobalDataModel.createEnvironment(props, hostName, pathName, connection);
		try {
			env.checkAndOpenDebugWindowAtStartUpIf();

			// The two parties are the worker and this thread, and neither passes `await` until
			// both have arrived.
			final CyclicBarrier barrier = new CyclicBarrier(2);
			final AtomicReference<Throwable> barrierThrowableToBeRethrown = new AtomicReference<Throwable>();

			// Connect to the server in a worker thread while the look and feel is set up here
			Thread beforeLoginThread = new Thread("'connectToServer' worker thread") {
				@Override
				public void run() {
					try {
						bli.set(MGlobalDataModel.connectToServer(env)); // the server communication before login
					} catch (Throwable mEx) {
						bliThrowableToBeRethrown.set(mEx);
					} finally {
						// Awaiting inside `finally` means the worker reaches the barrier even when
						// `connectToServer` throws; without it, the calling thread would block
						// forever at its own `await`.
						try {
							barrier.await();
						} catch (InterruptedException e) {
							// Failures of the wait itself are kept apart from connection errors so
							// the calling thread can rethrow them separately.
							barrierThrowableToBeRethrown.set(e);
						} catch (BrokenBarrierException e) {
							barrierThrowableToBeRethrown.set(new MInternalError("Broken barrier for 'connectToServer' worker thread", e));
						}
					}
				}
			};
			// A new thread inherits its creator's priority, so it is set to normal explicitly.
			beforeLoginThread.setPriority(Thread.NORM_PRIORITY);
			beforeLoginThread.start();

			// Sampling runs only when the "jvm:samples" log category is active, and it writes to
			// the environment's debug stream.
			if (MLogger.isLogging("jvm:samples")) {
				MDebugUtils.startSampling(new PrintStream(env.getDebugStream()));
			}

			// This runs in parallel with the worker's server exchange, which is the reason the
			// worker exists.
			MStandaloneMain.setZalralixLookAndFeelInAppletOrApplication();

			// Here we need to wait for the other thread to connect to the server....
			barrier.await();
			// The connection error is checked first, so when both are set it is the one reported.
			final Throwable bliThrowable = bliThrowableToBeRethrown.get();
			if (bliThrowable != null) {
				throw bliThrowable; // rethrown here in the calling thread
			}
			final Throwable barrierThrowable = barrierThrowableToBeRethrown.get();
			if (barrierThrowable != null) {
				throw barrierThrowable;
			}

			final MGlobalDataModel.MBeforeLoginInfo beforeLoginInfo = bli.get();
			// When the server exchange returned info, its ini settings and localized
			// OK/Cancel/Yes/No texts are applied before the login step.
			if (beforeLoginInfo != null) {
				WorkAroundJava17u25.pickUpZalralixIni(beforeLoginInfo.getZalralixIni());

				final MText localizedTexts = beforeLoginInfo.getLocalizedTexts();
				MJLookAndFeelUtil.setLookAndFeelTexts(localizedTexts.OKButton(), localizedTexts.CancelButton(), localizedTexts.YesAndTrueText(), localizedTexts.NoAndFalseText());
			}
			try {
				bli.get().getVersionInfo().getVersionInfo().validate(env, bli.get().getZalralixIni());
			} catch (MVersionException e1) {
				throw new MExternalError(e1.getMessage());
			}

			// The ini is dumped only when the environment enables it and the server actually sent
			// one.
			if (env.isZalralixIniDebugEnabled()) {
				final MZalralixIni mc = bli.get().getZalralixIni();
				if (mc != null) {
					mc.zalralixIniDebug(env.getDebugStream());
				}
			}

			final MGlobalDataModel.MLoginHandle loginHandle = getLoginHandle(splashScreen, parent, env, bli.get(), connection, userName, password, imageBytes, ssoInUseFilter);
			// `File.delete` does not remove non-empty directories, so only files and empty
			// subdirectories are cleared.
			cleanTempDirs();
			super.init(env, bli.get(), loginHandle, true, debugOpenAtStartUpIf);

		} catch (MJLoginHandler.CouldNotLoginException e) {
			throw e;
		} catch (MJLoginHandler.AlreadyLoggedInException e) {
			throw e;
		} catch (Throwable t) {
			// `bli.get()` may still be null here when the failure happened before or during the
			// server exchange.
			uncaughtException(t, env, bli.get(), true);
		}
	}

	/**
	 * Subclasses decide here how credentials are obtained and the login is performed, using the
	 * pre-login info gathered in `init`.
	 */
	protected abstract MGlobalDataModel.MLoginHandle getLoginHandle(MJSplashScreen splashScreen, Component parent, MEnvironment env, MGlobalDataModel.MBeforeLoginInfo beforeLoginInfo, MIConnection connection, String userName, String password, byte[] imageBytes, byte[] ssoInUseFilter) throws MJLoginHandler.AlreadyLoggedInException, MDialogAPIException, MJLoginHandler.CouldNotLoginException;

	/**
	 * Loads the file, then sends "application=yes" to its "url" entry and loads the reply into the
	 * same `Properties`, so reply keys override file keys of the same name; I/O and security
	 * errors reach the caller.
	 */
	public static Properties makeProperties(final File url_cfg) throws IOException, GeneralSecurityException {
		final FileInputStream fis = new FileInputStream(url_cfg);
		final Properties props = new Properties();
		try {
			props.load(fis);
		} finally {
			fis.close();
		}
		final String url = props.getProperty("url");
		final URLConnection uc = new java.net.URL(url).openConnection();
		// Connection settings must be applied before `getOutputStream` opens the connection.
		McSecureClientUrlConfigurator15.getInstance().configureURLConnection(uc);
		uc.setDoInput(true);
		uc.setDoOutput(true);
		final PrintStream printStream = new PrintStream(uc.getOutputStream());
		printStream.print("application=yes");
		// Closing the stream sends the request body before the response is read.
		printStream.close();
		final InputStream in = uc.getInputStream();
		props.load(in);
		in.close();

		return props;
	}

	private static int getDefaultPortIf(final URL url) {
		final int port = url.getPort();
		return port != -1 ? port : url.getDefaultPort();
	}

	/**
	 * Queries `errorURL` if any of the three parameters is null; otherwise it uses them directly.
	 * Either way it adds protocol and port taken from `errorURL`. Failures show an alert and call
	 * `shutdown(0)`, and whatever was gathered is returned.
	 */
	protected static Properties makeProperties(final java.net.URL errorURL, final String hostname, final String path, final String mmlPath) {
		final Properties props = new Properties();
		try {
			if (hostname == null || path == null || mmlPath == null) {
				// if hostname, path or mmlPath is null, get info from URL:
				final URLConnection uc = errorURL.openConnection();
				McSecureClientUrlConfigurator15.getInstance().configureURLConnection(uc);
				uc.setDoInput(true);
				uc.setDoOutput(true);
				final PrintStream printStream = new PrintStream(uc.getOutputStream());
				printStream.print("application=yes");
				printStream.close();
				final InputStream in = uc.getInputStream();
				props.load(in);
				in.close();
			} else {
				// use given parameters
				props.setProperty("host", hostname);
				props.setProperty("path", path);
				props.setProperty("mmlpath", mmlPath);
			}
			props.setProperty("server_protocol", errorURL.getProtocol());
			props.setProperty("server_port", Integer.valueOf(getDefaultPortIf(errorURL)).toString());

		} catch (GeneralSecurityException gsex) {
			gsex.printStackTrace();
			final MJAlerts alerts = new MJAlerts((MINonNullComponentReference) MJDialogUtil.getGlobalRootFrameForAlerts());
			alerts.showError(MJClientErrorUtil.getNetworkCommunicationErrorText(gsex, MTextFactory.getLocalizingMTextForErrorHandling()));
			shutdown(0);
		} catch (IOException ioex) {
			ioex.printStackTrace();
			final MJAlerts alerts = new MJAlerts((MINonNullComponentReference) MJDialogUtil.getGlobalRootFrameForAlerts());
			alerts.showError(MJClientErrorUtil.getNetworkCommunicationErrorText(ioex, MTextFactory.getLocalizingMTextForErrorHandling()));
			shutdown(0);
		}
		return props;
	}

	/**
	 * Deletes each direct entry of the directory and ignores whether each deletion worked.
	 */
	private void cleanDir(final File dir) {
		final File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			//noinspection ResultOfMethodCallIgnored
			files[i].delete();
		}
	}

	private void cleanTempDirs() {
		cleanDir(MClientProperties.getAnalyzerOutputDir());
		cleanDir(MClientProperties.getImageOutputDir());
	}

	/**
	 * The debug and native-SSO settings go through static setters before the ticket is fetched.
	 * The ticket bytes are turned into a string tagged as external SSO. Any throwable becomes an
	 * `MInternalError` that keeps only the message, not the cause.
	 */
	protected MLoginCredentials trySingleSignOn(String host, String path, String password, Map<String, String> properties, boolean isDebug, boolean serverSsoInUse, final boolean webBrokerInUse) throws MInternalError {
		try {
			MKerberosSingleLoginCredentials.setDebug(isDebug);
			MKerberosSingleLoginCredentials.setNativeSSO(serverSsoInUse);
			final byte[] ticket = MKerberosSingleLoginCredentials.getTicket(host, path, password, properties, webBrokerInUse);
			return new MSingleLoginCredentials(MByteSerializer.convertBytesToString(ticket), MSingleLoginCredentials.SSO_External);
		} catch (final Throwable e) {
			throw new MInternalError("Unable to get credentials: " + e.getMessage());
		}
	}
}
