package com.zalralix.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import com.zalralix.api.appcall.MAppCall;

/**
 * Where the server is and what the client knows about it, from the properties the client was
 * started with: "server_protocol", "host", "server_port", "path" (the web folder of the client),
 * "mmlpath" (the folder of the server commands), "helpdir", "analyzerurl".
 */
public class MDialogEnvironment {
	protected final Properties props;
	private final String host;
	private final String path;
	private volatile String webServerInfo = "";
	private volatile String ignoredVersionViolation;
	private volatile String zalralixIniFileName = "Zalralix.ini";

	protected MDialogEnvironment(final Properties props, final String hostName, final String pathName) {
		this.props = props;
		this.host = hostName != null ? hostName : props.getProperty("host", "localhost");
		this.path = trimSlash(pathName != null ? pathName : props.getProperty("path", ""));
	}

	static String trimSlash(final String p) {
		String s = p.trim();
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.isEmpty() || s.startsWith("/") ? s : "/" + s;
	}

	public String getServerProtocol() {
		return this.props.getProperty("server_protocol", "http");
	}

	public String getHost() {
		return this.host;
	}

	public boolean isServerPortDefined() {
		return this.props.getProperty("server_port") != null;
	}

	public int getServerPort() {
		return Integer.parseInt(this.props.getProperty("server_port", "-1").trim());
	}

	/** The web folder of the client on the server, e.g. "/zalralix". */
	public String getPath() {
		return this.path;
	}

	/** The path of the client's start file on the server. */
	public String getJNLPURL() {
		return this.path + "/jaconomy.jnlp";
	}

	/** @return the full URL of a path on the server, or null if it can not be formed. */
	public URL mmlFile2URL(final String file) {
		try {
			return new URL(getServerProtocol(), this.host, isServerPortDefined() ? getServerPort() : -1, file);
		} catch (final MalformedURLException e) {
			return null;
		}
	}

	/** The analyzer address the client was started with, or null. */
	public String getAnalyzerURL() {
		return this.props.getProperty("analyzerurl");
	}

	public String getWebServerInfo() {
		return this.webServerInfo;
	}

	public void setWebServerInfo(final String webServerInfo) {
		this.webServerInfo = webServerInfo != null ? webServerInfo : "";
	}

	public String getZalralixIniFileName() {
		return this.zalralixIniFileName;
	}

	/** Remembers a version check that failed but was ignored, for the about box. */
	public void setIgnoredVersionViolation(final String text) {
		this.ignoredVersionViolation = text;
	}

	public boolean isHelpDirDefined() {
		return this.props.getProperty("helpdir") != null;
	}

	/** The help page of a dialog: helpdir/&lt;dialog&gt;.htm. */
	public String getHelpForDialog(final String dialogName, final MAppCall appCall) {
		return helpUrl(dialogName.toLowerCase() + ".htm");
	}

	public String getHelpZalralixTOC() {
		return helpUrl("index.htm");
	}

	private String helpUrl(final String file) {
		final String dir = trimSlash(this.props.getProperty("helpdir", "/help"));
		final URL u = mmlFile2URL(dir + "/" + file);
		return u != null ? u.toExternalForm() : dir + "/" + file;
	}

	public boolean getValidateAnalyzerReportsDuringImport() {
		return Boolean.parseBoolean(this.props.getProperty("validateanalyzerreports", "false"));
	}

	/** Java, operating system and memory of this client, one per line. */
	public String getSysInfo() {
		final Runtime rt = Runtime.getRuntime();
		return "Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")\n" + "OS: " + System.getProperty("os.name") + " "
				+ System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")\n" + "Memory: " + rt.totalMemory() / (1024 * 1024) + " MB of "
				+ rt.maxMemory() / (1024 * 1024) + " MB\n";
	}

	/** Opens the window that shows the debug log. */
	public void showDebugWindow() {
		MDebugLogOutputStream.get().showWindow();
	}
}
