/*
 * Runs the local desktop client from command line to exit. The constructor parses the launch
 * arguments, shows the splash screen, opens the metadata stores, starts logging, and wires the
 * single-instance guard and URL handling. run either hands over to an already running client,
 * relaunches to switch language, or enters a retry loop: choose connection settings from ranked
 * sources, handshake, optionally ask the user, create the proxy (with a possible update and
 * version check), log in, then build the model, state and GUI layers inside the client context.
 * The optional fields for server, user and handshake data and the showConnectionDialog flag carry
 * state between loop passes, and a finally block disconnects and persists metadata after each
 * pass.
 */
package com.zalralix.client.main.local;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.zalralix.api.McCallException;
import com.zalralix.api.McClientContextManager;
import com.zalralix.api.McInterruptedException;
import com.zalralix.api.McLoginReconfigurationException;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.cache.McClientConfigurationStrategy;
import com.zalralix.api.cache.MiCacheHandler;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.connection.McServerConnectionInfo.MeConnectionType;
import com.zalralix.api.connection.McUserConnectionInfo;
import com.zalralix.api.credentials.McEmptyCredentials;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.api.links.McLinkUtils;
import com.zalralix.api.links.MiClientLinkInvoker;
import com.zalralix.api.messages.McApiText;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixSystemPrincipal;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.version.McVersion;
import com.zalralix.api.version.MiCompatibilityRule;
import com.zalralix.api.version.MiVersion;
import com.zalralix.client.McClientApplication;
import com.zalralix.client.McClientInstanceGuard;
import com.zalralix.client.client.gui.MiClientGui4Main;
import com.zalralix.client.client.gui.MiClientGuiFactory;
import com.zalralix.client.client.model.MiClientModel4Main;
import com.zalralix.client.client.model.MiClientModelFactory;
import com.zalralix.client.client.model.util.McP2UpdateManager;
import com.zalralix.client.client.model.util.McP2UpdateManager.MeP2InstallOrUpdateNextStep;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.client.proxy.MiClientProxyFactory;
import com.zalralix.client.client.state.MiClientState4Main;
import com.zalralix.client.client.state.MiClientStateFactory;
import com.zalralix.client.common.action.McNonStandardActionFactory;
import com.zalralix.client.common.logging.MiLogHandler;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.preferences.McLanguagePreferencePage;
import com.zalralix.client.common.preferences.McMetadataPreferencePage;
import com.zalralix.client.handshake.McHandshakeClient;
import com.zalralix.client.layer.gui.theme.McClientThemeManager;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.main.MiMainFactory;
import com.zalralix.client.main.local.McClientCmdBuilder.McCmd;
import com.zalralix.client.main.login.McConnectionInfoDialog;
import com.zalralix.client.main.login.McLoginCallbackHandler;
import com.zalralix.client.main.restart.McClientRestartCallback;
import com.zalralix.client.provider.popup.McPopupService;
import com.zalralix.coupling.handshake.McApplicationConfiguration;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.handshake.McVersionConfiguration;
import com.zalralix.coupling.protocol.McCouplingServiceFactoryExtensionPoint;
import com.zalralix.coupling.protocol.MiCouplingServiceFactory;
import com.zalralix.eclipse.core.file.McPlatformUtil;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.equinox.MiExtensionPoint.MiExtensionContribution;
import com.zalralix.logging.McLogbackLoader;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataFileSystemPersistenceService;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MeMetadataRemovePolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.metadata.MiMetadataPersistenceService;
import com.zalralix.metadata.MiMetadataPersistentContext;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.os.MiOSTool;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.resources.McShellIcons;
import com.zalralix.urlhandler.McUrlHandlerForClient;
import com.zalralix.urlhandler.MiHandleUrlListener;
import com.zalralix.urlhandler.MiUrlHandlerForClient;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiId;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.debug.McDebugFormattingUtil;
import com.zalralix.util.debug.McDebugSummaryDump;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.errorhandling.McErrorUtil;
import com.zalralix.util.errorhandling.MiErrorInformation;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.messages.McUtilText;
import com.zalralix.util.platform.McProductVersionInformation;
import com.zalralix.util.platform.MiProductVersionInformation;
import com.zalralix.util.services.McServiceException;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeList;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McClientRunnable extends McClientMain implements Runnable {

  /**
   * Path segments for initializeTheme and its helpers: flags live at
   * system.parameters.<flag>.Boolean1 or system.parameters.<flag>.<company number>.Boolean1, and
   * the company number at company.info.CompanyNumber.
   */
  private static final String SYSTEM = "system";
  private static final String PARAMETERS = "parameters";
  private static final String ENABLE_DARK_THEME = "EnableDarkTheme";
  private static final String ENABLE_CUSTOM_FONTS = "EnableCustomFonts";
  private static final String BOOLEAN1 = "Boolean1";
  private static final String COMPANY = "company";
  private static final String INFO = "info";
  private static final String COMPANY_NUMBER = "CompanyNumber";
  private static final Logger logger = LoggerFactory.getLogger(McClientRunnable.class);
  /**
   * First subfolder under the user location; the server-login, user-login and per-user client
   * metadata stores all sit below it, each one folder level deeper than the last.
   */
  private static String CLIENT_METADATA_ROOT_FOLDER = "client metadata";
  private final McLogbackLoader logbackLoader;

  /**
   * Starts as EXIT_OK; run overwrites it on quit, on a restart exception, on a language relaunch,
   * or with the code returned by setupAndRunAction, and getTerminationCode hands it out.
   */
  private Integer terminationCode = IApplication.EXIT_OK;
  /**
   * Passed to reset as disposeContext in every finally of run; only a McRestartRequiredException
   * changes it, to the exception's logoutBeforeRestart value.
   */
  private boolean logoutOnExit = true;
  /**
   * When false, the connection loop first tries to connect with the current settings; it is set
   * true before each attempt so a skipped or failing attempt ends at the dialog, and cleared once
   * a handshake succeeds. The constructor sets it when the user opted out of connecting without
   * asking and no reconnect token was given.
   */
  private boolean showConnectionDialog = false;
  /**
   * Only ever turned on: the loop ORs in the command-line request, and every McError sets it, so
   * once login dialogs are needed they stay on for all later attempts.
   */
  private boolean showLoginDialogs = false;
  /**
   * Null in silent install/update mode; setupAndRunAction disposes and nulls it before the GUI
   * opens, and the outer loop recreates it at the start of a later pass when not silent.
   */
  private McSplashScreen splash = null;
  protected final McClientCmdLineHandler cmdLineHandler;
  /**
   * Current server choice; each pass feeds it back into getPreferredServerConnectionInfo so values
   * the user typed earlier outrank command line and metadata.
   */
  private MiOpt<McServerConnectionInfo> optServerConnectionInfo = McOpt.none();
  /**
   * None until the first login; while none, getUserConnectionInfo is asked to build credentials
   * from command line and metadata, so credentials are built only on the first attempt.
   */
  private MiOpt<McUserConnectionInfo> optUserConnectionInfo = McOpt.none();
  /**
   * Package-visible; read by getDefaultProtocol and showConnectionDialog. It is cleared before
   * each handshake so a handshake that throws does not leave the previous server's response
   * behind.
   */
  MiOpt<McHandshakeResponse> optHandshakeResponse = McOpt.none();
  /**
   * Set only when the connection dialog returns OK and reset at the start of each outer pass;
   * persistServerConnectionInfoMetadata writes nothing unless it is defined.
   */
  private MiOpt<McServerConnectionInfo> optUserInputServerConnectionInfo = McOpt.none();
  /**
   * Loaded from server-login metadata with default true, replaced by the dialog's choice, and
   * stored again whenever user-entered settings are persisted.
   */
  private boolean connectWithoutAsking = true;
  /**
   * run asks it whether another client is running; setupAndRunAction starts its link server before
   * the GUI and stops it after the GUI returns.
   */
  private final McClientInstanceGuard guard;

  /**
   * The proxy is created in createProxyLayer; model, state and GUI follow in setupAndRunAction,
   * each built from the previous one. reset nulls all four, so the getters below return null
   * outside a session.
   */
  private MiClientProxy4Main clientProxy;
  private MiClientModel4Main clientModel;
  private MiClientState4Main clientState;
  private MiClientGui4Main clientGui;
  private final MiHandleUrlListener urlListener;
  /**
   * Per-user store created after login; createModelLayer calls get on it, so it must be defined
   * before setupAndRunAction runs. run persists it in every finally.
   */
  private MiOpt<MiMetadataPersistentContext> clientMetadataContext = McOpt.none();
  /**
   * Store under the install location's configuration folder; lowest-ranked source for connection
   * settings and username, and the only source of ALLOW_RECONFIGURATION.
   */
  private final MiMetadataContext installerMetadataContext;
  /**
   * Store directly under the client metadata root; holds connection settings entered in the dialog
   * and the connect-without-asking choice.
   */
  private final MiMetadataPersistentContext serverLoginMetadataContext;
  /**
   * Store one level below, keyed by server address and port; none while the server settings are
   * incomplete. Supplies the username and a database value that getPreferredDatabase moves into
   * the server-login store.
   */
  private MiOpt<MiMetadataPersistentContext> userLoginMetadataContext = McOpt.none();

  /**
   * Name of the ini file that tryUpdatingClientIfNecessary reads next to the launcher before and
   * after an update.
   */
  private static String zalralixIniFileName = "Zalralix.ini";
  private static String eclipseLauncherSystemProperty = "eclipse.launcher";
  /**
   * Reads Zalralix.ini from the directory of the eclipse.launcher executable, using the platform
   * default charset. Throws FileNotFoundException when the property is missing or blank, or when
   * the file is not there.
   */
  private static String getZalralixIniFileContents() throws IOException {
    String eclipseLauncherAsString = System.getProperty(eclipseLauncherSystemProperty);

    if( eclipseLauncherAsString != null && !eclipseLauncherAsString.trim().isEmpty()) {
      File eclipseLauncherAsFile = new File(eclipseLauncherAsString);
      if(eclipseLauncherAsFile.exists() && eclipseLauncherAsFile.isFile()) {
        File eclipseLauncherParentDirectory = eclipseLauncherAsFile.getParentFile();
        if(eclipseLauncherParentDirectory != null && eclipseLauncherParentDirectory.exists() && eclipseLauncherParentDirectory.isDirectory()) {
          File zalralixIniAsFile = new File(eclipseLauncherParentDirectory,zalralixIniFileName);

          if(zalralixIniAsFile.exists() && zalralixIniAsFile.isFile()) {
            InputStreamReader zalralixIniFileReader = null;
            try {
              zalralixIniFileReader = new InputStreamReader(new FileInputStream(zalralixIniAsFile));
              StringBuilder zalralixIniStringBuilder = new StringBuilder();
              int c;
              // Read one character at a time until -1; the full text is kept because the before
              // and after copies are compared with equals, so any change in content counts.
              while((c=zalralixIniFileReader.read()) != -1) {
                zalralixIniStringBuilder.append((char)c);
              }
              return zalralixIniStringBuilder.toString();
            } finally {
              if(zalralixIniFileReader != null) {
                zalralixIniFileReader.close();
              }
            }
          }
        }
      }
    }
    throw new FileNotFoundException("'"+zalralixIniFileName+"' not found next to: '"+ (eclipseLauncherAsString != null ? eclipseLauncherAsString : "null") + "'");
  }

  /**
   * Run through McClientContextManager.runInContext after login, so all layer construction and the
   * GUI session happen inside the client context. It returns the GUI's exit code, except restart
   * and relaunch codes, which it converts to McRestartRequiredException for run's catch block to
   * turn into the termination code.
   */
  private final PrivilegedExceptionAction<Integer> setupAndRunAction = new PrivilegedExceptionAction<Integer>() {

    @Override
    public Integer run() throws McRestartRequiredException {
      McClientConfig clientConfig = getClientConfig();

      // Window title suffix: developer mode gives " - <user> <host>:<port> <system>", otherwise "
      // - <user>". For example user u1 with role Standard yields " - u1", with role Admin " - u1
      // (Admin)".
      MiText nameExtention = clientConfig.isDeveloper() ? getDevelopmentNameExtension()
          : getStandardNameExtension();
      McProductVersionInformation versionInfo = McClientResources.getProductVersionInformation(nameExtention);

      MiMainFactory mainFactory = McMainFactory.getInstance();

      // Order matters: state is built from the model's state view and the GUI from the state's GUI
      // view, so each layer needs the one before it.
      clientModel = createModelLayer(mainFactory, versionInfo);
      if (logger.isDebugEnabled()) {
        logger.debug("Model layer created");
      }

      clientState = createStateLayer(mainFactory, clientModel);
      if (logger.isDebugEnabled()) {
        logger.debug("State layer created");
      }

      clientGui = createGUIlayer(mainFactory, clientState, clientConfig);
      if (logger.isDebugEnabled()) {
        logger.debug("Gui layer created");
      }

      // Registered before the GUI exists so actions created by it can reach this client; run
      // clears it with null after its loop.
      McNonStandardActionFactory.setClientMain(McClientRunnable.this);
      // disableCachingIfNecesssary reaches the cache handler through the proxy, which is set by
      // now because login has completed.
      disableCachingIfNecesssary();
      // Between startServer and stopServer other launches can forward links to this running
      // client; stopServer runs only when createGui returns normally.
      guard.startServer(McClientApplication.getLinkInvoker());

      // The splash stays up through layer construction and goes away just before the theme and GUI
      // appear.
      if (splash != null) {
        splash.dispose();
        splash = null;
      }

      initializeTheme();

      // Blocks for the whole GUI session and returns the application exit code.
      Integer exitCode = clientGui.createGui();
      guard.stopServer(McClientApplication.getLinkInvoker());

      // Restart and relaunch codes travel as an exception with logout requested, so run persists
      // the connection metadata, stores the code and leaves its loop.
      if (exitCode == IApplication.EXIT_RESTART || exitCode == IApplication.EXIT_RELAUNCH) {
        throw new McRestartRequiredException(exitCode, true);
      }
      return exitCode;
    }

    // A theme key from the command line outranks the environment. The environment yields "classic"
    // only when the dark-theme flag is defined and false; an undefined flag counts as dark and
    // yields an undefined key. Custom fonts need their flag defined and true and, on Windows, also
    // a client not started as a new instance.
    private void initializeTheme() {
      MiKey themeFromCommandLine = getClientConfig().getTheme();

      MiEnvironment companyNumber = McEnvironmentManager.getEnvironment().getEnvironment(COMPANY)
      .getEnvironment(INFO).getEnvironment(COMPANY_NUMBER);

      MiEnvironment darkTheme = McEnvironmentManager.getEnvironment().getEnvironment(SYSTEM)
      .getEnvironment(PARAMETERS).getEnvironment(ENABLE_DARK_THEME);
      MiEnvironment companySpecificDarkTheme = resolveCompanySpecificTheme(companyNumber, darkTheme);
      boolean hasDarkTheme = companySpecificDarkTheme.isDefined()
          ? companySpecificDarkTheme.getValue(McBooleanDataValue.class).booleanValue()
          : true;
      MiKey themeFromEnvironment = hasDarkTheme ? McKey.undefined() : McKey.key("classic");

      MiEnvironment modernFonts = McEnvironmentManager.getEnvironment().getEnvironment(SYSTEM)
      .getEnvironment(PARAMETERS).getEnvironment(ENABLE_CUSTOM_FONTS);
      MiEnvironment companySpecificModernFonts = resolveCompanySpecificTheme(companyNumber, modernFonts);
      boolean useModernFonts = companySpecificModernFonts.isDefined()
          ? companySpecificModernFonts.getValue(McBooleanDataValue.class).booleanValue()
              && (McOSToolbox.getOS() != MeOS.WINDOWS || !cmdLineHandler.isNewInstance())
          : false;

      McClientThemeManager.getClientInstance().initializeTheme(McKey.getPrioritized(themeFromCommandLine, themeFromEnvironment),
          useModernFonts);
    }

    // With a defined company number such as 7, the flag <flag>.7.Boolean1 is used if <flag>.7
    // exists; otherwise, or without a company number, <flag>.Boolean1 is used.
    private MiEnvironment resolveCompanySpecificTheme(MiEnvironment companyNumberEnv, MiEnvironment defaultEnv) {
      if (companyNumberEnv.isDefined()) {
        String companyNumber = companyNumberEnv.getValue(McStringDataValue.class).stringValue();
        MiEnvironment companySysParEnv = defaultEnv.getEnvironment(companyNumber);
        if (companySysParEnv.isDefined()) {
          return companySysParEnv.getEnvironment(BOOLEAN1);
        }
      }
      return defaultEnv.getEnvironment(BOOLEAN1);
    }

    private MiText getDevelopmentNameExtension() {
      StringBuilder developmentNameExtension = new StringBuilder(" - ");

      String separator = " ";
      developmentNameExtension.append(getUser())
      .append(separator)
      .append(getConnection())
      .append(separator)
      .append(getSystem());

      return McText.text(developmentNameExtension.toString());
    }

    private MiText getStandardNameExtension() {
      StringBuilder standardNameExtension = new StringBuilder(" - ");
      standardNameExtension.append(getUser());
      return McText.text(standardNameExtension.toString());
    }

    // Falls back to a placeholder text when the proxy has no user principal; the role Standard is
    // omitted and any other role is appended in parentheses.
    private MiText getUser() {
      MiText user = McText.text("<undefined user>");
      MiOpt<McZalralixUserPrincipal> optZalralixUserPrincipal = clientProxy.getZalralixUserPrincipal();
      if (optZalralixUserPrincipal.isDefined()) {
        McZalralixUserPrincipal zalralixUserPrincipal = optZalralixUserPrincipal.get();
        String userRole = zalralixUserPrincipal.getUserRole();
        userRole = userRole.equals("Standard")? "" : (" (" + userRole + ")");
        user = McText.text(zalralixUserPrincipal.getUserName() + userRole);
      }
      return user;
    }

    // Uses the resolved server address and port of the current settings, or a placeholder when
    // none are set.
    private MiText getConnection() {
      MiText connection = McText.text("<undefined connection>");
      if (optServerConnectionInfo.isDefined()) {
        McServerConnectionInfo serverConnectionInfo = optServerConnectionInfo.get();
        connection = McText.text(serverConnectionInfo.getServerAddress().asString() + ":" + serverConnectionInfo.getServerPort());
      }
      return connection;
    }

    // Name of the system principal attached to the logged-in user, or a placeholder before login.
    private MiText getSystem() {
      MiText system = McText.text("<undefined system>");
      MiOpt<McZalralixUserPrincipal> optZalralixUserPrincipal = clientProxy.getZalralixUserPrincipal();
      if (optZalralixUserPrincipal.isDefined()) {
        McZalralixUserPrincipal zalralixUserPrincipal = optZalralixUserPrincipal.get();
        McZalralixSystemPrincipal systemPrincipal = zalralixUserPrincipal.getSystemPrincipal();
        system = McText.text(systemPrincipal.getName());
      }
      return system;
    }
  };

  public McClientRunnable(McClientCmdLineHandler cmdLineHandler) {
    this.cmdLineHandler = cmdLineHandler;
    // The platform's application arguments, minus the JUnit launcher options, must be parsed
    // before anything below reads cmdLineHandler.
    MiList<String> argsList = getApplicationArgs();
    cmdLineHandler.parse(argsList.toArray(new String[0]));
    /*
     *  Create the splash screen as soon as possible to ensure fast launch of client - except for silent install and update
     */
    if (cmdLineHandler.isSilentInstallAndUpdate()) {
      splash = null;
      new Display(); // needed for MessageDialogs
    } else {
      splash = new McSplashScreen();
    }
    // Server-login store at <user location>/client metadata and installer store at <install
    // location>/configuration; both must exist before connectWithoutAsking is read.
    serverLoginMetadataContext = getMetadateContext(McPlatformUtil.getUserLocation(), McKey.key(CLIENT_METADATA_ROOT_FOLDER).asFilename());
    installerMetadataContext = getMetadateContext(McPlatformUtil.getInstallLocation(), McKey.key("configuration").asFilename());
    // Nothing stored means true, so a first start connects without showing the dialog.
    connectWithoutAsking = serverLoginMetadataContext.pullMetadata(McClientMainMetadataKeys.CONNECT_WITHOUT_ASKING,
        McMetadataDefaultValueProvider.create(true)).toBoolean();
    // A reconnect token means the client is reconnecting automatically, so the dialog is not
    // forced even if the user asked to be asked.
    if (!connectWithoutAsking && !cmdLineHandler.getReconnectToken().isDefined()) {
      showConnectionDialog = true;
    }

    // Set before run, because getPreferredLocale checks test mode when initLocaleManager runs.
    McClientApplication.setTestMode(cmdLineHandler.isTestMode());
    McClientApplication.setDeveloper(cmdLineHandler.isDeveloper());

    String logFileName = cmdLineHandler.getLogConfigFile();
    // Logging is configured from the command-line log file setting here and stopped only at the
    // end of run's login branch.
    logbackLoader = new McLogbackLoader(logFileName);
    logbackLoader.start(10);

    guard = createClientInstanceGuard(cmdLineHandler.getSingleInstanceArea());

    // Each URL goes to the link invoker of another running client if the guard knows one,
    // otherwise to this application's invoker; any failure is logged and shown in an error dialog.
    urlListener = new MiHandleUrlListener() {
      public void handleUrl(String url, boolean isLaunchURL, boolean isLastActive, boolean isActive) {
        try {
          invokeLinkInClient(url);
        } catch (Exception e) {
          if (logger.isErrorEnabled()) {
            logger.error("URL could not be handled: {}", e);
          }
          MessageDialog.openError(null, McApiText.zalralixClientTitle().asString(), e.getMessage());
        }
      }

      private void invokeLinkInClient(String url) throws RemoteException, URISyntaxException, UnsupportedEncodingException {
        URI uri = null;
        try {
          // A string that is not a valid URI is handed to McLinkUtils.encodeBadUrl; if that still
          // gives null, or the invoker refuses the link, the user sees the link-launch error
          // instead.
          uri = new URI(url);
        } catch (URISyntaxException e) {
          uri = McLinkUtils.encodeBadUrl(url);
        }
        MiClientLinkInvoker linkInvoker = getLinkInvoker();
        if (uri != null && linkInvoker.canAcceptLink(uri)) {
          linkInvoker.invokeLink(uri);
        } else {
          String msg = McClientText.linkLaunchReuseError(url).asString();
          MessageDialog.openError(null, McApiText.zalralixClientTitle().asString(), msg);
        }
      }

      private MiClientLinkInvoker getLinkInvoker() {
        return guard.getOtherClientLinkInvoker().getElse(McClientApplication.getLinkInvoker());
      }
    };

    // The listener is registered before command-line URLs are queued, so queued URLs have a
    // receiver once the handler processes them.
    McUrlHandlerForClient.getHandler().addHandleUrlListener(urlListener);

    // register commandline URLs
    MiOpt<McTypeSafeList<String>> urls = cmdLineHandler.getUrls();
    if (urls.isDefined()) {
      McUrlHandlerForClient.getHandler().addArgumentsToQueue(urls.get());
    }

    // The debug dump reads live fields at dump time, so every getter checks for a missing proxy or
    // settings and answers NotApplicable before login or after reset.
    McDebugSummaryDump.setDebugSummaryDump(new McDebugSummaryDump.MiDebugSummaryDump() {

      @Override
      public String getUserNameInformation() {
        if (clientProxy != null) {
          MiOpt<McZalralixUserPrincipal> optZalralixUserPrincipal = clientProxy.getZalralixUserPrincipal();
          if (optZalralixUserPrincipal.isDefined()) {
            return optZalralixUserPrincipal.get().getUserName();
          }
        }
        return McDebugFormattingUtil.NotApplicable();
      }

      @Override
      public String getServerAddress() {
        if (optServerConnectionInfo != null && optServerConnectionInfo.isDefined()) {
          return optServerConnectionInfo.get().getSpecifiedServerAddress().asString();
        } else {
          return McDebugFormattingUtil.NotApplicable();
        }
      }

      @Override
      public String getServerPort() {
        if (optServerConnectionInfo != null && optServerConnectionInfo.isDefined()) {
          return Integer.toString(optServerConnectionInfo.get().getServerPort());
        } else {
          return McDebugFormattingUtil.NotApplicable();
        }
      }

      @Override
      public String getConnectionType() {
        if (optServerConnectionInfo != null && optServerConnectionInfo.isDefined()) {
          return optServerConnectionInfo.get().getConnectMethod().asString();
        } else {
          return McDebugFormattingUtil.NotApplicable();
        }
      }

      // The environment value system.shortname is tried first, with lookup errors ignored; then a
      // non-blank company typed at login; otherwise NotApplicable.
      @Override
      public String getDatabaseShortname() {
        // try the system parameters first
        String shortnameEnvironmentKey = "system.shortname";
        MiEnvironment globalEnvironment = McEnvironmentManager.getEnvironment();
        if (globalEnvironment != null) {
          MiEnvironment databaseShortnameEnvironment = globalEnvironment.getEnvironment(shortnameEnvironmentKey);
          if (databaseShortnameEnvironment != null) {
            try {
              String databaseShortname = databaseShortnameEnvironment.getValue(String.class);
              if (databaseShortname != null) {
                return databaseShortname;
              }
            } catch (MiEnvironment.NoMatchingElementException | MiEnvironment.NoUniqueElementException e) {
              // ignore, fall back to the login information
            }
          }
        }
        // maybe we have a db shortname typed in the login screen
        if (optUserConnectionInfo != null && optUserConnectionInfo.isDefined()) {
          String databaseShortname = optUserConnectionInfo.get().getDatabaseShortname().asString();
          if (databaseShortname != null && !databaseShortname.trim().isEmpty()) {
            return databaseShortname;
          }
        }
        return McDebugFormattingUtil.NotApplicable();
      }
    });
  }

  /**
   * Layers are dropped before the proxy is disconnected; any Throwable from disconnect is only
   * logged so run's finally block can still persist metadata.
   */
  private void reset(boolean disposeContext) {
    clientGui = null;
    clientState = null;
    clientModel = null;

    if (clientProxy != null) {
      try {
        clientProxy.disconnect(disposeContext);
      } catch (Throwable t) {
        if(logger.isErrorEnabled()) {
          logger.error("Failed to log out cleanly", t);
        }
      }
    }

    clientProxy = null;

    if(logger.isInfoEnabled()) {
      logger.info("clean-up completed");
    }
  }

  @Override
  public MiClientProxy4Main getClientProxy() {
    return this.clientProxy;
  }

  @Override
  public MiClientModel4Main getClientModel() {
    return this.clientModel;
  }

  @Override
  public MiClientState4Main getClientState() {
    return this.clientState;
  }

  @Override
  public MiClientGui4Main getClientGui() {
    return this.clientGui;
  }

  /**
   * Recursively marks the directory and everything below it readable and writable; a null from
   * listFiles is skipped, leaving that directory's contents untouched.
   */
  private static void makeDirectoryRW(File directory) {
    if (directory.exists() && directory.isDirectory()) {
      directory.setWritable(true);
      directory.setReadable(true);
      File[] filesAndDirectories = directory.listFiles();
      if (filesAndDirectories != null) {
        for (File fileOrDirectory : filesAndDirectories) {
          if (fileOrDirectory.isDirectory()) {
            makeDirectoryRW(fileOrDirectory);
          } else {
            fileOrDirectory.setWritable(true);
            fileOrDirectory.setReadable(true);
          }
        }
      }
    }
  }

  private static void makeOldJRERW(File oldJRE) {
    if (oldJRE.exists() && oldJRE.isDirectory()) {
      makeDirectoryRW(oldJRE);
    }
  }

  /**
   * The tree is made writable first so deleteDirectory can remove read-only files; IO and security
   * errors are logged and startup continues without the deletion.
   */
  private static void deleteOldJRE(File oldJRE) {
    if (oldJRE.exists() && oldJRE.isDirectory()) {
      try {
        makeOldJRERW(oldJRE);
        try {
          FileUtils.deleteDirectory(oldJRE);
        } catch (IOException ioe) {
          if (logger.isErrorEnabled()) {
            logger.error("Unable to delete old JRE at '" + oldJRE.getAbsolutePath() + "' because '" + ioe.getMessage() + "'");
          }
        }
      } catch (SecurityException se) {
        if (logger.isErrorEnabled()) {
          logger.error("Unable to make old JRE read/write at '" + oldJRE.getAbsolutePath() + "' because '" + se.getMessage() + "'");
        }
      }
    }
  }

  /**
   * Deletes <launcher dir>/<jreName> only when it is a symbolic link whose target is gone
   * (Files.exists follows links), which is the case after deleteOldJRE removed the JRE it pointed
   * to.
   */
  private static void deleteOldJRESymLink(String jreName) {
    String eclipseLauncherPath = System.getProperty("eclipse.launcher");
    File eclipselauncherAsFile = new File(eclipseLauncherPath);
    if (eclipselauncherAsFile.exists() && eclipselauncherAsFile.isFile()) {
      File eclipseLauncherParentAsFile = eclipselauncherAsFile.getParentFile();
      if (eclipseLauncherParentAsFile != null && eclipseLauncherParentAsFile.exists() && eclipseLauncherParentAsFile.isDirectory()) {
        File symLinkAsFile = new File(eclipseLauncherParentAsFile, jreName);
        Path symLinkAsPath = symLinkAsFile.toPath();
        if(Files.isSymbolicLink(symLinkAsPath) && !Files.exists(symLinkAsPath)) {
          try {
            Files.deleteIfExists(symLinkAsPath);
          } catch (IOException ioe) {
            if (logger.isErrorEnabled()) {
              logger.error("Unable to delete old JRE symlink at '" + symLinkAsFile.getAbsolutePath() + "' because '" + ioe.getMessage() + "'");
            }
          }
        }
      }
    }
  }

  @Override
  public void run() {
    // Another client owns this session: pending URLs are handled, which forwards them through
    // urlListener to that client, the other window is brought forward, and this start ends.
    if (isOtherClientRunning()) {
      McUrlHandlerForClient.getHandler().handleAllUnhandledUrls();
      showOtherInstance();
      return;
    }
    // Old JRE folders named on the command line are removed first; on macOS their dangling
    // launcher symlinks are removed after all folders are gone.
    MiOpt<McTypeSafeList<File>> oldJREs = cmdLineHandler.getOldJREs();
    if (oldJREs.isDefined()) {
      for (File oldJRE : oldJREs.get()) {
        deleteOldJRE(oldJRE);
      }
      if (McOSToolbox.getOS() == MeOS.MACOS) {
        for (File oldJRE : oldJREs.get()) {
          deleteOldJRESymLink(oldJRE.getName());
        }
      }
    }
    // Must run before shouldChangeLanguage, which compares the platform locale with the client
    // locale set here.
    initLocaleManager();
    McPopupService.registerPopupProvider();

    if (!shouldChangeLanguage()) {
      boolean silentInstallAndUpdate = cmdLineHandler.isSilentInstallAndUpdate();
      Image[] windowIcons = McShellIcons.getIcons();
      // Applied to every JFace window opened later, including the login dialogs.
      org.eclipse.jface.window.Window.setDefaultImages(windowIcons);

      showIntializedSplashScreen(windowIcons);
      registerUrlHandler();
      disableMetadataIfNecessary();

      // Reset so the first preferred settings come only from command line and metadata, not from
      // an earlier run.
      optServerConnectionInfo = McOpt.none();
      optUserConnectionInfo = McOpt.none();

      // Turns true after the first successful login and stays true; an interruption before that
      // point always reruns to the connection dialog.
      boolean loginCompleted = false;

      // Each pass is one connect-and-login attempt. It ends by break on quit, restart, normal GUI
      // exit, Cancel in an error dialog or a test-mode call error, and continues on
      // reconfiguration or a rerun request.
      while (true) {

        // Login dialogs are requested by the command line only when no reconnect token is present.
        showLoginDialogs |= cmdLineHandler.showLoginDialogs() && !cmdLineHandler.getReconnectToken().isDefined();
        if (!silentInstallAndUpdate && splash == null) {
          splash = new McSplashScreen();
          showIntializedSplashScreen(windowIcons);
        }

        try {
          if (splash != null) {
            splash.setStatus(McClientText.requestingLoginInfo());
          }
          // Cleared so persisting writes only what the dialog supplied during this pass.
          optUserInputServerConnectionInfo = McOpt.none();
          // Parser errors are shown once and then cleared, so a later pass does not repeat them.
          if (cmdLineHandler.getErrors().isDefined()) {
            MessageDialog.openError(null, "Error in configuration", cmdLineHandler.getErrors().get());
            cmdLineHandler.clearErrors();
          }
          // Seeded with the previous pass's settings so values entered in the dialog keep top
          // priority on retries.
          optServerConnectionInfo = McOpt.opt(getPreferredServerConnectionInfo(optServerConnectionInfo));

          // Alternates between a direct connection attempt with the current settings and the
          // connection dialog until login succeeds, the user quits, or an exception leaves to the
          // outer loop.
          connectionLoop:
          while(true) {
            // Setting the flag first means an unconfigured connection jumps straight to the dialog
            // on the next iteration, and an exception leaves it true for the next outer pass.
            if (!showConnectionDialog) {
              showConnectionDialog = true; // cleared again below once the handshake succeeded
              if (!optServerConnectionInfo.get().isConnectionConfigured()) {
                continue;
              }
              optHandshakeResponse = McOpt.none(); // must mark consumed
              McHandshakeResponse handshakeResponse = McHandshakeClient.createHandshakeResponse(optServerConnectionInfo.get());
              optHandshakeResponse = McOpt.opt(handshakeResponse); // must mark consumed, in case of error here
              if (!optServerConnectionInfo.get().isComplete()) {
                // What is missing (the connect method, the company of a dialog without a company
                // list) is recomputed. At this point optHandshakeResponse is set, so
                // getDefaultProtocol can supply a protocol that it could not supply on the first
                // computation.
                optServerConnectionInfo = McOpt.opt(getPreferredServerConnectionInfo(optServerConnectionInfo));
              }
              // The handshake succeeded, so a later iteration may again try a direct connection.
              showConnectionDialog = false;
              // Incomplete settings go on only in silent mode; otherwise control falls through to
              // the dialog below.
              if (optServerConnectionInfo.get().isComplete() || silentInstallAndUpdate) {
                MeCreateProxyLayerNextStep createProxyLayerStatus = createProxyLayer(optServerConnectionInfo.get(), handshakeResponse,
                    cmdLineHandler.isDontInstallAndUpdate(), silentInstallAndUpdate);
                // GO_TO_SERVERCONFIG has no case, so it also falls through to the connection
                // dialog.
                switch (createProxyLayerStatus) {
                case QUIT:
                  terminationCode = IApplication.EXIT_OK;
                  break connectionLoop;
                // Order of login: connect the proxy, reset the SSL preference, set the
                // configuration strategy for the connection type, open the user-login store, build
                // user info, install the callback handler, then log in.
                case LOGIN:
                  clientProxy.connect();
                  saveConfigurations();
                  McClientConfigurationStrategy.initConfigurationStrategy(optServerConnectionInfo.get().getConnectionType());

                  userLoginMetadataContext = getUserLoginMetadataContext(optServerConnectionInfo);
                  // Credentials are built only on the first attempt, while no user info exists
                  // yet.
                  optUserConnectionInfo = McOpt.opt(getUserConnectionInfo(optUserConnectionInfo.isNone()));

                  McLoginCallbackHandler loginCallbackHandler = new McLoginCallbackHandler(optUserConnectionInfo.get(), optServerConnectionInfo
                      .get(), showLoginDialogs, userLoginMetadataContext.get(), splash);
                  clientProxy.setLoginCallbackHandler(loginCallbackHandler);
                  login(optServerConnectionInfo.get(), optUserConnectionInfo.get(), cmdLineHandler.getLoginRules());
                  loginCallbackHandler.setLoginCompleted();
                  loginCompleted = true;

                  // Settings entered in the dialog are stored once login has succeeded, before the
                  // GUI session begins.
                  persistServerConnectionInfoMetadata();
                  if (logger.isDebugEnabled()) {
                    logger.debug("Proxy layer created");
                  }
                  McClientContextManager.setGlobalContext(clientProxy.getClientContext().getElse(null));
                  // get on the user principal relies on login having produced one; the store path
                  // includes address, port, company and hashed user name.
                  clientMetadataContext = McOpt.opt(createClientMetadataContext(optServerConnectionInfo.get(), clientProxy.getZalralixUserPrincipal().get()));
                  // Blocks until the GUI closes; its return value or restart exception decides how
                  // the client ends.
                  terminationCode = McClientContextManager.runInContext(McClientContextManager.getClientContext(), setupAndRunAction);
                  // The theme is disposed after the GUI session and before the loop is left.
                  McMainFactory.getInstance().getClientTheme().dispose();
                  break connectionLoop;
                }
              }
            }
            // Makes a handshake available to the dialog when possible, so it can offer the
            // server's application configuration and protocol; failures are ignored and the dialog
            // opens without them.
            if (!optHandshakeResponse.isDefined() && optServerConnectionInfo.get().isConnectionConfigured()) {
              try {
                McHandshakeResponse handshakeResponse = McHandshakeClient.createHandshakeResponse(optServerConnectionInfo.get());
                optHandshakeResponse = McOpt.opt(handshakeResponse);
              } catch (IOException | McError e1) {
                // ignore, the connection dialog is shown anyway
              }
            }
            // Cancel in the dialog returns none, which ends the client with EXIT_OK.
            optServerConnectionInfo = showConnectionDialog(optServerConnectionInfo.get());
            if (optServerConnectionInfo.isNone()) {
              terminationCode = IApplication.EXIT_OK;
              break;
            }
            // After OK, the next iteration connects directly with the entered settings.
            showConnectionDialog = false;
          } // End while loop
          // normal exit
          break;
        } catch (McRestartRequiredException e) {
          // A restart keeps settings entered in the dialog even when it happens before the usual
          // persist point.
          persistServerConnectionInfoMetadata();
          terminationCode = e.getTerminationCode();
          logoutOnExit = e.logoutBeforeRestart();
          break;
        } catch (McError error) {
          McError e = error;
          // Any McError means the next attempt shows the login dialogs.
          showLoginDialogs = true;
          // A reconfiguration request, such as an incompatible client version, restarts the outer
          // loop at the connection dialog.
          if (McErrorUtil.isCausedBy(e, McLoginReconfigurationException.class)) {
            if (logger.isDebugEnabled()) {
              logger.debug("Login reconfiguration requested", e);
            }
            showConnectionDialog = true;
            continue;
          } else if (McErrorUtil.isCausedBy(e, McInterruptedException.class)) {
            McInterruptedException interruptedException = McErrorUtil.getCause(e, McInterruptedException.class).get();
            if (logger.isDebugEnabled()) {
              logger.debug("Login was interrupted", e);
            }
            if(!loginCompleted) { // login interrupted before completion: go to connection config
              interruptedException.setAction(McInterruptedException.Action.RERUN);
              showConnectionDialog = true;
            }

            // ABORT leaves the switch and then the outer loop, ending the client; RERUN starts the
            // next outer pass. For example an interrupt after a completed login with action ABORT
            // ends the client.
            switch (interruptedException.getAction()) {
            case ABORT:
              break;
            case RERUN:
              // proceed to the start of the outer while loop
              continue;
            }
            break;
          } else {
            // This runs before the finally block, so getCompanyName can still read the company
            // from the proxy that failed to create a service.
            if (McErrorUtil.isCausedBy(e, McServiceException.CreationException.class)) {
              if (logger.isErrorEnabled()) {
                // this is a configuration problem
                logger.error("Connection dialog triggered by service creation error", e);
              }
              e = McError.create(new McCallException(McClientText.serverConnectionConfigurationError(getCompanyName()), e));
              showConnectionDialog = true;
            }
            // In test mode a call error ends the client quietly instead of opening a blocking
            // dialog.
            if (cmdLineHandler.isTestMode() && McErrorUtil.isCausedBy(e, McCallException.class)) {
              if (logger.isDebugEnabled()) {
                logger.debug("Test mode client stopped by McCallException", e);
              }
              break;
            }
            if (logger.isErrorEnabled()) {
              logger.error("Error During Login:", e);
            }
            showConnectionDialog = e.showStackTrace(); // reset the flag
            // Cancel ends the client; any other button starts another attempt.
            int errorDialogReturnCode = showErrorDialog(e);
            if (IDialogConstants.CANCEL_ID == errorDialogReturnCode) {
              break;
            }
          }
        } catch (Exception e) {
          if (logger.isErrorEnabled()) {
            logger.error("Error in the main loop", e);
          }
          showConnectionDialog = true;
          McError error;
          // A socket error anywhere in the cause chain becomes a network error; an unknown host
          // gets its own message; anything else is wrapped as is.
          if (McErrorUtil.isCausedBy(e, SocketException.class)) {
            error = McError.createNetworkException(McErrorUtil.getCause(e, SocketException.class).get());
          } else if (e instanceof UnknownHostException) {
            error = McError.create(McUtilText.unknownHostError(e.getMessage()), e);
          } else {
            error = McError.create(e);
          }
          int errorDialogReturnCode = showErrorDialog(error);
          if (IDialogConstants.CANCEL_ID == errorDialogReturnCode) {
            break;
          }
        } finally {
          // Runs after every pass, including continue and break, so the proxy is disconnected and
          // both metadata stores are written before a retry or exit.
          reset(logoutOnExit);

          if (clientMetadataContext.isDefined()) {
            clientMetadataContext.get().persist();
          }
          if (userLoginMetadataContext.isDefined()) {
            userLoginMetadataContext.get().persist();
          }
        }
      }
      // Teardown of the login branch: unregister from the action factory, dispose the icons and
      // stop the logback loader.
      McNonStandardActionFactory.setClientMain(null);
      McShellIcons.dispose();
      logbackLoader.stop();
    } else {
      // restart to change language
      if (isOtherClientRunning()) {
        // A running client gets the relaunch request without URLs; on macOS pending launch URLs
        // are first collected so the relaunched client can open them.
        McClientRestartManager.restartClient(McLocaleManager.getClientLocale(), null);
      } else if (McOSToolbox.getOS() == MeOS.MACOS) {
        // collect the pending launch URLs so they can be passed on to the restarted client
        MiUrlHandlerForClient urlHandlerForClient = McUrlHandlerForClient.getHandler();
        final MiList<String> urlsForRestart = McTypeSafe.createArrayList();
        // urlListener is swapped out so pending URLs are recorded rather than opened here; the
        // finally block puts it back even if handling throws.
        urlHandlerForClient.removeHandleUrlListener(urlListener);
        MiHandleUrlListener restartUrlListener = new MiHandleUrlListener() {
          public void handleUrl(String url, boolean isLaunchUrl, boolean isLastActive, boolean isActive) {
            if (isLaunchUrl) {
              urlsForRestart.add(url);
              if (logger.isDebugEnabled()) {
                logger.debug("Picked up launch-URL: '{}' for restart", url);
              }
            }
          }
        };
        urlHandlerForClient.addHandleUrlListener(restartUrlListener);
        try {
          urlHandlerForClient.handleAllUnhandledUrlsForRestart();
        } finally {
          urlHandlerForClient.removeHandleUrlListener(restartUrlListener);
          urlHandlerForClient.addHandleUrlListener(urlListener);
        }
        McClientRestartManager.restartClient(McLocaleManager.getClientLocale(),urlsForRestart);
      } else {
        McClientRestartManager.restartClient(McLocaleManager.getClientLocale(), null);
      }
      // EXIT_RELAUNCH tells the platform to start the client again in the new language.
      terminationCode = IApplication.EXIT_RELAUNCH;
    }
    // Both branches end here, so URL handling stops and urlListener is removed however run
    // finishes.
    McUrlHandlerForClient.getHandler().stopHandlingUrls();
    McUrlHandlerForClient.getHandler().removeHandleUrlListener(urlListener);
  }

  /**
   * With the new-instance option the guard is not asked, so a second client can run alongside the
   * first.
   */
  private boolean isOtherClientRunning() {
    if (!cmdLineHandler.isNewInstance() && guard.isOtherClientRunning()) {
      return true;
    }
    return false;
  }

  /**
   * Uses only command-line and metadata sources to locate the user-login store before the locale
   * is chosen; the store stays none if those settings are incomplete.
   */
  private void initLocaleManager() {
    McServerConnectionInfo preferredServerConnectionInfo = getPreferredServerConnectionInfo(McOpt.<McServerConnectionInfo> none());
    userLoginMetadataContext = getUserLoginMetadataContext(McOpt.opt(preferredServerConnectionInfo));
    Locale preferedLocale = getPreferredLocale();
    McLocaleManager.setDefaultLocale(preferedLocale);
  }

  /**
   * True only when the platform locale differs from the chosen client locale and a relaunch is
   * possible.
   */
  private boolean shouldChangeLanguage() {
    Locale nl = McPlatformUtil.getNL();
    Locale clientLocale = McLocaleManager.getClientLocale();
    if (!nl.equals(clientLocale)) {
      if (McClientRestartHelper.canRelaunch()) {
        return true;
      }
    }
    return false;
  }

  private void showIntializedSplashScreen(Image[] windowIcons) {
    if (splash != null) {
      splash.setStatus(McClientText.loading());
      splash.setIcons(windowIcons);
      splash.setTitle(McApiText.zalralixClientTitle());
      splash.show();
    }
  }

  private void disableMetadataIfNecessary() {
    McClientConfig clientConfig = getClientConfig();
    if (clientConfig.isMetadataDisabled()) {
      McMetadataPreferencePage.forceDisable();
    }
  }

  /**
   * The cache handler comes from the proxy, so this must run after login.
   */
  private void disableCachingIfNecesssary() {
    McClientConfig clientConfig = getClientConfig();
    if (clientConfig.disableCaching()) {
      McClientMain.getInstance().getClientCacheHandler().disable();
    }
  }

  /**
   * Database short name of the system principal in the current client context's subject, or
   * undefined without a proxy, context or principal.
   */
  private MiKey getCompanyName() {
    if (clientProxy != null) {
      MiOpt<MiClientContext> clientContext = clientProxy.getClientContext();
      if (clientContext.isDefined()) {
        MiOpt<McZalralixSystemPrincipal> principal = McJaasUtil.getOptPrincipal(clientContext.get().getSubject(), McZalralixSystemPrincipal.class);
        if (principal.isDefined()) {
          return principal.get().getDatabaseShortname();
        }
      }
    }
    return McKey.undefined();
  }

  /**
   * Test mode ignores the user's language preference and always uses the platform locale.
   */
  private Locale getPreferredLocale() {
    final MiOpt<Locale> userPreferredLanguage;
    userPreferredLanguage = McLanguagePreferencePage.getPreferredLocale();
    if (McClientApplication.isTestMode()) {
      return McPlatformUtil.getNL();
    } else {
      return userPreferredLanguage.getElse(McPlatformUtil.getNL());
    }
  }

  /**
   * Ranked from highest: command line, user-login store, installer store.
   */
  private MiKey getPreferredUsername() {
    MiKey installerUsername = installerMetadataContext.pullMetadata(McClientMainMetadataKeys.USERNAME, McMetadataDefaultValueProvider.<String> empty())
                                                      .toKeyString();
    MiKey loginUsername = McKey.undefined();
    if (userLoginMetadataContext.isDefined()) {
      loginUsername = userLoginMetadataContext.get().pullMetadata(McClientMainMetadataKeys.USERNAME, McMetadataDefaultValueProvider.<String> empty())
                                              .toKeyString();
    }
    MiKey cmdUsername = cmdLineHandler.getUserName().isDefined() ? McKey.key(cmdLineHandler.getUserName().get()) : McKey.<String> undefined();
    return McKey.getPrioritized(cmdUsername, loginUsername, installerUsername);
  }

  /**
   * Each field takes its own ranked chain with the given settings first. Passing none ranks only
   * command line and metadata, which initLocaleManager and persistServerConnectionInfoMetadata
   * rely on.
   */
  private McServerConnectionInfo getPreferredServerConnectionInfo(MiOpt<McServerConnectionInfo> defaultConnectionInfo) {
    MiKey userEnteredConnectionMethod = defaultConnectionInfo.isDefined()? defaultConnectionInfo.get().getConnectMethod() : McKey.<String> undefined();
    MiKey connectionMethod = getPreferredConnectionMethod(userEnteredConnectionMethod);

    MiKey userEnteredAddress = defaultConnectionInfo.isDefined()? defaultConnectionInfo.get().getSpecifiedServerAddress() : McKey.<String> undefined();
    MiKey address = getPreferredServerAddress(userEnteredAddress);

    MiOpt<Integer> userEnteredPort = McOpt.none();
    if(defaultConnectionInfo.isDefined()) {
      Integer serverPort = defaultConnectionInfo.get().getServerPort();
      userEnteredPort = McOpt.opt(serverPort);
    }
    int port = getPreferredServerPort(userEnteredPort);

    MiKey userEnteredDatabaseShortname = defaultConnectionInfo.isDefined()? defaultConnectionInfo.get().getDatabaseShortname() : McKey.<String> undefined();
    MiKey databaseShortname = getPreferredDatabase(userEnteredDatabaseShortname);

    return new McServerConnectionInfo(connectionMethod, address, port, databaseShortname);
  }

  /**
   * Returns every embedded protocol contribution plus those whose id equals protocolKey; with an
   * undefined key only the embedded ones are returned.
   */
  public static MiList<MiExtensionContribution> getProtocols(MiKey protocolKey) {
    MiExtensionPoint<MiCouplingServiceFactory> extensionPoint = McCouplingServiceFactoryExtensionPoint.getExtensionPoint();
    Iterable<MiExtensionContribution> protocolExtensions = extensionPoint.findAllExtensionContributions();
    MiList<MiExtensionContribution> protocolList = McTypeSafe.createArrayList();

    for (MiExtensionContribution extension : protocolExtensions) {
      if (MeConnectionType.getType(extension.getContributionId().asKey()) == MeConnectionType.EMBEDDED) {
        protocolList.add(extension);
      } else if (extension.getContributionId().asKey().equalsTS(protocolKey)) {
        protocolList.add(extension);
      }
    }

    return protocolList;
  }

  /**
   * A default protocol exists only after a handshake: the handshake's protocol, when a contribution
   * has its id (the embedded ones listed beside it are not the server's). Otherwise it is undefined
   * and has no effect on prioritization.
   */
  private MiKey getDefaultProtocol() {
    if (optHandshakeResponse.isDefined()) {
      MiKey remoteProtocolKey = optHandshakeResponse.get().getHandshake().getRemoteProtocolKey();
      for (MiExtensionContribution protocol : getProtocols(remoteProtocolKey)) {
        if (protocol.getContributionId().asKey().equalsTS(remoteProtocolKey)) {
          return remoteProtocolKey;
        }
      }
    }
    return McKey.undefined();
  }

  /**
   * Ranked from highest: user input, command line, server-login store, installer store, then the
   * handshake's protocol.
   */
  private MiKey getPreferredConnectionMethod(MiKey userEnteredConnectionMethod) {
    MiKey installerConnection = installerMetadataContext.pullMetadata(McClientMainMetadataKeys.CONNECTION,
        McMetadataDefaultValueProvider.<String> empty()).toKeyString();
    MiKey loginConnection = serverLoginMetadataContext.pullMetadata(McClientMainMetadataKeys.CONNECTION,
        McMetadataDefaultValueProvider.<String> empty()).toKeyString();
    MiKey cmdConnection = cmdLineHandler.getConnectMethod();
    return McKey.getPrioritized(userEnteredConnectionMethod, cmdConnection, loginConnection, installerConnection, getDefaultProtocol());
  }

  private MiKey getPreferredServerAddress(MiKey userEnteredAddress) {
    MiKey installerAddress = installerMetadataContext.pullMetadata(McClientMainMetadataKeys.ADDRESS, McMetadataDefaultValueProvider.<String> empty())
                                                     .toKeyString();
    MiKey loginAddress = serverLoginMetadataContext.pullMetadata(McClientMainMetadataKeys.ADDRESS, McMetadataDefaultValueProvider.<String> empty())
                                                   .toKeyString();
    MiKey cmdAddress = cmdLineHandler.getServerAddress();
    return McKey.getPrioritized(userEnteredAddress, cmdAddress, loginAddress, installerAddress);
  }

  /**
   * Ranked like the other fields, with -1 when no source has a port. For example, without user or
   * command-line port and a stored login port of 8080, the result is 8080.
   */
  private int getPreferredServerPort(MiOpt<Integer> userEnteredPort) {
    MiOpt<Integer> installerPort = installerMetadataContext.pullMetadata(McClientMainMetadataKeys.PORT, McMetadataDefaultValueProvider.<Integer> empty())
                                                           .toInteger();
    MiOpt<Integer> loginPort = serverLoginMetadataContext.pullMetadata(McClientMainMetadataKeys.PORT, McMetadataDefaultValueProvider.<Integer> empty())
                                                         .toInteger();
    MiOpt<Integer> cmdPort = cmdLineHandler.getServerPort();

    return userEnteredPort.isDefined()? userEnteredPort.get() :
           cmdPort.isDefined() ? cmdPort.get() :
           (loginPort.isDefined() ? loginPort.get() : installerPort.getElse(-1));
  }

  /**
   * A database value in the user-login store is removed there and offered as the default of the
   * server-login lookup, so it moves up one level. Final ranking: user input, command line,
   * server-login store (with that default), installer store.
   */
  private MiKey getPreferredDatabase(MiKey userEnteredDatabaseShortname) {
    MiKey installerDatabase = installerMetadataContext.pullMetadata(McClientMainMetadataKeys.DATABASE, McMetadataDefaultValueProvider.<String> empty())
                                                      .toKeyString();
    MiKey loginDatabase = McKey.<String> undefined();
    if (userLoginMetadataContext.isDefined()) {
      loginDatabase = userLoginMetadataContext.get().pullMetadata(McClientMainMetadataKeys.DATABASE, McMetadataDefaultValueProvider.<String> empty())
                                              .toKeyString();
      if (loginDatabase.isDefined()) {
        userLoginMetadataContext.get().removeMetadata(McClientMainMetadataKeys.DATABASE, MeMetadataRemovePolicy.REMOVE_DEFAULTS);
      }
    }
    MiKey serverDatabase = serverLoginMetadataContext.pullMetadata(McClientMainMetadataKeys.DATABASE,
        McMetadataDefaultValueProvider.create(loginDatabase.asString())).toKeyString();
    MiKey cmdDatabase = cmdLineHandler.getDatabaseShortname();
    return McKey.getPrioritized(userEnteredDatabaseShortname, cmdDatabase, serverDatabase, installerDatabase);
  }

  /**
   * True unless the installer store says otherwise; passed to the connection dialog.
   */
  private boolean allowReconfiguration() {
    return installerMetadataContext.pullMetadata(McClientMainMetadataKeys.ALLOW_RECONFIGURATION, McMetadataDefaultValueProvider.create(true))
                                   .toBoolean();
  }

  /**
   * Invokes the root link on the other client to bring it forward; failures only produce a
   * warning.
   */
  private void showOtherInstance() {
    try {
      MiOpt<MiClientLinkInvoker> otherClientLinkInvoker = guard.getOtherClientLinkInvoker();
      if (otherClientLinkInvoker.isDefined()) {
        otherClientLinkInvoker.get().invokeLink(new URI("zalralix:///"));
      }
    } catch (Exception e) {
      if (logger.isWarnEnabled()) {
        logger.warn("Could not show running client instance", e);
      }
    }
  }

  /**
   * Store path: <user location>/client metadata/<address>/<port>/<canonical company>/<hashed user
   * name>.
   */
  private MiMetadataPersistentContext createClientMetadataContext(McServerConnectionInfo serverConnectionInfo, McZalralixUserPrincipal zalralixUserPrincipal) {
    String encodedUsername = encodeUsername(zalralixUserPrincipal.getUserName());

    MiMetadataPersistenceService persistenceService = McMetadataFileSystemPersistenceService.create(McPlatformUtil.getUserLocation(),
        McKey.key(CLIENT_METADATA_ROOT_FOLDER).asFilename(),
        serverConnectionInfo.getServerAddress().asFilename(),
        Integer.toString(serverConnectionInfo.getServerPort()),
        zalralixUserPrincipal.getDatabaseShortname().asCanonical(),
        encodedUsername);
    return McMetadataContext.outermostContext(persistenceService, McMetadataPreferencePage.getPreferenceProvider());
  }

  /**
   * MD5 of the UTF-8 bytes, written as a non-negative decimal number (signum 1), so the folder
   * name does not contain the user name itself.
   */
  private static String encodeUsername(String userName) {
    try {
      byte[] bytes = userName.getBytes("UTF-8");
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] digest = md.digest(bytes);
      return new BigInteger(1, digest).toString();
    } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
      throw McError.createNotSupported("Error while encrypting user name");
    }
  }

  private void registerUrlHandler() {
    MiOSTool tool = McOSToolbox.getTool();
    // The launcher path from eclipse.launcher is registered for the zalralix scheme in both
    // parameters of the OS tool.
    String launcher = System.getProperty("eclipse.launcher");
    // Registers the launcher as handler for the zalralix: scheme.
    tool.registerUriHandler("zalralix", launcher, launcher);
  }

  /**
   * Commands found in the JUnit list are removed together with their parameter, as both travel in
   * one McCmd. The loop walks the original list while removing from the copy, so iteration is not
   * disturbed.
   */
  private MiList<String> getApplicationArgs() {
    MiList<McCmd> commandList = McClientCmdBuilder.buildCommandList(Platform.getApplicationArgs());
    MiList<McCmd> commandListWithoutJUnitTestArgs = McTypeSafe.createArrayList(commandList);
    MiList<String> jUnitTestArgs = getJUnitTestArgs();
    for (McCmd cmd : commandList) {
      for (String jUnitTestArg : jUnitTestArgs) {
        if (jUnitTestArg.equals(cmd.getCommand())) {
          commandListWithoutJUnitTestArgs.removeTS(cmd);
        }
      }
    }
    MiList<String> commandListWithoutJUnitTestArgsAsStringList = McTypeSafe.createArrayList();
    for (McCmd cmd : commandListWithoutJUnitTestArgs) {
      commandListWithoutJUnitTestArgsAsStringList.add(cmd.getCommand());
      if (cmd.getCommandParameter().isDefined()) {
        commandListWithoutJUnitTestArgsAsStringList.add(cmd.getCommandParameter().get());
      }

    }
    return commandListWithoutJUnitTestArgsAsStringList;
  }

  private MiList<String> getJUnitTestArgs() {
    MiList<String> jUnitTestArgs = McTypeSafe.createArrayList();
    jUnitTestArgs.add("-version");
    jUnitTestArgs.add("-port");
    jUnitTestArgs.add("-classNames");
    jUnitTestArgs.add("-className");
    jUnitTestArgs.add("-testNameFile");
    jUnitTestArgs.add("-testpluginname");
    jUnitTestArgs.add("-testApplication");
    jUnitTestArgs.add("-testLoaderClass");
    jUnitTestArgs.add("-loaderpluginname");
    jUnitTestArgs.add("-test");
    jUnitTestArgs.add("-testfailures");
    jUnitTestArgs.add("-pdelaunch");
    return jUnitTestArgs;
  }

  protected MiClientGui4Main createGUIlayer(MiMainFactory mainFactory, MiClientState4Main state, McClientConfig externalConfig) {
    MiClientGuiFactory clientGuiFactory = mainFactory.getClientGuiFactory();
    return clientGuiFactory.createClientGui(state.getClientState4Gui(), externalConfig);
  }

  protected MiClientState4Main createStateLayer(MiMainFactory mainFactory, MiClientModel4Main model) {
    MiClientStateFactory clientStateFactory = mainFactory.getClientStateFactory();
    return clientStateFactory.createClientState(model.getClientModel4State());
  }

  /**
   * Needs a connected proxy and a defined client metadata store; get throws otherwise.
   */
  protected MiClientModel4Main createModelLayer(MiMainFactory mainFactory, MiProductVersionInformation versionInfo) {
    MiClientModelFactory clientModelFactory = mainFactory.getClientModelFactory();
    return clientModelFactory.createClientModel(clientProxy.getClientProxy4Model(), versionInfo, clientMetadataContext.get(),getClientConfig());
  }

  /**
   * Any earlier proxy is disconnected first. In silent mode no proxy is built, which the
   * short-circuit below relies on: the silent version check reads the proxy and is skipped when
   * silentInstallAndUpdate is true.
   */
  private MeCreateProxyLayerNextStep createProxyLayer(McServerConnectionInfo serverConnectionInfo, McHandshakeResponse handshakeResponse,
      boolean dontInstallAndUpdate, boolean silentInstallAndUpdate) throws McRestartRequiredException {
    if (clientProxy != null) {
      clientProxy.disconnect(true);
      clientProxy = null;
    }
    if (!silentInstallAndUpdate) {
      MiClientProxyFactory clientProxyFactory = McMainFactory.getInstance().getClientProxyFactory();
      clientProxy = clientProxyFactory.createClientProxy(serverConnectionInfo, handshakeResponse, McClientRestartCallback.getProxyRestartCallback());
    }

    if (splash != null) {
      splash.setStatus(McClientText.loggingIn());
    }
    try {
      MeP2InstallOrUpdateNextStep installOrUpdateNextStep;
      // An update check runs unless disabled, when in silent mode, when the server lists
      // non-versioned update sites, or when the silent version check fails.
      if (!dontInstallAndUpdate &&
          (silentInstallAndUpdate || handshakeResponse.hasNonVersionedUpdateSites() || !performVersionCheckSilent())) {
        installOrUpdateNextStep = tryUpdatingClientIfNecessary(serverConnectionInfo, handshakeResponse, silentInstallAndUpdate);
      } else {
        installOrUpdateNextStep = MeP2InstallOrUpdateNextStep.LOGIN_AFTER_NO_UPDATE;
      }
      switch (installOrUpdateNextStep) {
      case QUIT:
        return MeCreateProxyLayerNextStep.QUIT;
      case GO_TO_SERVERCONFIG:
        return MeCreateProxyLayerNextStep.GO_TO_SERVERCONFIG;
      case LOGIN_AFTER_NO_UPDATE:
      case LOGIN_AFTER_UPDATE:
        // Both login paths repeat the version check visibly, so an incompatible client is shown an
        // error and sent back to the connection dialog.
        performVersionCheck();
        return MeCreateProxyLayerNextStep.LOGIN;
      default:
        throw McError.create("Unexpected 'MeP2InstallOrUpdateNextStep' enum:" + installOrUpdateNextStep);
      }
    } catch (RemoteException e) {
      throw McError.createNetworkException(e);
    } catch (UnknownHostException e) {
      throw McError.create(McUtilText.unknownHostError(e.getMessage()), e);
    } catch (IOException e) {
      if(shouldDisplayMessage(e)) {
        throw McError.createNetworkExceptionWithMessage(McText.termInline(e.getMessage()), e);
      } else {
        throw McError.createNetworkException(e);
      }
    }
  }

  private boolean shouldDisplayMessage(IOException e) {
    return isHttpBadRequest(e);
  }

  /**
   * Detected by text: the message must contain the localized handshake failure text for status
   * 400.
   */
  private boolean isHttpBadRequest(IOException e) {
    if (e.getMessage() != null) {
      return e.getMessage().contains(McClientText.failedToRetrieveHandshake(HttpURLConnection.HTTP_BAD_REQUEST).asString());
    }
    return false;
  }

  private boolean performVersionCheckSilent() throws IOException {
    return performVersionCheck(true);
  }

  private void performVersionCheck() throws IOException {
    performVersionCheck(false);
  }

  /**
   * Skipped by command line, and passes when the handshake has no version configuration.
   */
  private boolean performVersionCheck(boolean silent) throws IOException {
    if (cmdLineHandler.skipVersionCheck()) {
      return true;
    }

    McHandshake handshake = clientProxy.getHandshakeResponse().getHandshake();
    MiOpt<McVersionConfiguration> versionConfiguration = handshake.getVersionConfiguration();
    if (versionConfiguration.isDefined()) {
      if (logger.isInfoEnabled()) {
        logger.info("Read server version from handshake: {}", versionConfiguration.get().getServerVersion());
      }
      MiCompatibilityRule compatibilityRule = versionConfiguration.get().getCompatibilityRule();
      return doVersionCheck(getClientVersion(), compatibilityRule, silent);
    } else {
      return true;
    }
  }

  /**
   * An unparseable version number is logged and yields none, which lets the version check pass.
   */
  private MiOpt<MiVersion> getClientVersion() {
    McProductVersionInformation productVersionInformation = McClientResources.getProductVersionInformation(McText.<MiText> undefined());
    try {
      return McOpt.opt(McVersion.McBuilder.parse(productVersionInformation.getVersionNumber()));
    } catch (McError e) {
      if (logger.isErrorEnabled()) {
        logger.error("Unable to retrieve client version: " + productVersionInformation.getVersionNumber(), e);
      }
      return McOpt.none();
    }
  }

  private boolean doVersionCheck(MiOpt<MiVersion> clientVersion, MiCompatibilityRule compatibilityRule, boolean silent) {
    if (logger.isInfoEnabled()) {
      logger.info("Read client version: {}", clientVersion);
    }

    // Only an incompatible, known client version is explained. In silent mode the check just
    // returns false; otherwise the user sees the reason and a reconfiguration error sends run back
    // to the connection dialog.
    if (clientVersion.isDefined() && !compatibilityRule.isCompatible(clientVersion.get())) {
      MiCompatibilityRule.MiExplanation explanation = compatibilityRule.explain(clientVersion.get());
      MiText explanationText = McText.<MiText> undefined();

      switch (explanation.getType()) {
      case UNSUPPORTED:
        explanationText = McClientText.compatibilityUnsupportedClientVersion(clientVersion.get());
        break;
      case UNDEFINED:
        explanationText = McClientText.compatibilityUndefinedServerVersion();
        break;
      case DENIED:
        explanationText = McClientText.compatibilityDeniedClientVersion(clientVersion.get(), explanation.getVersionRange().get());
        break;
      case ALLOWED:
        return true;
      default:
        throw McError.createNotSupported(explanation.getType().toString());
      }

      if (!silent) {
        MessageDialog.openError(null, McClientText.incompatibleClientVersion().asString(), explanationText.asString());
        McLoginReconfigurationException reconfigurationException = new McLoginReconfigurationException(McClientText.incompatibleClientVersion().asString()
            + ": " + explanationText.asString());
        throw McError.create(reconfigurationException);
      } else {
        return false;
      }
    }
    return true;
  }

  private void saveConfigurations() {
    // Resets the SSL preference to its default before each login.
    if (McClientApplication.getPreferenceStore() != null) {
      McClientApplication.getPreferenceStore().get().setToDefault("prefs_ssl_enabled");
    }
  }

  /**
   * Zalralix.ini is snapshotted before the update and read again after a LOGIN_AFTER_UPDATE. If
   * both reads succeeded and match, the plain restart is requested. If the file changed or could
   * not be read, the user is told the client was updated, and the restart is requested with
   * EXIT_OK.
   */
  private MeP2InstallOrUpdateNextStep tryUpdatingClientIfNecessary(McServerConnectionInfo serverConnectionInfo, McHandshakeResponse handshakeResponse,
      boolean silent) throws McRestartRequiredException, IOException {
    String oldZalralixIniFileContents = null;
    try {
      oldZalralixIniFileContents = getZalralixIniFileContents();
    } catch (IOException ioe) {
      oldZalralixIniFileContents = null;
    }

    String oldZalralixIniFileContentsFinal = oldZalralixIniFileContents;

    // Asks the update manager which step follows, given the server's update sites and warning
    // setting.
    MeP2InstallOrUpdateNextStep installOrUpdateNextStep = McP2UpdateManager.checkForInstallsOrUpdatesFiltered(
        handshakeResponse.getUpdateSites(), handshakeResponse.getShowInstallAndUpdateWarning(), serverConnectionInfo.toGUIString(), silent);
    if (installOrUpdateNextStep == MeP2InstallOrUpdateNextStep.LOGIN_AFTER_UPDATE) {

      String newZalralixIniFileContents = null;
      try {
        newZalralixIniFileContents = getZalralixIniFileContents();
      } catch (IOException ioe) {
        newZalralixIniFileContents = null;
      }
      if (oldZalralixIniFileContentsFinal != null && newZalralixIniFileContents != null && oldZalralixIniFileContentsFinal.equals(newZalralixIniFileContents)) {
        McClientRestartManager.restartClientIfPossible(serverConnectionInfo);
      } else {
        MessageDialog.openInformation(null, McUITexts.clientUpdatedTitle().asString(), McUITexts.clientUpdatedMessage().asString());
        McClientRestartManager.restartClientIfPossible(serverConnectionInfo, IApplication.EXIT_OK.intValue());
      }
    }
    return installOrUpdateNextStep;
  }

  /**
   * A complete set of credentials yields a user principal, otherwise only the system principal is
   * sent and the login callback handler asks for the rest.
   */
  private void login(McServerConnectionInfo serverConnectionInfo, McUserConnectionInfo userConnectionInfo, MiSet<MiKey> loginRules)
      throws McRestartRequiredException {
    McZalralixSystemPrincipal systemPrincipal = new McZalralixSystemPrincipal(userConnectionInfo.getDatabaseShortname(),
        userConnectionInfo.getUserLocale());
    MiOpt<MiUserCredentials> userCredentials = userConnectionInfo.getUserCredentials();
    McZalralixPrincipal initialZalralixPrincipal;

    if (userCredentials.isDefined() && userCredentials.get().isComplete()) {
      initialZalralixPrincipal = new McZalralixUserPrincipal(userCredentials.get(), systemPrincipal);
    } else {
      initialZalralixPrincipal = systemPrincipal;
    }

    clientProxy.setPrincipalForSpy(initialZalralixPrincipal);

    clientProxy.login(initialZalralixPrincipal, loginRules);

    // After login the client may restart, for example to match the user's locale, before the
    // server messages are shown.
    McClientRestartManager.restartClientIfPossible(serverConnectionInfo, userConnectionInfo.getUserLocale(), clientProxy.getZalralixUserPrincipal());

    McMessageHandler.createFor(this).showMessages();

  }

  /**
   * Credential choice when requested: reconnect token (Base64) first, then user name with
   * password, then user name alone; none if no user name exists. The company comes from the
   * current server settings.
   */
  private McUserConnectionInfo getUserConnectionInfo(boolean includeCredidentials) {
    // set the locale for the client
    Locale preferedLanguage = getPreferredLocale();
    McLocaleManager.setDefaultLocale(preferedLanguage);

    // get the user's credentials
    MiUserCredentials credentials = null;
    if (includeCredidentials) {
      MiOpt<String> password = cmdLineHandler.getPassword();
      MiKey reconnectToken = McKey.key(cmdLineHandler.getReconnectToken().getElse(null));
      MiKey username = getPreferredUsername();
      if (reconnectToken.isDefined()) {
        credentials = McReconnectCredentials.createFromToken(DatatypeConverter.parseBase64Binary(reconnectToken.asString()));
      } else if (username.isDefined()) {
        if (password.isDefined()) {
          credentials = new McPasswordVerifyCredentials(username.asString(), password.get());
        } else {
          credentials = new McEmptyCredentials(username.asString());
        }
      }
    }

    // other connection information
    McUserConnectionInfo userConnectionInfo = new McUserConnectionInfo(optServerConnectionInfo.get().getDatabaseShortname(), preferedLanguage,
        McOpt.opt(credentials));

    if (cmdLineHandler.getErrors().isDefined()) {
      MessageDialog.openError(null, "Error in configuration", cmdLineHandler.getErrors().get());
      cmdLineHandler.clearErrors();
    }

    return userConnectionInfo;
  }

  /**
   * Only complete settings get a store; its path is <user location>/client
   * metadata/<address>/<port>.
   */
  private MiOpt<MiMetadataPersistentContext> getUserLoginMetadataContext(MiOpt<McServerConnectionInfo> serverConnectionInfo) {
    if (serverConnectionInfo.isDefined() && serverConnectionInfo.get().isComplete()) {
      MiMetadataPersistentContext metadataContext = getMetadateContext(McPlatformUtil.getUserLocation(), McKey.key(CLIENT_METADATA_ROOT_FOLDER)
                                                                                                              .asFilename(),
          serverConnectionInfo.get().getServerAddress().asFilename(), Integer.toString(serverConnectionInfo.get().getServerPort()));
      return McOpt.opt(metadataContext);
    }
    return McOpt.none();
  }

  private MiMetadataPersistentContext getMetadateContext(MiOpt<File> metadataDirectory, String... subfolders) {
    MiMetadataPersistenceService persistenceService = McMetadataFileSystemPersistenceService.create(metadataDirectory, subfolders);
    return McMetadataContext.outermostContext(persistenceService, McMetadataPreferencePage.getPreferenceProvider());
  }

  /**
   * A fresh config over the command-line handler on each call; it reflects the parsed options.
   */
  @Override
  public McClientConfig getClientConfig() {
    return new McClientConfig(cmdLineHandler);
  }

  private MiOpt<McServerConnectionInfo> showConnectionDialog(McServerConnectionInfo connectionInfo) {
    McHandshake handshakeOrEmpty = optHandshakeResponse.isDefined() ? optHandshakeResponse.get().getHandshake() : McHandshake.empty();
    MiOpt<McApplicationConfiguration> applicationConfiguration = handshakeOrEmpty.getApplicationConfiguration();
    // Without a handshake (a wrong host or port) the protocol offered is the one chosen before
    MiKey protocolKey = optHandshakeResponse.isDefined() ? handshakeOrEmpty.getRemoteProtocolKey() : connectionInfo.getConnectMethod();
    // The dialog sees the server's application configuration if a handshake exists, the
    // reconfiguration permission and the current connect-without-asking choice.
    final McConnectionInfoDialog connectionInfoDialog = new McConnectionInfoDialog(connectionInfo, applicationConfiguration, protocolKey,
        allowReconfiguration(), connectWithoutAsking);
    if (connectionInfoDialog.open() != Window.OK) {
      return McOpt.none();
    }
    // Remembered so run can persist what the user entered once login succeeds or a restart occurs.
    optUserInputServerConnectionInfo = McOpt.opt(connectionInfoDialog.getConnectionInfo());
    connectWithoutAsking = connectionInfoDialog.doNotAskMeAgain();
    return optUserInputServerConnectionInfo;
  }

  public Integer getTerminationCode() {
    if (logger.isDebugEnabled()) {
      logger.debug("Termination Code {}", terminationCode);
      logger.debug("Exit data: {}", System.getProperty("eclipse.exitdata"));
    }
    return terminationCode;
  }

  /**
   * The guard is bound to the optional single-instance area from the command line.
   */
  private McClientInstanceGuard createClientInstanceGuard(MiOpt<String> singleInstanceArea) {
    if (guard != null) {
      return guard;
    }
    return new McClientInstanceGuard(singleInstanceArea);
  }

  @Override
  public MiCacheHandler getClientCacheHandler() {
    // Delegates to the proxy, so it works only while a proxy exists.
    return clientProxy.getClientCacheHandler();
  }

  @Override
  public MiLogHandler getLogHandler() {
    // Each call returns a new handler that forwards to the shared logback loader, so grabbing
    // started through one can be stopped through another.
    return new MiLogHandler() {
      @Override
      public void startGrabLogging(@SuppressWarnings("rawtypes") Class clazz, Level logLevel) {
        logbackLoader.startGrabLogEvents(clazz, logLevel);
      }

      @SuppressWarnings("rawtypes")
      @Override
      public MiList<ILoggingEvent> stopGrabLogging(Class clazz) {
        return McTypeSafe.convertList(logbackLoader.stopGrabLogEvents(clazz));
      }
    };
  }

  private int showErrorDialog(McError e) {
    MiOpt<McCallException> causeTypeOpt = McErrorUtil.getCause(e, McCallException.class);
    // A McCallException in the cause chain supplies message and stack-trace choice when it is
    // error information; otherwise the McError itself does.
    MiErrorInformation info = McOpt.safecastTo(causeTypeOpt, MiErrorInformation.class).getElse(e);

    MiText message = info.getDisplayMessage();
    Throwable cause = info.showStackTrace() ? e : null;

    if (causeTypeOpt.isDefined()) {
      McCallException exception = causeTypeOpt.get();

      MiOpt<MiId> idOpt = McOpt.opt(exception.getMsgId());

      // With a call exception its message id is shown too. The returned button id decides in run
      // whether the client retries or ends.
      return McErrorDialog.openBlockingError(null, McClientText.loginErrorDialogTitle(), message, idOpt, cause,
          McClientRestartCallback.getInstance());
    } else {
      return McErrorDialog.openBlockingError(null, McClientText.loginErrorDialogTitle(), message, cause, McClientRestartCallback.getInstance());
    }
  }

  /**
   * Writes connection settings to the server-login metadata only when the user entered them in the
   * connection dialog. Each group is stored only if it was stored before, or if it differs from
   * what the other sources would yield now; the connection and the company also go with a stored
   * address and port. This avoids pinning values that match the command line or installer
   * defaults. The connect-without-asking choice is always stored.
   */
  private void persistServerConnectionInfoMetadata() {
    if (optUserInputServerConnectionInfo.isDefined()) {
      McServerConnectionInfo userInputServerConnectionInfo = optUserInputServerConnectionInfo.get();
      // What the settings would be without user input, used to decide which fields are worth
      // storing.
      McServerConnectionInfo otherSourcesServerConnectionInfo = getPreferredServerConnectionInfo(McOpt.<McServerConnectionInfo> none());
      // For example, if nothing is stored and the dialog address differs from the command line
      // address, address and port are stored, and with them connection and company.
      boolean addressAndPort = hasServerConnectionInfoMetadataFor(McClientMainMetadataKeys.ADDRESS)
          || hasServerConnectionInfoMetadataFor(McClientMainMetadataKeys.PORT)
          || !userInputServerConnectionInfo.getSpecifiedServerAddress().equalsTS(otherSourcesServerConnectionInfo.getSpecifiedServerAddress())
          || userInputServerConnectionInfo.getServerPort() != otherSourcesServerConnectionInfo.getServerPort();
      if (addressAndPort) {
        serverLoginMetadataContext.pushMetadata(McClientMainMetadataKeys.ADDRESS,
            McMetadataValue.create(userInputServerConnectionInfo.getSpecifiedServerAddress()), MeMetadataPushPolicy.NO_DEFAULT);
        serverLoginMetadataContext.pushMetadata(McClientMainMetadataKeys.PORT, McMetadataValue.create(userInputServerConnectionInfo.getServerPort()),
            MeMetadataPushPolicy.NO_DEFAULT);
      }

      // The connection and the company go with the server they were reached on: a start without options reads them all. A
      // company that the dialog left undefined (its field disabled) is the one in use.
      if (addressAndPort || hasServerConnectionInfoMetadataFor(McClientMainMetadataKeys.CONNECTION)
          || userInputServerConnectionInfo.getConnectionType() != otherSourcesServerConnectionInfo.getConnectionType()) {
        serverLoginMetadataContext.pushMetadata(McClientMainMetadataKeys.CONNECTION,
            McMetadataValue.create(userInputServerConnectionInfo.getConnectMethod()), MeMetadataPushPolicy.NO_DEFAULT);
      }
      // Read from the current settings, which hold the company in use even when the dialog left
      // its field undefined.
      MiKey databaseShortname = optServerConnectionInfo.get().getDatabaseShortname();
      if (databaseShortname.isDefined() && (addressAndPort || hasServerConnectionInfoMetadataFor(McClientMainMetadataKeys.DATABASE)
          || !(databaseShortname.equalsTS(otherSourcesServerConnectionInfo.getDatabaseShortname())))) {
        serverLoginMetadataContext.pushMetadata(McClientMainMetadataKeys.DATABASE,
            McMetadataValue.create(databaseShortname), MeMetadataPushPolicy.NO_DEFAULT);
      }
      serverLoginMetadataContext.pushMetadata(McClientMainMetadataKeys.CONNECT_WITHOUT_ASKING, McMetadataValue.create(connectWithoutAsking),
          MeMetadataPushPolicy.NO_DEFAULT);
      serverLoginMetadataContext.persist();
    }
  }

  /**
   * True when the server-login store already holds a defined value for the key.
   */
  private boolean hasServerConnectionInfoMetadataFor(MiMetadataKey key) {
    return serverLoginMetadataContext.pullMetadata(key, McMetadataDefaultValueProvider.empty()).toKeyString().isDefined();
  }

  /**
   * Outcome of createProxyLayer: LOGIN continues the login, QUIT ends the client,
   * GO_TO_SERVERCONFIG returns to the connection dialog.
   */
  private enum MeCreateProxyLayerNextStep {
    GO_TO_SERVERCONFIG,
    QUIT,
    LOGIN;
  }
}
