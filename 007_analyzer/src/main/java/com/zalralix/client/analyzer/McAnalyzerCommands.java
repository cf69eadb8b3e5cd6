/*
 * Sends requests to the analyzer process supplied by McAnalyzerProcessFactory, and opens web
 * analyzer reports in a browser. Public commands build a request and route it through a gate that
 * checks the factory's isStarted flag. The gate either performs the exchange or returns a fixed
 * fallback without contacting the process. The exchange writes the request object to the process
 * and returns the result of handleResponse; an IOException or an undefined process gives false.
 */
package com.zalralix.client.analyzer;

import com.zalralix.api.MiRegionalSettings;
import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.client.analyzer.local.McAnalyzerProcessFactory;
import com.zalralix.client.analyzer.protocol.requests.McForcedShutdownRequest;
import com.zalralix.client.analyzer.protocol.requests.McNeedsSaveRequest;
import com.zalralix.client.analyzer.protocol.requests.McShowReportRequest;
import com.zalralix.client.analyzer.protocol.requests.McShutdownRequest;
import com.zalralix.client.analyzer.protocol.requests.McUpdatePreferencesRequest;
import com.zalralix.client.analyzer.protocol.requests.MiAnalyzerRequest;
import com.zalralix.lib.client.eclipse.core.regionalsettings.McClientRegionalSettingsFactory;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for executing commands in the Analyzer
 *
 */
public final class McAnalyzerCommands {

	private static final Logger logger = LoggerFactory.getLogger(McAnalyzerCommands.class);

	/**
	 * No started check here: the request goes straight to the exchange, and its boolean result is
	 * discarded.
	 */
	public static void showReportInJavaAnalyzer(McShowReportRequest request) {
		executeCommand(request);
	}

	/**
	 * When no process is started this returns false and sends nothing.
	 */
	public static boolean shutdownJavaAnalyzer() {
		return executeCommandOnlyIfStarted(new McShutdownRequest(), false);
	}

	public static boolean forcedShutdownJavaAnalyzer() {
		return executeCommandOnlyIfStarted(new McForcedShutdownRequest(), false);
	}

	/**
	 * The started flag picks the gate: true sends only if the process is running, false sends only
	 * if it is not, and the skipped case returns true. Example: started=true with no running
	 * process gives true and no request.
	 */
	public static boolean updateFormatForJavaAnalyzer(boolean started, boolean mayShowErrorAlert) {
		MiRegionalSettings regionalSettings = McClientRegionalSettingsFactory.getInstance().getRegionalSettings();
		String dateFormat = regionalSettings.getShortDateFormat();
		String timeFormat = regionalSettings.getShortTimeFormat();
		char decimalSeparator = regionalSettings.getDecimalSeparator();
		int numberOfDecimals = regionalSettings.getNumberOfDecimals();
		char thousandSeparator = regionalSettings.getThousandSeparator();
		McUpdatePreferencesRequest request = new McUpdatePreferencesRequest(dateFormat, timeFormat, decimalSeparator, numberOfDecimals, thousandSeparator, mayShowErrorAlert);
		return executeCommand(request, started);
	}

	/**
	 * Returns false when nothing is started, without asking the process.
	 */
	public static boolean isDirtyJavaAnalyzer() {
		return executeCommandOnlyIfStarted(new McNeedsSaveRequest(), false);
	}

	/**
	 * This overload only selects the gate; the single-argument executeCommand does the exchange.
	 */
	private static boolean executeCommand(MiAnalyzerRequest request, boolean started) {
		return started ? executeCommandOnlyIfStarted(request) : executeCommandOnlyIfNotStarted(request);
	}

	private static boolean executeCommandOnlyIfStarted(MiAnalyzerRequest request) {
		return executeCommandOnlyIfStarted(request, true);
	}

	/**
	 * ifNotStartedResult is returned as is, and the process is never contacted in that case.
	 */
	private static boolean executeCommandOnlyIfStarted(MiAnalyzerRequest request, boolean ifNotStartedResult) {
		if (McAnalyzerProcessFactory.INSTANCE.isStarted()) {
			return executeCommand(request);
		} else {
			return ifNotStartedResult;
		}
	}

	/**
	 * When the process is already started this reports true and sends nothing.
	 */
	private static boolean executeCommandOnlyIfNotStarted(MiAnalyzerRequest request) {
		if (!McAnalyzerProcessFactory.INSTANCE.isStarted()) {
			return executeCommand(request);
		} else {
			return true;
		}
	}

	/**
	 * The response is read right after the write, so handleResponse reads the reply to this
	 * request.
	 */
	private static boolean executeCommand(MiAnalyzerRequest request) {
		MiOpt<McProcess> process = McAnalyzerProcessFactory.INSTANCE.get();
		try {
			if (process.isDefined()) {
				process.get().writeObject(request);
				return process.get().handleResponse();
			}
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Could not start the Analyzer process {}", e);
			}
		}
		// Reached when the factory returns no process or the write or read threw an IOException.
		return false;
	}

	/**
	 * On Windows the URL string goes to the SWT Program launcher; elsewhere the workbench external
	 * browser opens it. An empty option shows a warning instead.
	 */
	public static void showReportInWebAnalyzer(MiOpt<URL> analyzerURL) {
		if (analyzerURL.isDefined()) {
			if (McOSToolbox.getOS() == MeOS.WINDOWS) {
				if (analyzerURL.isDefined()) {
					Program.launch(analyzerURL.get().toExternalForm());
				}
			} else {
				IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
				// If the workbench offers no browser support, nothing is opened and no warning is
				// shown.
				if (browserSupport != null) {
					try {
						IWebBrowser webBrowser = browserSupport.getExternalBrowser();
						if (analyzerURL.isDefined()) {
							webBrowser.openURL(analyzerURL.get());
						}
					} catch (PartInitException pie) {
						// A browser that cannot be initialized becomes an McError, so the failure
						// reaches the caller.
						throw McError.create("Could not get shared external browser", pie);
					}
				}
			}
		} else {
			McAnalyzerUtil.showWarning(McAnalyzerText.noURLForWebClient());
		}
	}

}
