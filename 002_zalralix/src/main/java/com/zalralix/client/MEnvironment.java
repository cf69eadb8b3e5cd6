package com.zalralix.client;

import java.io.OutputStream;
import java.util.Properties;

import com.zalralix.client.workspaceclient.connection.MIConnection;

/**
 * The environment of the logged-in client: the server command paths, the link to a workspace
 * client, the debug settings. Each server command is a path under "mmlpath": e.g. the general
 * command with two arguments is "&lt;mmlpath&gt;/general2".
 */
public class MEnvironment extends MDialogEnvironment {
	/** Whether server calls are made while a callback of the server is being answered. */
	public enum DuringCallBackType {
		NO_CALLBACK, EVERY_CALLBACK
	}

	private final String mmlPath;
	private final MIConnection connection;
	private volatile DuringCallBackType duringCallback = DuringCallBackType.NO_CALLBACK;
	private volatile String defaultUserName;
	private volatile boolean failServerCalls;
	private volatile boolean overloadServerCalls;
	private volatile boolean programFailServerCalls;
	private volatile boolean programDelayServerCalls;
	private volatile boolean noRouteToHostServerCalls;
	private volatile boolean connectionRefusedServerCalls;
	private volatile boolean socketExceptionServerCalls;

	public MEnvironment(final Properties props, final String hostName, final String pathName, final MIConnection connection) {
		super(props, hostName, pathName);
		this.mmlPath = trimSlash(props.getProperty("mmlpath", getPath() + "/mml"));
		this.connection = connection;
		this.defaultUserName = props.getProperty("username");
	}

	private String mml(final String command) {
		return this.mmlPath + "/" + command;
	}

	public String getMMLVersion() {
		return mml("version");
	}

	public String getMMLZalralixIni() {
		return mml("zalralixini");
	}

	public String getMMLConnect() {
		return mml("connect");
	}

	public String getMMLGeneralCommand0Arg() {
		return mml("general0");
	}

	public String getMMLGeneralCommand1Arg() {
		return mml("general1");
	}

	public String getMMLGeneralCommand2Arg() {
		return mml("general2");
	}

	public String getMMLGeneralCommand3Arg() {
		return mml("general3");
	}

	public String getMMLGeneralCommand4Arg() {
		return mml("general4");
	}

	public String getMMLGeneralCommandDoc1Arg() {
		return mml("doc1");
	}

	/** Document with two arguments, the second a Content-Disposition. */
	public String getMMLGeneralCommandDoc2ArgCDis() {
		return mml("doc2cdis");
	}

	/** Document with two arguments, the second a Content-Description. */
	public String getMMLGeneralCommandDoc2ArgCDes() {
		return mml("doc2cdes");
	}

	public String getMMLGeneralCommandDoc3Arg() {
		return mml("doc3");
	}

	public String getMMLGetPrintDoc3Arg() {
		return mml("printdoc3");
	}

	public String getMMLDialogSL() {
		return mml("dialogsl");
	}

	public String getMMLSearch() {
		return mml("search");
	}

	public String getMMLMessages() {
		return mml("messages");
	}

	public String getMMLPreferences() {
		return mml("preferences");
	}

	public String getMMLGetWebServerFile() {
		return mml("webserverfile");
	}

	public String getMMLGetPlainFile() {
		return mml("plainfile");
	}

	public String getMMLGlobalAnalyzerClient() {
		return mml("analyzerclient");
	}

	public String getMMLTimeOutTest() {
		return mml("timeouttest");
	}

	public String getMMLDataTest() {
		return mml("datatest");
	}

	public String getMMLAsyncTest() {
		return mml("asynctest");
	}

	/** The link to the workspace client this client serves as Java analyzer, or null. */
	public MIConnection getConnection() {
		return this.connection;
	}

	public DuringCallBackType getDuringCallback() {
		return this.duringCallback;
	}

	public void setDuringCallback(final DuringCallBackType duringCallback) {
		this.duringCallback = duringCallback;
	}

	public String getDefaultUserName() {
		return this.defaultUserName;
	}

	public void setDefaultUserName(final String defaultUserName) {
		this.defaultUserName = defaultUserName;
	}

	/** When false, host names are looked up again for every connection. */
	public boolean getUseDNSCache() {
		return !"false".equalsIgnoreCase(this.props.getProperty("usednscache", "true"));
	}

	public OutputStream getDebugStream() {
		return MDebugLogOutputStream.get();
	}

	public boolean isZalralixIniDebugEnabled() {
		return Boolean.parseBoolean(this.props.getProperty("zalralixinidebug", "false"));
	}

	/** Opens the debug window at start when the property "debug" is true. */
	public void checkAndOpenDebugWindowAtStartUpIf() {
		if (Boolean.parseBoolean(this.props.getProperty("debug", "false"))) {
			showDebugWindow();
		}
	}

	// test switches of the debug window: make server calls fail in the named way
	public boolean getFailServerCalls() {
		return this.failServerCalls;
	}

	public boolean getOverloadServerCalls() {
		return this.overloadServerCalls;
	}

	public boolean getProgramFailServerCalls() {
		return this.programFailServerCalls;
	}

	public boolean getProgramDelayServerCalls() {
		return this.programDelayServerCalls;
	}

	public boolean getNoRouteToHostServerCalls() {
		return this.noRouteToHostServerCalls;
	}

	public boolean getConnectionRefusedServerCalls() {
		return this.connectionRefusedServerCalls;
	}

	public boolean getSocketExceptionServerCalls() {
		return this.socketExceptionServerCalls;
	}
}
