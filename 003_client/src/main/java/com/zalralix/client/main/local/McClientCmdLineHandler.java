/*
 * Parses the client's command line with a jargs CmdLineParser and keeps each option's value in a
 * field that the getters expose. Every option is registered with the parser by the field
 * initializers, which run before the constructor body; the constructor then adds grouped help
 * descriptions and an exception handler that collects error messages in a buffer read by getErrors
 * and emptied by clearErrors. parse must run before the getters return parsed values: it
 * normalises the raw arguments with translateArguments, reads each option, sets developer and
 * HTTPS system properties, and stores any leftover arguments. Some getters derive their result
 * instead of returning a field, by combining flags, filling in link defaults, filtering the --url
 * values or resolving --oldJRE names to folders under the install location.
 */
package com.zalralix.client.main.local;

import com.zalralix.api.links.McClientLink;
import com.zalralix.api.links.McLinkUtils;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.security.McLoginRules;
import com.zalralix.client.common.preferences.McDeveloperPreferencePage;
import com.zalralix.coupling.protocol.security.McSecureSocketUtil;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.cmdline.McBooleanOptionResponse;
import com.zalralix.util.cmdline.McCmdLineHandler;
import com.zalralix.util.cmdline.McIntegerOptionResponse;
import com.zalralix.util.cmdline.McStringOptionResponse;
import com.zalralix.util.configuration.McSystemProperty;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.platform.MiProductVersionInformation;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeList;
import com.zalralix.util.typesafe.MiSet;

import jargs.gnu.CmdLineParser;
import jargs.gnu.CmdLineParser.Option;
import jargs.gnu.CmdLineParser.OptionException;

import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class McClientCmdLineHandler extends McCmdLineHandler {
	/**
	 * Appended to a link string before it is parsed as a URI, and passed to the link builder as
	 * well, so buildClientLink and McClientLink.Builder work from the same suffix.
	 */
	private static final String URI_TRAILER = "/.";

	/**
	 * Every Option field below is created through this parser in its field initializer, so all
	 * options are registered before the constructor body runs; parse later reads every value back
	 * from this same instance.
	 */
	protected final CmdLineParser parser = new CmdLineParser();

	/**
	 * Stays undefined unless --connection, --socket or --rmi is given; parse never resets it, so a
	 * later parse without any of these keeps the earlier method.
	 */
	private MiKey connectMethod = McKey.undefined();
	/**
	 * parse appends the leftover arguments without clearing first, so calling parse twice keeps
	 * the leftovers from both calls.
	 */
	private final Collection<String> additionalArguments = new Vector<String>();

	/**
	 * null doubles as the default that parse passes for --menuspec, so the value from an earlier
	 * parse survives a later one that omits the option.
	 */
	private String menuSpec = null;
	private MiKey serverAddress = McKey.undefined();
	private MiOpt<Integer> serverPort = McOpt.none();
	/**
	 * Like menuSpec, the current value is the default for --shortname, so it only changes when the
	 * option is given.
	 */
	private String databaseShortname = null;
	private MiOpt<String> userName = McOpt.none();
	private MiOpt<String> password = McOpt.none();
	private MiOpt<String> reconnectToken = McOpt.none();
	/**
	 * Used as the default for --show-login-dialogs, so once it is true a later parse without the
	 * flag does not set it back to false.
	 */
	private boolean showLoginDialogs = false;
	private boolean metadataDisabled = false;
	/**
	 * These four flags are overwritten only when their option is defined on the command line;
	 * otherwise they keep their current value.
	 */
	private boolean isKeepRunningOnClose = false;
	private boolean isShowSystemTray = false;
	private boolean isHideWhenStarting = false;
	private boolean isNewInstance = false;
	/**
	 * Set only when --singleInstanceArea carries a non-null value, so it otherwise stays none.
	 */
	private MiOpt<String> singleInstanceArea = McOpt.none();
	/**
	 * Holds the raw value list from getOptionValues, with one entry per --url occurrence; getUrls
	 * filters and converts it.
	 */
	private MiOpt<Vector<?>> urlsAsOptionValues = McOpt.none();
	private MiKey theme = McKey.undefined();

	private boolean isTestMode = false;
	private boolean isDeveloper = false;
	private boolean disableCaching = false;
	private boolean skipVersionCheck = false;
	/**
	 * Raw single values as returned by the parser; getOldJREs uses the --oldJRE value only if it
	 * is a String, and parse hands the cipher-suite value straight to McSecureSocketUtil.
	 */
	private MiOpt<?> oldJREsAsOptionValue = McOpt.none();
	private MiOpt<?> httpsCipherSuitesAsOptionValue = McOpt.none();
	private boolean dontInstallAndUpdateValue = false;
	private boolean silentInstallAndUpdateValue = false;

	/**
	 * A set, so a rule that is repeated in --login-rules is stored once; parse adds to it without
	 * clearing, so rules from several parse calls accumulate.
	 */
	private final MiSet<MiKey> loginRules = McTypeSafe.<MiKey> createHashSet();

	/**
	 * Serves as the default in the --logconfigpath help text and as the fallback when parse finds
	 * no such option.
	 */
	private String logConfigurationFile = "logback.xml";
	protected final String CONNECTION_METHODS_SECTION = "Connection methods"; //NOT translated
	protected final String CONNECTION_OPTIONS_SECTION = "Connection options"; //NOT translated
	protected final String APP_OPTIONS_SECTION = "Application options"; //NOT translated

	// Option descriptions
	private static final char HELP_SHORT = 'h';
	private static final String HELP_LONG = "help";
	/**
	 * Static help strings such as this one are built when the class is loaded, before any instance
	 * exists, while the Option objects below are per instance.
	 */
	private static final String HELP_OPT = formatOption(HELP_SHORT, HELP_LONG, false, null);
	private final Option helpOpt = parser.addBooleanOption(HELP_SHORT, HELP_LONG);

	private static final char VERSION_SHORT = 'v';
	private static final String VERSION_LONG = "version";
	private static final String VERSION_OPT = formatOption(VERSION_SHORT, VERSION_LONG, false, null);
	private final Option versionOpt = parser.addBooleanOption(VERSION_SHORT, VERSION_LONG);

	private static final char DEBUG_SHORT = 'd';
	private static final String DEBUG_LONG = "debug";
	private static final String DEBUG_OPT = formatOption(DEBUG_SHORT, DEBUG_LONG, false, null);
	private final Option debugOpt = parser.addBooleanOption(DEBUG_SHORT, DEBUG_LONG);

	private static final String RMI_LONG = "rmi";
	protected static final String RMI_OPT = formatOption(RMI_LONG, false, null);
	/**
	 * Still read by parse, but only when --connection is absent.
	 */
	@Deprecated
	private final Option rmiOpt = parser.addBooleanOption(RMI_LONG);

	private static final String SOCKET_LONG = "socket";
	private static final String SOCKET_OPT = formatOption(SOCKET_LONG, false, null);
	@Deprecated
	private final Option socketOpt = parser.addBooleanOption(SOCKET_LONG);

	/**
	 * Package-private so that other classes in this package can refer to the option name.
	 */
	static final String CONNECTION_LONG = "connection";
	private static final String CONNECTION_OPT = formatOption(CONNECTION_LONG, false, "plugin-id");
	/**
	 * Takes precedence over --rmi and --socket: if it has a value, those two flags are not looked
	 * at.
	 */
	private final Option connectionOpt = parser.addStringOption(CONNECTION_LONG);

	/**
	 * The short and long names of the port, shortname, address and credential options are
	 * package-private constants so other classes in the package can build matching arguments.
	 */
	@SuppressWarnings("PMD:ImmutableField")
	static final char PORT_SHORT = 'p';
	@SuppressWarnings("PMD:ImmutableField")
	static final String PORT_LONG = "port";
	private static final String PORT_OPT = formatOption(PORT_SHORT, PORT_LONG, false, "server_port");
	/**
	 * An integer option, so a non-numeric value makes the parser throw an OptionException, which
	 * parse reports through handleError.
	 */
	private final Option serverPortOpt = parser.addIntegerOption(PORT_SHORT, PORT_LONG);

	@SuppressWarnings("PMD:ImmutableField")
	static final char SHORTNAME_SHORT = 's';
	@SuppressWarnings("PMD:ImmutableField")
	static final String SHORTNAME_LONG = "shortname";
	private static final String SHORTNAME_OPT = formatOption(SHORTNAME_SHORT, SHORTNAME_LONG, false, "database_shortname");
	private final Option serverShortnameOpt = parser.addStringOption(SHORTNAME_SHORT, SHORTNAME_LONG);

	@SuppressWarnings("PMD:ImmutableField")
	static final char ADDRESS_SHORT = 'a';
	@SuppressWarnings("PMD:ImmutableField")
	static final String ADDRESS_LONG = "address";
	private static final String ADDRESS_OPT = formatOption(ADDRESS_SHORT, ADDRESS_LONG, false, "server_address");
	private final Option serverAddressOpt = parser.addStringOption(ADDRESS_SHORT, ADDRESS_LONG);

	@SuppressWarnings("PMD:ImmutableField")
	static final String USERNAME_LONG = "username";
	private static final String USERNAME_OPT = formatOption(USERNAME_LONG, false, "username");
	private final Option userNameOpt = parser.addStringOption(USERNAME_LONG);

	@SuppressWarnings("PMD:ImmutableField")
	static final String RECONNECT_TOKEN_LONG = "token";
	private static final String RECONNECT_TOKEN_OPT = formatOption(RECONNECT_TOKEN_LONG, false, "token");
	private final Option reconnectTokenOpt = parser.addStringOption(RECONNECT_TOKEN_LONG);

	private static final String MENUSPEC_LONG = "menuspec";
	private static final String MENUSPEC_OPT = formatOption(MENUSPEC_LONG, false, "menuspec");
	private final Option menuSpecOpt = parser.addStringOption(MENUSPEC_LONG);

	@SuppressWarnings("PMD:ImmutableField")
	static final String PASSWORD_LONG = "password";
	private static final String PASSWORD_OPT = formatOption(PASSWORD_LONG, false, "password");
	private final Option passwordOpt = parser.addStringOption(PASSWORD_LONG);

	private static final String SHOW_LOGIN_DIALOGS_LONG = "show-login-dialogs";
	private static final String SHOW_LOGIN_DIALOGS_OPT = formatOption(SHOW_LOGIN_DIALOGS_LONG, false, null);
	private final Option showLoginDialogsOpt = parser.addBooleanOption(SHOW_LOGIN_DIALOGS_LONG);

	private static final String LOGINRULES_LONG = "login-rules";
	private static final String LOGINRULES_OPT = formatOption(LOGINRULES_LONG, false, null);
	/**
	 * Its value is a ';'-separated list that parseAndAddLoginValues splits into keys.
	 */
	private final Option loginRulesOpt = parser.addStringOption(LOGINRULES_LONG);

	@SuppressWarnings("PMD:ImmutableField")
	private static final char LOGCONFIG_SHORT = 'g';
	@SuppressWarnings("PMD:ImmutableField")
	private static final String LOGCONFIG_LONG = "logconfigpath";
	protected static final String LOGCONFIG_OPT = formatOption(LOGCONFIG_SHORT, LOGCONFIG_LONG, false, "log_config");
	private final Option logConfigOpt = parser.addStringOption(LOGCONFIG_SHORT, LOGCONFIG_LONG);

	private static final String KEEP_RUNING_ON_CLOSE_LONG = "keepRunningWhenClosingLastWindow";
	private static final String KEEP_RUNNING_ON_CLOSE_OPT = formatOption(KEEP_RUNING_ON_CLOSE_LONG, false, null);
	private final Option keepRunningOnCloseOpt = parser.addBooleanOption(KEEP_RUNING_ON_CLOSE_LONG);

	private static final String HIDE_WHEN_STARTING_LONG = "hideWhenStarting";
	private static final String HIDE_WHEN_STARTING_OPT = formatOption(HIDE_WHEN_STARTING_LONG, false, null);
	private final Option hideWhenStartingOpt = parser.addBooleanOption(HIDE_WHEN_STARTING_LONG);

	private static final String SHOW_SYSTEM_TRAY_LONG = "showSystemTray";
	private static final String SHOW_SYSTEM_TRAY_OPT = formatOption(SHOW_SYSTEM_TRAY_LONG, false, null);
	private final Option showSystemTrayOpt = parser.addBooleanOption(SHOW_SYSTEM_TRAY_LONG);

	private static final String METADATA_DISABLED_LONG = "disableMetadata";
	private static final String METADATA_DISABLED_OPT = formatOption(METADATA_DISABLED_LONG, false, null);
	private final Option disableMetadataOpt = parser.addBooleanOption(METADATA_DISABLED_LONG);

	private static final String NEW_INSTANCE_LONG = "new-instance";
	private static final String NEW_INSTANCE_OPT = formatOption(NEW_INSTANCE_LONG, false, null);
	private final Option newInstanceOpt = parser.addBooleanOption(NEW_INSTANCE_LONG);

	private static final String SINGLE_INSTANCE_AREA_LONG = "singleInstanceArea";
	private static final String SINGLE_INSTANCE_AREA_OPT = formatOption(SINGLE_INSTANCE_AREA_LONG, false, null);
	private final Option singleInstanceAreaOpt = parser.addStringOption(SINGLE_INSTANCE_AREA_LONG);

	private static final String URL_LONG = "url";
	private static final String URL_OPT = formatOption(URL_LONG, false, null);
	/**
	 * Same option rendered with the mandatory flag set; it is not added to this class's help
	 * descriptions.
	 */
	static final String URL_OPT_MANDATORY = formatOption(URL_LONG, true, null);
	private final Option urlOpt = parser.addStringOption(URL_LONG);
	/**
	 * Used both as the option name and, in the constructor, as the name of its help section.
	 */
	private static final String THEME = "theme";
	private static final String THEME_OPT = formatOption(THEME, false, null);
	private final Option themeOpt = parser.addStringOption(THEME);
	private static final String TEST_MODE_LONG = "test";
	private static final String TEST_MODE_OPT = formatOption(TEST_MODE_LONG, false, null);
	private final Option testModeOpt = parser.addBooleanOption(TEST_MODE_LONG);

	/**
	 * Registered without a help description; parse copies its value into a system property.
	 */
	private static final String DEVELOPERHQ = "developerHQ";
	private final Option developerOpt = parser.addBooleanOption(DEVELOPERHQ);

	private static final String UNUSED_DEVELOPER = "developer";
	private final Option unusedOpt = parser.addBooleanOption(UNUSED_DEVELOPER);

	private static final String DISABLE_CACHING = "disableCaching";
	private final Option disableCachingOpt = parser.addBooleanOption(DISABLE_CACHING);

	private static final String SKIP_VERSION_CHECK = "skipVersionCheck";
	private final Option skipVersionCheckOpt = parser.addBooleanOption(SKIP_VERSION_CHECK);

	/**
	 * A string such as "jre1,jre2" that getOldJREs resolves to folders under the install location.
	 */
	private static final String OLDJRE = "oldJRE";
	private final Option oldJREOpt = parser.addStringOption(OLDJRE);

	/**
	 * Passed unchanged to McSecureSocketUtil at the end of parse.
	 */
	private static final String HTTPSCIPHERSUITES = "httpsCipherSuites";
	private final Option httpsCipherSuitesOpt = parser.addStringOption(HTTPSCIPHERSUITES);

	private static final String DONTINSTALLANDUPDATE = "dontInstallAndUpdate";
	private final Option dontInstallAndUpdateOpt = parser.addBooleanOption(DONTINSTALLANDUPDATE);

	private static final String SILENTINSTALLANDUPDATE = "silentInstallAndUpdate";
	/**
	 * Only takes effect if --dontInstallAndUpdate is absent; see isSilentInstallAndUpdate.
	 */
	private final Option silentInstallAndUpdateOpt = parser.addBooleanOption(SILENTINSTALLANDUPDATE);

	/**
	 * Shared by the exception handler installed in the constructor, getErrors and clearErrors.
	 */
	private final StringBuffer errors;

	/**
	 * The options already exist when this body runs, because field initializers run first; only
	 * the help descriptions and error handling are added here.
	 */
	public McClientCmdLineHandler() {
		addOptionDescription("", new McOptionDescription(HELP_OPT, "Display this help text and exit")); //NOT translated
		addOptionDescription("", new McOptionDescription(VERSION_OPT, "Display the version of the client")); //NOT translated
		addOptionDescription("", new McOptionDescription(DEBUG_OPT, "Show the debug window")); //NOT translated
		addOptionDescription(CONNECTION_METHODS_SECTION, new McOptionDescription(RMI_OPT, "Connect to JServer service through RMI (default)")); //NOT translated
		addOptionDescription(CONNECTION_METHODS_SECTION, new McOptionDescription(SOCKET_OPT, "Connect directly to Zalralix server (for debugging)")); //NOT translated
		addOptionDescription(CONNECTION_METHODS_SECTION, new McOptionDescription(CONNECTION_OPT,
				"Specify the plugin-id of the connection factory to use")); //NOT translated
		// Port and shortname are listed with empty descriptions, so help shows only the formatted
		// option.
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(PORT_OPT, "")); //NOT translated
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(SHORTNAME_OPT, "")); //NOT translated
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(ADDRESS_OPT, "(default is 'localhost')")); //NOT translated
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(USERNAME_OPT, "name of user")); //NOT translated
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(RECONNECT_TOKEN_OPT, "reconnect token")); //NOT translated
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(MENUSPEC_OPT, "menu specification file name")); //NOT translated
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(PASSWORD_OPT, "password for user")); //NOT translated
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(SHOW_LOGIN_DIALOGS_OPT, "Always show login dialogs")); //NOT translated
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(LOGINRULES_OPT, "A ';' seperated list of login rules")); //NOT translated
		addOptionDescription(CONNECTION_OPTIONS_SECTION, new McOptionDescription(LOGCONFIG_OPT, "(default is '" + this.logConfigurationFile + "')")); //NOT translate
		addOptionDescription(APP_OPTIONS_SECTION, new McOptionDescription(KEEP_RUNNING_ON_CLOSE_OPT, "Keep application running after close button pressed flag.")); //NOT translate
		addOptionDescription(APP_OPTIONS_SECTION, new McOptionDescription(HIDE_WHEN_STARTING_OPT, "Hide the application when starting up, e.g. don't open any windows.")); //NOT translate
		addOptionDescription(APP_OPTIONS_SECTION, new McOptionDescription(SHOW_SYSTEM_TRAY_OPT, "Allow application to have system tray flag.")); //NOT translate
		addOptionDescription(APP_OPTIONS_SECTION, new McOptionDescription(METADATA_DISABLED_OPT, "Disables saving and restoring of client state.")); //NOT translate
		addOptionDescription(APP_OPTIONS_SECTION, new McOptionDescription(NEW_INSTANCE_OPT, "Always open a new client instance.")); //NOT translate
		addOptionDescription(APP_OPTIONS_SECTION, new McOptionDescription(SINGLE_INSTANCE_AREA_OPT, "Path to folder where the single instance lock files are kept.")); //NOT translate
		addOptionDescription(APP_OPTIONS_SECTION, new McOptionDescription(URL_OPT, "Open URL specified")); //NOT translate
		addOptionDescription(THEME, new McOptionDescription(THEME_OPT, "Choose a visual theme (classic or modern)")); //NOT translate
		addOptionDescription(APP_OPTIONS_SECTION, new McOptionDescription(TEST_MODE_OPT, "Run client in test mode")); //NOT translate

		// No descriptions for developer and for flags not in use:

		errors = new StringBuffer();
		// Runtime exceptions passed to this handler do not propagate; their messages are appended
		// one per line, so a caller finds out about bad input through getErrors.
		setExceptionHandler(new MiExceptionHandler() {

			@Override
			public void handleException(RuntimeException e) {
				errors.append(e.getMessage()).append('\n');
			}
		});
	}

	@Override
	public MiOpt<String> getErrors() {
		// Two collected messages "a" and "b" give "a\nb\n"; an empty buffer gives opt(null).
		return McOpt.opt(errors.length() > 0 ? errors.toString() : null);
	}

	@Override
	public void clearErrors() {
		errors.setLength(0);
	}

	@Override
	public void parse(String[] args) {
		try {
			// Arguments are normalised first, so "--url value" given as one argument reaches the
			// parser as two tokens.
			parser.parse(translateArguments(args));
			McBooleanOptionResponse debug = new McBooleanOptionResponse(parser, debugOpt, false);

			// TODO: remove debug:
			debug.getValue();

			McBooleanOptionResponse printHelp = new McBooleanOptionResponse(parser, helpOpt, false);

			// Help is handled before any other option is read, printing the version block and then
			// the usage.
			if (printHelp.getValue()) {
				printVersionInformation(System.out);
				printUsageAndExit(System.out);
			}

			McStringOptionResponse connectionResponse = new McStringOptionResponse(parser, connectionOpt, null);

			// Example: "--connection foo --socket" gives connectMethod foo, because the socket and
			// rmi flags are only read in the else branch.
			if (connectionResponse.getValue() != null) {
				connectMethod = McKey.key(connectionResponse.getValue());
			} else {
				McBooleanOptionResponse rmiResponse = new McBooleanOptionResponse(parser, rmiOpt, false);
				McBooleanOptionResponse socketResponse = new McBooleanOptionResponse(parser, socketOpt, false);

				// When both flags are given, the error is recorded and connectMethod keeps its
				// previous value.
				if (socketResponse.getValue() && rmiResponse.getValue()) {
					handleError("You cannot specify more than one connection method");
				} else if (socketResponse.getValue()) {
					connectMethod = McKey.key("SOCKET"); //NOT translated
				} else if (rmiResponse.getValue()) {
					connectMethod = McKey.key("RMI"); //NOT translated
				}
			}

			McStringOptionResponse serverAddressResponse = new McStringOptionResponse(parser, serverAddressOpt, null);
			// Assigned on every parse; when --address is absent, the null default is passed to
			// McKey.key.
			serverAddress = McKey.key(serverAddressResponse.getValue());

			McIntegerOptionResponse serverPortResponse = new McIntegerOptionResponse(parser, serverPortOpt, null);
			// A port of any integer value, negative ones included, is stored; buildClientLink
			// skips negative ports.
			serverPort = McOpt.opt(serverPortResponse.getValue());

			McStringOptionResponse serverShortnameResponse = new McStringOptionResponse(parser, serverShortnameOpt, databaseShortname);
			databaseShortname = serverShortnameResponse.getValue();

			McStringOptionResponse userNameResponse = new McStringOptionResponse(parser, userNameOpt, null);
			userName = McOpt.opt(userNameResponse.getValue());

			McStringOptionResponse reconnectTokenResponse = new McStringOptionResponse(parser, reconnectTokenOpt, null);
			reconnectToken = McOpt.opt(reconnectTokenResponse.getValue());

			McStringOptionResponse passwordResponse = new McStringOptionResponse(parser, passwordOpt, null);
			password = McOpt.opt(passwordResponse.getValue());

			McStringOptionResponse menuSpecResponse = new McStringOptionResponse(parser, menuSpecOpt, menuSpec);
			menuSpec = menuSpecResponse.getValue();

			McBooleanOptionResponse showLoginDialogsResponse = new McBooleanOptionResponse(parser, showLoginDialogsOpt, showLoginDialogs);
			showLoginDialogs = showLoginDialogsResponse.getValue();

			// If --login-rules is absent, the default rule string is split and added instead, so
			// the set is never left unfilled by a parse that gets this far.
			McStringOptionResponse loginRulesResponse = new McStringOptionResponse(parser, loginRulesOpt, McLoginRules.ZALRALIX.asString());
			parseAndAddLoginValues(loginRulesResponse.getValue());

			McStringOptionResponse logConfigOptionResponse = new McStringOptionResponse(parser, logConfigOpt, logConfigurationFile);
			logConfigurationFile = logConfigOptionResponse.getValue();

			McBooleanOptionResponse keepRunningOnCloseResponse = new McBooleanOptionResponse(parser, keepRunningOnCloseOpt, isKeepRunningOnClose);
			// Guarded by isDefined so an absent flag leaves the field as it was.
			if (keepRunningOnCloseResponse.isDefined()) {
				isKeepRunningOnClose = keepRunningOnCloseResponse.getValue();
			}

			McBooleanOptionResponse hideWhenStartingResponse = new McBooleanOptionResponse(parser, hideWhenStartingOpt, isHideWhenStarting);
			if (hideWhenStartingResponse.isDefined()) {
				isHideWhenStarting = hideWhenStartingResponse.getValue();
			}

			McBooleanOptionResponse showSystemTrayResponse = new McBooleanOptionResponse(parser, showSystemTrayOpt, isShowSystemTray);
			if (showSystemTrayResponse.isDefined()) {
				isShowSystemTray = showSystemTrayResponse.getValue();
			}

			McBooleanOptionResponse disableMetadataResponse = new McBooleanOptionResponse(parser, disableMetadataOpt, metadataDisabled);
			if (disableMetadataResponse.isDefined()) {
				metadataDisabled = disableMetadataResponse.getValue();
			}

			// Read here but acted on only after all other options are stored, so the version is
			// printed after parsing succeeds.
			McBooleanOptionResponse printVersion = new McBooleanOptionResponse(parser, versionOpt, false);

			McBooleanOptionResponse newInstanceResponse = new McBooleanOptionResponse(parser, newInstanceOpt, false);
			isNewInstance = newInstanceResponse.getValue();

			McStringOptionResponse singleInstanceAreaResponse = new McStringOptionResponse(parser, singleInstanceAreaOpt, null);
			if (singleInstanceAreaResponse.isDefined() && singleInstanceAreaResponse.getValue() != null) {
				singleInstanceArea = McOpt.opt(singleInstanceAreaResponse.getValue());
			}

			// Every occurrence of --url is kept, in command-line order.
			urlsAsOptionValues = McOpt.opt(parser.getOptionValues(urlOpt));

			McStringOptionResponse themeResponse = new McStringOptionResponse(parser, themeOpt, null);
			theme = McKey.key(themeResponse.getValue());

			McBooleanOptionResponse testModeResponse = new McBooleanOptionResponse(parser, testModeOpt, false);
			if (testModeResponse.isDefined()) {
				isTestMode = testModeResponse.getValue();
			}

			isDeveloper = new McBooleanOptionResponse(parser, developerOpt, false).getValue();
			// Written as "true" or "false" on every parse, so a later parse without --developerHQ
			// sets it back to "false".
			System.setProperty(McSystemProperty.IS_DEVELOPER, String.valueOf(isDeveloper));

			// The value comes from the developer preference page and does not depend on any
			// command-line option.
			final String DEVELOPER_OPT_VALUE = String.valueOf(McDeveloperPreferencePage.markAllTextLocale());
			System.setProperty(McSystemProperty.MARK_TEXT_BY_LOCALE, DEVELOPER_OPT_VALUE);

			disableCaching = new McBooleanOptionResponse(parser, disableCachingOpt, false).getValue();
			skipVersionCheck = new McBooleanOptionResponse(parser, skipVersionCheckOpt, false).getValue();
			oldJREsAsOptionValue = McOpt.opt(parser.getOptionValue(oldJREOpt));
			httpsCipherSuitesAsOptionValue = McOpt.opt(parser.getOptionValue(httpsCipherSuitesOpt));
			// Both install flags are stored raw; isSilentInstallAndUpdate combines them.
			dontInstallAndUpdateValue = new McBooleanOptionResponse(parser, dontInstallAndUpdateOpt, false).getValue();
			silentInstallAndUpdateValue = new McBooleanOptionResponse(parser, silentInstallAndUpdateOpt, false).getValue();

			// Arguments the parser did not consume, for example a bare file name, end up in
			// additionalArguments.
			additionalArguments.addAll(Arrays.asList(parser.getRemainingArgs()));

			if (printVersion.getValue()) {
				printVersionInformation(System.out);
			}

			// HTTPS system properties are set on every successful parse, with none as the first
			// argument and the --httpsCipherSuites value, possibly none, as the second.
			McSecureSocketUtil.setupHttpsSystemProperties(McOpt.<Object> none(), httpsCipherSuitesAsOptionValue);
		} catch (OptionException e) {
			// parser.parse throws this for unknown options or malformed values; when it does, none
			// of the fields above change.
			handleError(e.getMessage());
		}
	}

	// Splits an option and its value given as a single argument, e.g. "--url clientlink://host:port/database",
	// and strips surrounding quotes from values that had to be quoted because they contain spaces.
	String[] translateArguments(String[] args) {
		ArrayList<String> result = new ArrayList<>();
		for (String arg : args) {
			// The limit of 2 splits only at the first run of whitespace, so a value that itself
			// contains spaces stays in one piece.
			String[] parts = arg.split("\\s+", 2);
			// Checked before the split result is used, so an argument that does not start with '-'
			// is never split, even if it contains spaces.
			if (isSingleArg(arg)) {
				result.add(removePossibleLeadingAndTrailingQuotes(arg));
			} else if (parts.length == 1) {
				result.add(arg);
			} else if (parts.length == 2) {
				result.add(parts[0]);
				if (isSingleArg(parts[1])) {
					result.add(removePossibleLeadingAndTrailingQuotes(parts[1]));
				} else {
					result.add(parts[1]);
				}
			}
		}
		return result.toArray(new String[0]);
	}

	private boolean isSingleArg(String arg) {
		// && binds tighter than ||, so any argument that does not start with '-' counts as single,
		// and an argument starting with a quote always falls into that case.
		if (arg.startsWith("\"") && arg.endsWith("\"") || !arg.startsWith("-")) {
			return true;
		}
		return false;
	}

	private String removePossibleLeadingAndTrailingQuotes(String arg) {
		// Removes one leading quote together with the whitespace before it and one trailing quote
		// together with the whitespace after it: ' "a b" ' becomes 'a b', and '"abc' becomes
		// 'abc'.
		return arg.replaceAll("^\\s*\"|\"\\s*$", "");
	}

	public MiClientLink buildClientLink(String linkString) throws URISyntaxException {
		// Throws URISyntaxException for text that is not a valid URI, for example text containing
		// a space.
		URI uri = new URI(linkString + URI_TRAILER);
		// Without a scheme the value is treated as a database shortname.
		if (uri.getScheme() == null) {
			// Example: "mydb" becomes "mydb/.", which has no scheme, so the original text "mydb"
			// is turned into a URI by McLinkUtils instead.
			uri = McLinkUtils.toUri(McKey.key(linkString));
		}
		// The menu spec from --menuspec is carried into every link this method builds.
		McClientLink.Builder builder = new McClientLink.Builder(uri, menuSpec, URI_TRAILER);
		if (!builder.hasHost()) {
			// A link without a host gets the --address value, so parse must have run first.
			builder.setHost(getServerAddress().asString());
		}
		// The --port value is used only when the link has no port of its own and the value is
		// defined and not negative.
		if (!builder.hasPort() && serverPort.isDefined() && serverPort.get() >= 0) {
			builder.setPort(serverPort.get());
		}
		return builder.build();
	}

	private void parseAndAddLoginValues(String value) {
		// Example: "A;B" adds keys A and B; String.split drops trailing empty pieces, so "A;B;"
		// also gives two keys.
		String[] rules = value.split(";");
		for (String rule : rules) {
			loginRules.add(McKey.key(rule));
		}
	}

	@Override
	public Iterable<String> getAdditionalArguments() {
		// Returns the live collection, not a copy.
		return additionalArguments;
	}

	public MiKey getServerAddress() {
		return serverAddress;
	}

	public MiOpt<Integer> getServerPort() {
		return serverPort;
	}

	public MiKey getDatabaseShortname() {
		// Wraps the stored string in a new key on every call.
		return McKey.key(databaseShortname);
	}

	public MiOpt<String> getUserName() {
		return userName;
	}

	public MiOpt<String> getReconnectToken() {
		return reconnectToken;
	}

	public MiOpt<String> getPassword() {
		return password;
	}

	public MiKey getMenuSpec() {
		return McKey.key(menuSpec);
	}

	public boolean showLoginDialogs() {
		return showLoginDialogs;
	}

	public MiSet<MiKey> getLoginRules() {
		return loginRules;
	}

	public String getLogConfigFile() {
		return logConfigurationFile;
	}

	public MiKey getConnectMethod() {
		return connectMethod;
	}

	public boolean isDontInstallAndUpdate() {
		return dontInstallAndUpdateValue;
	}

	public boolean isSilentInstallAndUpdate() {
		// --dontInstallAndUpdate wins: with both flags given, this returns false.
		if (silentInstallAndUpdateValue && !isDontInstallAndUpdate()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isKeepRunningOnClose() {
		// Needs the system tray as well: --keepRunningWhenClosingLastWindow without
		// --showSystemTray gives false.
		if (isKeepRunningOnClose && isShowSystemTray) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isHideWhenStarting() {
		// Like isKeepRunningOnClose, hiding at startup is reported only when the system tray is
		// enabled too.
		if (isHideWhenStarting && isShowSystemTray) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isShowSystemTray() {
		return isShowSystemTray;
	}

	public boolean isMetadataDisabled() {
		return metadataDisabled;
	}

	public boolean isNewInstance() {
		return isNewInstance;
	}

	public MiOpt<String> getSingleInstanceArea() {
		return singleInstanceArea;
	}

	public void printVersionInformation(PrintStream ps) {
		// Prints the product name, a version line and a blank line; parse calls it for both --help
		// and --version.
		MiProductVersionInformation productVersionInfo = McClientResources.getProductVersionInformation(McText.empty());
		ps.println(productVersionInfo.getProductName());
		ps.println("Version            : " + productVersionInfo.getVersionNumber());
		ps.println("");
	}

	public MiOpt<McTypeSafeList<String>> getUrls() {
		// Non-String values and values that are blank after trimming are skipped, and an empty
		// result gives none instead of an empty list.
		if (urlsAsOptionValues.isDefined()) {
			McTypeSafeList<String> urlsAsStrings = new McTypeSafeList<>(new ArrayList<String>());
			for (Object urlAsOptionValue : urlsAsOptionValues.get()) {
				if (urlAsOptionValue instanceof String) {
					String urlAsString = (String) urlAsOptionValue;
					if (!urlAsString.trim().isEmpty()) { // Ignore empty values
						urlsAsStrings.add(urlAsString);
					}
				}
			}

			// Only on macOS are duplicates removed, keeping the first occurrence: "--url a --url '
			// ' --url a" gives [a] there and [a, a] elsewhere.
			if (McOSToolbox.getOS() == MeOS.MACOS) {
				// Remove duplicate URLs on Mac OS:
				Set<String> uniqueURLs = new LinkedHashSet<>(urlsAsStrings); // An ordered set
				urlsAsStrings.clear();
				urlsAsStrings.addAll(uniqueURLs);
			}

			if (!urlsAsStrings.isEmpty()) {
				return McOpt.opt(urlsAsStrings);
			} else {
				return McOpt.none();
			}
		}
		return McOpt.none();
	}

	public MiKey getTheme() {
		return theme;
	}

	/**
	 * Both arguments must be existing directories; the inner directory's parents are then walked
	 * upward and compared with File.equals, which compares pathnames without resolving them, so a
	 * relative and an absolute path to the same folder do not match.
	 */
	private static boolean isDirectoryInsideDirectory(File outerDirectory, File innerDirectory) {
		if (!outerDirectory.exists() || !outerDirectory.isDirectory()) {
			return false;
		}
		if (!innerDirectory.exists() || !innerDirectory.isDirectory()) {
			return false;
		}

		if (outerDirectory.equals(innerDirectory)) {
			return true;
		}

		File innerDirectoryParent = innerDirectory.getParentFile();
		while (innerDirectoryParent != null) {
			if (outerDirectory.equals(innerDirectoryParent)) {
				return true;
			}
			innerDirectoryParent = innerDirectoryParent.getParentFile();
		}

		return false;
	}

	/**
	 * Directories overlap when either one contains the other, or when they are equal.
	 */
	private static boolean isOldJREOverlappingCurrentJRE(File oldJRE, File currentJRE) {
		if (!isDirectoryInsideDirectory(oldJRE, currentJRE) && !isDirectoryInsideDirectory(currentJRE, oldJRE)) {
			return false;
		} else {
			return true;
		}
	}

	private static McTypeSafeList<String> splitOldJREs(String oldJREs) {
		/*
		 * Split the string into JRE strings using the separator string/expression.
		 */

		/*
		 * NOTE: The Java Runtime Environment (JRE) folder names follow the following rule:
		 *       "jre" + sequence number
		 */

		final String oldJREPrefix = "jre"; // jre<N> where N is a sequence number
		final String oldJRESeparator = ","; // JRE separator

		// Because the digits are optional and find() searches anywhere, any value that contains
		// "jre" passes this check.
		final Pattern oldJREsListPattern = Pattern.compile(oldJREPrefix + "[0-9]*" + "(" + oldJRESeparator + oldJREPrefix + "[0-9]*)*");
		// Matcher.find() accepts the list anywhere in the string:
		if (oldJREsListPattern.matcher(oldJREs).find()) {
			// This pattern must only be used for the --oldJRE option!!!

			// Grep the list of old JREs out of the string:
			McTypeSafeList<String> oldJREsSplit = new McTypeSafeList<>(new ArrayList<String>());
			// The whole value is split on ',' once the check passes, so "x,jre3" yields [x, jre3],
			// while "abc" yields an empty list.
			for (String jre : oldJREs.split(oldJRESeparator)) {
				oldJREsSplit.add(jre);
			}

			return oldJREsSplit;
		}
		// Otherwise (handled in where used):
		return new McTypeSafeList<>(new ArrayList<String>());
	}

	@SuppressWarnings("PMD:CyclomaticComplexity")
	public MiOpt<McTypeSafeList<File>> getOldJREs() {
		// Resolves each distinct name under the install location and keeps only existing
		// directories that neither contain nor lie inside the running JRE; an empty result at any
		// stage gives none.
		if (oldJREsAsOptionValue.isDefined()) {
			// The --oldJRE option value is only used if it was parsed as a String:

			McTypeSafeList<String> oldJREsAsStrings;

			// A value of any other type is treated like an empty list.
			if (oldJREsAsOptionValue.get() instanceof String) {
				oldJREsAsStrings = splitOldJREs((String) oldJREsAsOptionValue.get());
			} else {
				oldJREsAsStrings = new McTypeSafeList<>(new ArrayList<String>());
			}

			// Remove duplicate old JREs if any
			Set<String> uniqueOldJREs = new LinkedHashSet<>(oldJREsAsStrings); // An ordered set
			oldJREsAsStrings.clear();
			oldJREsAsStrings.addAll(uniqueOldJREs);

			if (!oldJREsAsStrings.isEmpty()) {
				// The old JRE folders are looked up in the install location:
				final String JAVA_HOME = "java.home";
				File currentJRE = new File(System.getProperty(JAVA_HOME));
				// Checked only when at least one name remains; an unusable java.home then ends the
				// call with an McError instead of a result.
				if (currentJRE.exists() && currentJRE.isDirectory()) {
					McTypeSafeList<File> oldJREsAsFiles = new McTypeSafeList<>(new ArrayList<File>());

					for (String uniqueOldJRE : uniqueOldJREs) {
						// Looked up on each pass of the loop; a null install location skips the
						// entry, so every name can be skipped and the result is none.
						Location installLocation = Platform.getInstallLocation(); // e.g. path to client
						if (installLocation != null) {
							File installLocationAsFile = FileUtils.toFile(installLocation.getURL());

							String installLocationAsPath = installLocationAsFile.getAbsolutePath();

							// Example: install location /opt/client and name jre2 give
							// /opt/client/jre2.
							File uniqueOldJREPath = new File(
									installLocationAsPath + File.separator + uniqueOldJRE);

							if (uniqueOldJREPath.exists() && uniqueOldJREPath.isDirectory()) {
								// The current JRE must not be included:
								if (!isOldJREOverlappingCurrentJRE(currentJRE, uniqueOldJREPath)) {
									oldJREsAsFiles.add(uniqueOldJREPath);
								}
							} // else: missing folders are skipped
						}
					}

					if (!oldJREsAsFiles.isEmpty()) {
						return McOpt.opt(oldJREsAsFiles);
					} else {
						return McOpt.none();
					}
				} else {
					throw McError.create("Unexpected 'java.home' system property value: '" + System.getProperty(JAVA_HOME) + "'");
				}
			} else {
				return McOpt.none();
			}
		} else {
			return McOpt.none();
		}
	}

	public boolean isTestMode() {
		return isTestMode;
	}

	public boolean isDeveloper() {
		return isDeveloper;
	}

	public boolean disableCaching() {
		return disableCaching;
	}

	public boolean skipVersionCheck() {
		return skipVersionCheck;
	}
}
