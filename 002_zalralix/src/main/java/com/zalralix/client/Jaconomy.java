/*
 * Starts the Swing client in one of two modes, chosen by whether --analyzerurl is given. Without
 * it, the properties come from a server.cfg looked up from the jar's folder upward, and the client
 * gets a null connection. With it, the hex options are decoded into login credentials, a file
 * descriptor connection is started, and the properties are built from the URL. In both modes the
 * constructor runs init, and startHandling then lets the connection deliver messages.
 * getLoginHandle picks an interactive login or a credential login depending on whether credentials
 * exist.
 */
package com.zalralix.client;

import com.zalralix.api.MDialogAPIException;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.client.workspaceclient.connection.MIConnection;
import com.zalralix.client.workspaceclient.implementation.filedescriptorconnection.MJFileDescriptorConnection;
import com.zalralix.client.workspaceclient.implementation.nullconnection.MJNullConnection;
import com.zalralix.util.MAnalyzerLoginCredentials;
import com.zalralix.util.MClassUtil;
import com.zalralix.util.MThisPlatform;
import com.zalralix.widgets.MJSplashScreen;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;
import java.util.Properties;

import jargs.gnu.CmdLineParser;

/**
 * The Swing client. Without options it reads server.cfg beside its jar and shows the login dialog.
 * Started by the workspace client as its Java analyzer (--username, --userimage and --usertoken
 * hex-encoded, --analyzerurl), it logs in with the handed-over token and serves the workspace
 * client's requests over standard input and output.
 */
public class Jaconomy extends MStandaloneMain {

	/**
	 * Null in standalone mode, which makes getLoginHandle show the plain login.
	 */
	private final MAnalyzerLoginCredentials analyzerCredentials;

	private Jaconomy(final Properties props, final MIConnection connection, final MAnalyzerLoginCredentials analyzerCredentials) {
		this.analyzerCredentials = analyzerCredentials;
		// A refused login ends the process with status 0; any other failure during init goes to
		// uncaughtException.
		try {
			init(null, null, props, true, null, null, connection,
					analyzerCredentials != null ? analyzerCredentials.getUserName() : null, null,
					analyzerCredentials != null ? analyzerCredentials.getUserImage() : null, null);
		} catch (final MJLoginHandler.CouldNotLoginException e) {
			shutdown(0);
		} catch (final Throwable t) {
			uncaughtException(t, null, null, true);
		}
	}

	public static void main(final String[] args) {
		final CmdLineParser parser = new CmdLineParser();
		final CmdLineParser.Option userNameOption = parser.addStringOption("username");
		final CmdLineParser.Option userImageOption = parser.addStringOption("userimage");
		final CmdLineParser.Option userTokenOption = parser.addStringOption("usertoken");
		final CmdLineParser.Option analyzerUrlOption = parser.addStringOption("analyzerurl");
		final String analyzerUrl;
		final MAnalyzerLoginCredentials credentials;
		try {
			parser.parse(args);
			analyzerUrl = (String) parser.getOptionValue(analyzerUrlOption);
			// Credentials are built only when --analyzerurl is present; the other three options
			// are then required, and they are ignored otherwise. The user name is the hex of its
			// UTF-8 bytes, e.g. "6a6f" decodes to "jo"; the image and token stay raw bytes.
			credentials = analyzerUrl == null ? null
					: new MAnalyzerLoginCredentials(new String(hex(parser, userNameOption), StandardCharsets.UTF_8), hex(parser, userImageOption),
							hex(parser, userTokenOption));
		} catch (final CmdLineParser.OptionException | IllegalArgumentException e) {
			// A parser error, a missing option, or text that is not valid hex (odd length or other
			// characters) ends here with exit status 2.
			System.err.println(e.getMessage());
			System.err.println("Usage: [--username HEX --userimage HEX --usertoken HEX --analyzerurl URL]");
			System.exit(2);
			// Never reached after System.exit, but it lets the compiler treat the final locals as
			// assigned below.
			return;
		}
		setApplet(false);
		MThisPlatform.getThisPlatform().setWorkspaceAnalyzer(analyzerUrl != null);
		MThisPlatform.getThisPlatform().setSystemPropertiesForApplication();

		if (analyzerUrl == null) {
			// findFile searches the jar's folder and its parents, and falls back to the file
			// beside the jar.
			final File serverCfg = MClientProperties.findFile(MClassUtil.getFileForClass(Jaconomy.class), "server.cfg");
			try {
				new Jaconomy(makeProperties(serverCfg), new MJNullConnection(), null).startHandling();
			} catch (final IOException | GeneralSecurityException e) {
				uncaughtException(e, null, null, true);
			}
			return;
		}

		// The workspace client hears that this process runs before the (slower) login.
		final MIConnection connection = new MJFileDescriptorConnection();
		connection.start();
		final URL url;
		try {
			url = new URL(analyzerUrl);
		} catch (final MalformedURLException e) {
			// A bad URL is reported after the connection has already been started.
			uncaughtException(e, null, null, true);
			return;
		}
		final Properties props = makeProperties(url, null, null, null);
		// Kept in the properties under "analyzerurl" so the client can read the address later.
		props.setProperty("analyzerurl", analyzerUrl);
		new Jaconomy(props, connection, credentials).startHandling();
		// Lives until the workspace client asks it to shut down, which ends the JVM.
		try {
			Thread.currentThread().join();
		} catch (final InterruptedException e) {
			// Keeps the interrupt flag set; main then returns.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Decodes a required option from hex; a missing value throws IllegalArgumentException naming
	 * the option, which main reports as a usage error.
	 */
	private static byte[] hex(final CmdLineParser parser, final CmdLineParser.Option option) {
		final String value = (String) parser.getOptionValue(option);
		if (value == null) {
			throw new IllegalArgumentException("Missing --" + option.longForm());
		}
		return HexFormat.of().parseHex(value);
	}

	/** Once logged in, the connection hands its messages to the client. */
	private void startHandling() {
		// Handling starts only if init made this instance the current client globals; otherwise
		// the connection is not told to start handling.
		if (getClientGlobals() == this) {
			getEnvironment().getConnection().startHandling();
		}
	}

	@Override
	protected void exitOnError() {
		// Errors end the process with status -1, unlike the status 0 of a refused login.
		shutdown(-1);
	}

	@Override
	protected MGlobalDataModel.MLoginHandle getLoginHandle(final MJSplashScreen splashScreen, final Component parent, final MEnvironment env,
			final MGlobalDataModel.MBeforeLoginInfo beforeLoginInfo, final MIConnection connection, final String userName, final String password,
			final byte[] imageBytes, final byte[] ssoInUseFilter) throws MDialogAPIException, MJLoginHandler.CouldNotLoginException {
		if (this.analyzerCredentials == null) {
			// Standalone mode: the interactive login, with no credentials.
			return MJLoginHandler.login(splashScreen, parent, env, beforeLoginInfo, null);
		}
		// Analyzer mode: logs in with the credentials handed over, asks the workspace client for a
		// new token through the connection when needed, and uses before-login hooks that do
		// nothing.
		return MJLoginHandler.login(splashScreen, parent, env, beforeLoginInfo, this.analyzerCredentials, connection::sendGetNewLoginTokenRequest,
				new MJLoginHandler.BeforeLogin() {
					@Override
					public void beforeLogin() {
					}

					@Override
					public void loginDialogShown() {
					}
				});
	}
}
