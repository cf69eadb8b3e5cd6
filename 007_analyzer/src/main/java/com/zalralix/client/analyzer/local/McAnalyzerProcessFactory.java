/*
 * Starts and caches one external analyzer JVM for this client. On first use, get() builds the
 * command: it needs a web user principal from the JAAS context, asks the analyzer web service for
 * the database's first analyzer URL, and checks that this URL answers. It then runs the bundled
 * analyzer jar with this JVM's java executable, heap, TLS, certificate-check and OS-specific
 * options, plus the user's hex-encoded login name, image and token. The process is held in a
 * static field guarded by the enum instance's monitor until reset() clears it; the next get() then
 * starts a new one.
 */
package com.zalralix.client.analyzer.local;

import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.api.lib.analyzer.protocol.McAnalyzerInfo;
import com.zalralix.api.lib.analyzer.protocol.McUrlInfo;
import com.zalralix.api.security.McZalralixWebUserPrincipal;
import com.zalralix.client.analyzer.McAnalyzerText;
import com.zalralix.client.analyzer.McProcess;
import com.zalralix.coupling.protocol.security.McSecureSocketUtil;
import com.zalralix.coupling.protocol.security.McSecureWSCClientURLConnectionSSLContextConfigurator;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.util.McByteUtil;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.typesafe.MiList;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum McAnalyzerProcessFactory {
	INSTANCE;

	private static final Logger logger = LoggerFactory.getLogger(McAnalyzerProcessFactory.class);

	private static final String JAVAANALYZERPREFIX = "com.zalralix.javaanalyzer.";
	private static final String JAVAANALYZERMX = JAVAANALYZERPREFIX + "mx";
	private final static String JAVAANALYZERDEBUG = JAVAANALYZERPREFIX + "debug";
	private final static String JAVAANALYZERDEBUGPORT = JAVAANALYZERPREFIX + "debugport";
	private final static String JAVAANALYZERDEBUGSUSPEND = JAVAANALYZERPREFIX + "debugsuspend";

	/**
	 * Heap size in MB, read from com.zalralix.javaanalyzer.mx, defaulting to 768 on the x86 arch
	 * and 4096 otherwise. A non-numeric value makes class initialization fail with
	 * NumberFormatException.
	 */
	private static final int javaAnalyzerMx = Integer.valueOf(System.getProperty(JAVAANALYZERMX, "x86".equals(Platform.getOSArch()) ? "768" : "4096"));
	private static final boolean javaAnalyzerDebugging = Boolean.valueOf(System.getProperty(JAVAANALYZERDEBUG, "false"));
	/**
	 * Port and suspend flag ("y" or "n") go into the -Xrunjdwp option only when debugging is on.
	 */
	private static final String javaAnalyzerDebuggingPort = System.getProperty(JAVAANALYZERDEBUGPORT, "8000");
	private static final String javaAnalyzerDebuggingSuspend = System.getProperty(JAVAANALYZERDEBUGSUSPEND, "n");

	public static boolean javaAnalyzerDebugging() {
		return javaAnalyzerDebugging;
	}

	/**
	 * Static, but only read or written while holding the INSTANCE monitor.
	 */
	private static MiOpt<McProcess> process = McOpt.none();

	public MiOpt<McProcess> get() {
		synchronized (this) {
			if (process.isDefined()) {
				return process;
			}
			// Builds the command only when no process exists; building it can throw McError, which
			// reaches the caller.
			return get(McAnalyzerCommand.getCommand());
		}
	}

	public boolean isStarted() {
		synchronized (this) {
			return process.isDefined();
		}
	}

	MiOpt<McProcess> get(final MiOpt<String[]> command)
	{
		synchronized (this) {
			// Checked again under the lock, so calling the one-argument overload directly also
			// never starts a second process.
			if (process.isNone()) {
				try {
					if (command.isDefined()) {
						process = McOpt.opt(new McProcess(new ProcessBuilder(command.get()).start()));
						// Both handleResponse calls run on the new process before it is returned,
						// still under the lock, so other callers wait until both have finished.
						process.get().handleResponse();
						process.get().handleResponse();
					}
				}
				catch (final IOException e) {
					if (logger.isErrorEnabled()) {
						logger.error("Could not start Analyzer process {}", e);
					}
				}
			}
			return process;
		}
	}

	/**
	 * Only forgets the process; nothing here stops it, so the next get() launches a new one.
	 */
	public void reset() {
		synchronized (this) {
			process = McOpt.none();
		}
	}

	private static final class McAnalyzerCommand {

		/**
		 * Returns none when getUrl found no analyzer URL, after getUrl has already shown an error
		 * dialog. Throws McError when there is no web user principal, the URL does not answer, or
		 * an IOException occurs.
		 */
		public static MiOpt<String[]> getCommand() {

			final MiOpt<McZalralixWebUserPrincipal> webUserPrincipal = McJaasUtil.getOptPrincipal(McZalralixWebUserPrincipal.class);
			if (webUserPrincipal.isNone()) {
				if (logger.isErrorEnabled()) {
					logger.error("No Zalralix Web User Principal");
				}
				throw McError.create("No Zalralix Web User Principal available");
			}

			try {
				final MiOpt<String> analyzerUrlOpt = getUrl(webUserPrincipal.get());
				if (analyzerUrlOpt.isDefined()) {
					final String analyzerUrl = analyzerUrlOpt.get();
					testAnalyzerConnection(analyzerUrl);

					// Converts the bundle entry URL to a file URL, so the jar has a real file path
					// for -jar.
					final URL jaconoomyMainJarFileURL = FileLocator.toFileURL(jaconoomyMainJarBundleURL);
					final List<String> tmpCommandAsList = new ArrayList<String>();
					tmpCommandAsList.addAll(Arrays.asList(new String[] {
							javaCommand,
							"-client"
					}));
					if (McOSToolbox.getOS() == MeOS.MACOS) {
						tmpCommandAsList.addAll(Arrays.asList(new String[] {
								"-Dapple.laf.useScreenMenuBar=true",
								"-Dcom.apple.macos.useScreenMenuBar=true"
						}));
					}
					tmpCommandAsList.addAll(Arrays.asList(new String[] {
							"-Xmx" + Integer.toString(javaAnalyzerMx) + "m",
							"-Djavax.xml.parsers.SAXParserFactory=org.apache.xerces.jaxp.SAXParserFactoryImpl",
							"-Dhttp.keepAlive=true",
							"-Dhttp.maxConnections=2"
					}));
					if (McOSToolbox.getOS() == MeOS.MACOS) {
						tmpCommandAsList.addAll(Arrays.asList(new String[] {
								"-Xdock:name=Analyzer",
								"-Dfile.encoding=UTF-8",
								"-Dsun.jnu.encoding=UTF-8"
						}));
					}
					// Passes this client's TLS protocol and cipher settings on, so the analyzer
					// connects with the same ones.
					tmpCommandAsList.add("-Dhttps.protocols=" + McSecureSocketUtil.getClientEnabledSecureSocketProtocolsAsString());
					tmpCommandAsList.add("-Djdk.tls.client.protocols=" + McSecureSocketUtil.getClientEnabledSecureSocketProtocolsAsString());
					tmpCommandAsList.add("-Dhttps.cipherSuites=" + McSecureSocketUtil.getClientEnabledSecureSocketCipherSuitesAsString());
					tmpCommandAsList.addAll(certificateCheckSystemProperties());
					if (McOSToolbox.getOS() == MeOS.WINDOWS) {
						tmpCommandAsList.addAll(Arrays.asList(new String[] {
								"-Dsun.java2d.dpiaware=false",
								"-Dsun.awt.noerasebackground=true",
								"-Dsun.awt.erasebackgroundonresize=true",
						}));
					}
					if (javaAnalyzerDebugging) {
						tmpCommandAsList.addAll(Arrays.asList(new String[] {
								"-Xdebug",
								"-Xnoagent",
								"-Xrunjdwp:transport=dt_socket,server=y,address=localhost:" + javaAnalyzerDebuggingPort + ",suspend=" + javaAnalyzerDebuggingSuspend
						}));
					}
					// JVM options must come before -jar; everything after the jar path is passed
					// to the analyzer's main method as arguments.
					tmpCommandAsList.addAll(Arrays.asList(new String[] {
							"-Dcom.zalralix.workspaceanalyzer=true",
							"-jar",
							removeStartSlashIf(jaconoomyMainJarFileURL.getPath()),
							"--username",
							McByteUtil.bytesToHexString(webUserPrincipal.get().getUserInformation().getLoginName().getBytes(Charset.forName("UTF-8"))),
							"--userimage",
							McByteUtil.bytesToHexString(webUserPrincipal.get().getUserImage()),
							"--usertoken",
							McByteUtil.bytesToHexString(webUserPrincipal.get().getUserToken()),
							"--analyzerurl",
							analyzerUrl
					}));

					return McOpt.opt(tmpCommandAsList.toArray(new String[tmpCommandAsList.size()]));
				}
				return McOpt.none();
			}
			catch (final IOException e) {
				if (logger.isErrorEnabled()) {
					logger.error("Could not locate Jaconoomy Main Jar Bundle: {}", jaconoomyMainJarBundleURL);
				}
				throw McError.create(McText.text("Could not locate Jaconoomy Main Jar Bundle: " + jaconoomyMainJarBundleURL), e);
			}
		}

		/**
		 * Connects with the client's SSL configuration and 5-second timeouts, then reads and
		 * closes the content. Any failure becomes McError, so no process is started.
		 */
		private static void testAnalyzerConnection(final String analyzerUrl)
		{
			try {
				final URLConnection connection = new URL(analyzerUrl).openConnection();
				McSecureWSCClientURLConnectionSSLContextConfigurator.getInstance().configureURLConnection(connection);
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.connect();
				final Object content = connection.getContent();
				if (content instanceof Closeable) {
					((Closeable) content).close();
				}
			}
			catch (GeneralSecurityException | IOException e) {
				if (logger.isErrorEnabled()) {
					logger.error("Could not open the analyzer URL: {}", analyzerUrl);
				}
				throw McError.create(McText.text("Could not open the analyzer URL: " + analyzerUrl), e);
			}
		}

		/**
		 * Static, so the language-mismatch warning appears at most once per JVM, even across
		 * reset().
		 */
		private static boolean noMatchingAnalyzerLanguageFoundWarningShown = false;

		private static MiOpt<String> getUrl(final McZalralixWebUserPrincipal webUserPrincipal) throws IOException {
			final String database = webUserPrincipal.getDatabaseShortname().asCanonical();
			final Locale locale = webUserPrincipal.getLocale();
			final MiList<McAnalyzerInfo> response = new McAnalyzerWebServiceClient().receiveResponse(database, McLocaleUtil.localeToDictionary(locale));
			if (response != null && !response.isEmpty()) {
				final McAnalyzerInfo analyzerInfo = response.get(0);
				if (analyzerInfo != null) {
					final List<McUrlInfo> urls = analyzerInfo.getUrls();
					if (urls != null && !urls.isEmpty()) {
						final McUrlInfo urlInfo = urls.get(0);
						if (!locale.equals(McLocaleUtil.dictionaryToLocale(urlInfo.getLanguage()))) {
							if (!noMatchingAnalyzerLanguageFoundWarningShown) {
								final StringBuilder serverLanguages = new StringBuilder();
								for (final McUrlInfo url : urls) {
									serverLanguages.append(url.getLanguage());
									serverLanguages.append(" ");
								}
								McAnalyzerUtil.showWarning(McAnalyzerText.noMatchingAnalyzerLanguageFoundText(
										database,
										McLocaleUtil.localeToDictionary(locale),
										urlInfo.getLanguage()));
								noMatchingAnalyzerLanguageFoundWarningShown = true;
							}
						}
						final StringBuilder url = new StringBuilder();
						url.append(urlInfo.getUrl());
						url.append("/Zalralix/JaconomyMP/analyzer_client_start.mml");
						return McOpt.opt(url.toString());
					}
					McAnalyzerUtil.showError(McAnalyzerText.noAnalyzerURLsFoundText(database));
				}
				else {
					McAnalyzerUtil.showError(McAnalyzerText.noAnalyzerInformationFoundText(database));
				}
			}
			else {
				McAnalyzerUtil.showError(McAnalyzerText.noAnalyzerResponseText(database));
			}
			return McOpt.none();
		}

		private static final String javaCommand;
		private static final String JAVA_HOME;
		private static final String JAVA_HOME_BIN;
		private static final URL jaconoomyMainJarBundleURL;
		private static final int TIMEOUT = 5000;

		static {
			// Uses the java executable of the running JVM, so a java.home of "/opt/jre" gives
			// "/opt/jre/bin/java". The jar entry is resolved once, when this class is first used.
			JAVA_HOME = System.getProperty("java.home");
			JAVA_HOME_BIN = JAVA_HOME + File.separator + "bin";
			javaCommand = JAVA_HOME_BIN + File.separator + "java";
			jaconoomyMainJarBundleURL = Platform.getBundle("com.zalralix.client.analyzer.external").getEntry("/lib/JaconomyMain.jar");
		}

	}

	/**
	 * On Windows, a file URL path like "/C:/x/JaconomyMain.jar" becomes "C:/x/JaconomyMain.jar";
	 * other systems and empty strings are returned unchanged.
	 */
	private static String removeStartSlashIf(final String s) {
		if (McOSToolbox.getOS() == MeOS.WINDOWS) {
			if (s.isEmpty()) {
				return s;
			}
			if (s.startsWith("/")) {
				return s.substring(1);
			}
			return s;
		}
		return s;
	}

	/**
	 * Returns "-Dname=value" with this JVM's value, or empty when the property is unset.
	 */
	private static Optional<String> certificateCheckSystemProperty(final String systemPropertyName)
	{
		final String systemPropertyValue = System.getProperty(systemPropertyName);
		return systemPropertyValue != null
				? Optional.of("-D" + systemPropertyName + "=" + systemPropertyValue)
				: Optional.<String> empty();
	}

	/**
	 * Forwards only those of the six revocation and renegotiation properties that are set here;
	 * for example, checkRevocation=true becomes "-Dcom.sun.net.ssl.checkRevocation=true".
	 */
	private static List<String> certificateCheckSystemProperties()
	{
		return Arrays.asList(
				certificateCheckSystemProperty("com.sun.security.enableCRLDP"),
				certificateCheckSystemProperty("com.sun.net.ssl.checkRevocation"),
				certificateCheckSystemProperty("com.sun.security.ocsp.timeout"),
				certificateCheckSystemProperty("com.sun.security.crl.timeout"),
				certificateCheckSystemProperty("sun.security.ssl.allowUnsafeRenegotiation"),
				certificateCheckSystemProperty("sun.security.ssl.allowLegacyHelloMessages")

				).stream()
				.filter(Optional::isPresent)
				.map(optional -> optional.get())
				.collect(Collectors.toList());
	}

}
