/*
 * Logs in and returns a MGlobalDataModel login handle, either through the login dialog or from
 * given credentials. Both static login methods are synchronized on the class, so only one login
 * runs at a time. With null credentials, the login dialog drives MGlobalDataModel.login through a
 * LoginHandler, and a null handle ends in CouldNotLoginException. With credentials, the login
 * happens directly, and any login message is shown as an error alert without failing the login.
 */
package com.zalralix.client;

import com.zalralix.api.MDialogAPIException;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.util.MAnalyzerLoginCredentials;
import com.zalralix.util.MJDialogUtil;
import com.zalralix.util.MLogger;
import com.zalralix.util.MLoginCredentials;
import com.zalralix.util.MNormalLoginCredentials;
import com.zalralix.util.alerts.MIAlertPreferences;
import com.zalralix.widgets.MJSplashScreen;

import java.awt.Component;

import org.apache.commons.lang.exception.NestableException;

public final class MJLoginHandler {
	private final static MLogger.SubLogger logger = MLogger.makeSubLogger(MClientGlobals.getDebugLogPrintStream(), "MJLoginHandler");

	public static final class CouldNotLoginException extends NestableException {
	}

	/**
	 * Inner and non-static, so getLoginHandler can return the enclosing handler. The private
	 * constructor means only MJLoginHandler code can create it.
	 */
	public final class AlreadyLoggedInException extends NestableException {
		private AlreadyLoggedInException()
		{
			super("Already logged in!");
		}

		MJLoginHandler getLoginHandler()
		{
			return MJLoginHandler.this;
		}
	}

	/**
	 * Logs in with an empty analyzer credentials renewer and no-op before-login callbacks.
	 */
	public synchronized static MGlobalDataModel.MLoginHandle login(final MJSplashScreen splashScreen, final Component component, final MEnvironment environment, final MGlobalDataModel.MBeforeLoginInfo bli, final MLoginCredentials loginCredentials)
			throws MDialogAPIException, CouldNotLoginException {
		// BeforeLogin callbacks that do nothing, for callers that do not need to react to the
		// dialog.
		final BeforeLogin beforeLoginCallback = new BeforeLogin() {

			@Override
			public void beforeLogin()
			{}

			@Override
			public void loginDialogShown()
			{}
		};
		return login(splashScreen, component, environment, bli, loginCredentials, MAnalyzerLoginCredentials.emptyAnalyzerLoginCredentialsRenewer(), beforeLoginCallback);
	}

	/**
	 * Shows the login dialog when no credentials are given, otherwise logs in directly with the credentials.
	 * Throws CouldNotLoginException if the login dialog yields no login handle.
	 */
	public synchronized static MGlobalDataModel.MLoginHandle login(final MJSplashScreen splashScreen, final Component component, final MEnvironment environment, final MGlobalDataModel.MBeforeLoginInfo bli, final MLoginCredentials loginCredentials,
			final MAnalyzerLoginCredentials.MAnalyzerLoginCredentialsRenewer analyzerLoginCredentialsRenewer, final BeforeLogin beforeLogin)
			throws MDialogAPIException, CouldNotLoginException
	{
		// When the environment turns DNS caching off, a ttl of 0 is requested through a JVM-wide
		// system property that stays set after this method returns.
		if(!environment.getUseDNSCache()) {
			logger.debug("gui:login", "Disabling JVM DNS cache by setting the system property \"networkaddress.cache.ttl=0\"");
			System.setProperty("networkaddress.cache.ttl", "0");
		}
		logger.debug("gui:login", "Trying to login...");
		String errorMessage = "";

		MGlobalDataModel.MLoginHandle loginHandle = null;

		if(loginCredentials == null) {
			// The dialog calls this handler with the entered user name and password. A
			// FatalLoginFailure is turned into a LoginException flagged true that carries the
			// message of its cause.
			final MJLoginDialog.LoginHandler loginHandler = new MJLoginDialog.LoginHandler() {

				@Override
				public MGlobalDataModel.MLoginHandle login(final String userName, final String password) throws MJLoginDialog.LoginException
				{
					final MNormalLoginCredentials loginCredentials = new MNormalLoginCredentials(userName, password);
					try {
						return MGlobalDataModel.login(environment, loginCredentials, analyzerLoginCredentialsRenewer, bli.getLocalizedTexts());
					} catch(final MDialogAPIException.FatalLoginFailure fatal) {
						throw new MJLoginDialog.LoginException(true, fatal.getCause().getMessage(), fatal);
					}
				}

				// This callback and loginDialogShown forward the dialog's events to the caller's
				// BeforeLogin.
				@Override
				public void beforeLogin()
				{
					beforeLogin.beforeLogin();
				}

				@Override
				public void loginDialogShown()
				{
					beforeLogin.loginDialogShown();
				}
			};
			// The environment's default user name pre-fills the dialog; after a successful login
			// the name actually used becomes the new default.
			loginHandle = MJLoginDialog.showLoginDialog(splashScreen, component, bli, environment.getDefaultUserName(), loginHandler);
			// The dialog returned no handle, so no login was completed and the caller gets
			// CouldNotLoginException.
			if(loginHandle == null) {
				throw new CouldNotLoginException();
			}
			environment.setDefaultUserName(loginHandle.getUserName());
		} else {
			// Direct login: exceptions from MGlobalDataModel.login reach the caller, and the
			// BeforeLogin callbacks are never invoked on this path.
			loginHandle = MGlobalDataModel.login(environment, loginCredentials, analyzerLoginCredentialsRenewer, bli.getLocalizedTexts());

			errorMessage = loginHandle.getLoginMessage();
			// A non-null login message does not stop the login; it is shown as an error and the
			// handle is still returned.
			if(errorMessage != null) {
				// Whether warnings use OK as their default button follows the ini setting carried
				// by the before-login info.
				final MIAlertPreferences alertPreferences = new MIAlertPreferences() {
					@Override
					public boolean useOKAsDefaultInWarnings()
					{
						return bli.getZalralixIni().useOKAsDefaultInWarnings();
					}
				};
				final MJAlerts alerts = new MJAlerts(alertPreferences, MJDialogUtil.createComponentReferenceIf(component));
				alerts.showError(errorMessage);
			}
		}
		logger.debug("gui:login", "Login succeeded");
		return loginHandle;
	}

	/**
	 * Callbacks from the login dialog: one runs before a login attempt and one runs when the
	 * dialog is shown. They are used only when no credentials are passed in.
	 */
	public static interface BeforeLogin {
		void beforeLogin();

		void loginDialogShown();
	}

}
