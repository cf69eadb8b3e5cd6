/*
 * Answers login and progress callbacks on the SWT UI thread. handleCallback wraps the dispatch in
 * a runnable and runs it synchronously on the default display. A login callback first gets
 * defaults filled in from connection info, stored metadata or a Kerberos ticket, and is then shown
 * in a reused login dialog unless it is hidden. Show, update and remove progress callbacks share
 * one progress dialog manager, and notifications open an OK dialog over the login dialog's shell.
 * A splash-screen key combo can turn showLoginDialogs on, and nothing here turns it off again.
 */
package com.zalralix.client.main.login;

import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.McReturnValue;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.connection.McUserConnectionInfo;
import com.zalralix.api.credentials.McEmptyCredentials;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McAbstractLocaleCallback;
import com.zalralix.api.security.McHideableTextOutputCallback;
import com.zalralix.api.security.McKerberosAuthentication;
import com.zalralix.api.security.McLanguageCallback;
import com.zalralix.api.security.McZalralixKerberosTicketCallback;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixPrincipalCallback;
import com.zalralix.api.security.McZalralixSystemPrincipal;
import com.zalralix.api.security.McZalralixSystemPrincipalCallback;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.security.McSecurityCallbacks;
import com.zalralix.api.security.McWebDialogCallback;
import com.zalralix.api.security.MiSecurityCallbacks;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.preferences.McLanguagePreferencePage;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.layer.gui.messagedialog.McProgressDialogManager;
import com.zalralix.client.layer.gui.messagedialog.McSameShellProvider;
import com.zalralix.client.main.local.McClientMainMetadataKeys;
import com.zalralix.client.main.local.McSplashScreen;
import com.zalralix.client.sso.McClientSSOHandler;
import com.zalralix.eclipse.ui.McDisplayExecutor;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataPersistentContext;
import com.zalralix.metadata.MiMetadataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.errorhandling.McErrorUtil;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.typesafe.MiList;

import java.rmi.RemoteException;
import java.util.Locale;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McLoginCallbackHandler implements MiCallbackHandler {

	private static final Logger logger = LoggerFactory.getLogger(McLoginCallbackHandler.class);
	private final McUserConnectionInfo userConnectionInfo;
	/**
	 * Not final because handleLoginCallback sets it to true once the splash-screen combo is
	 * pressed.
	 */
	private boolean showLoginDialogs;
	private final McSplashScreen splashScreen;
	/**
	 * One instance serves every login callback. It also supplies the parent shell for
	 * notifications, and its last dialog type feeds isHiddenCallback.
	 */
	private final McLoginDialog loginDialog;
	private final MiMetadataContext metadataContext;
	/**
	 * Holds the progress dialog that a show callback opens and that later update and remove
	 * callbacks change and close.
	 */
	private final McProgressDialogManager progressDialogManager;

	public McLoginCallbackHandler(final McUserConnectionInfo connectionInfo, final McServerConnectionInfo serverConnectionInfo, final boolean showLoginDialogs,
			final MiMetadataPersistentContext metadataContext, final McSplashScreen splashScreen) {
		this.userConnectionInfo = connectionInfo;
		this.metadataContext = metadataContext;
		this.showLoginDialogs = showLoginDialogs;
		this.loginDialog = new McLoginDialog(metadataContext, serverConnectionInfo);
		// With JFace blocking on open, opening the dialog waits until the user closes it.
		this.loginDialog.setBlockOnOpen(true);
		this.splashScreen = splashScreen;
		this.progressDialogManager = new McProgressDialogManager();
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		final MiCallbackMethod.McCallbackRunnable<T> runner = new MiCallbackMethod.McCallbackRunnable<T>() {
			@Override
			public MiOpt<T> call() throws Exception {
				final McReturnValue<T> returnValue = new McReturnValue<>();
				if(callback instanceof McLoginCallback) {
					handleLoginCallback(returnValue, (McLoginCallback)callback);
				} else if(callback instanceof McCallbackMethod.McNotificationCallback) {
					handleNotificationCallback((McCallbackMethod.McNotificationCallback)callback);
				} else if(callback instanceof McCallbackMethod.McShowProgressCallback) {
					handleShowProgressCallback((McCallbackMethod.McShowProgressCallback)callback);
				} else if(callback instanceof McCallbackMethod.McUpdateProgressCallback) {
					handleUpdateProgressCallback(returnValue, (McCallbackMethod.McUpdateProgressCallback)callback);
				} else if(callback instanceof McCallbackMethod.McRemoveProgressCallback) {
					handleRemoveProgressCallback();
				} else {
					throw McError.create("Unhandled callback: " + callback);
				}
				return returnValue.get();
			}
		};
		new McDisplayExecutor(Display.getDefault()).syncExec(runner);
		// The cast is unchecked, so the caller's T must match what the branch stored: Callback[]
		// for login and Boolean for update progress.
		return McOpt.unsafecast(runner.get());
	}

	/**
	 * Defaults are filled before the hidden check, because that check reads the completeness and
	 * locale which handleDefaultValues sets. For example, a lone principal callback that becomes
	 * complete from defaults skips the dialog unless showLoginDialogs is true.
	 */
	private <U> void handleLoginCallback(final McReturnValue<U> returnValueRef, final McLoginCallback loginCallback) throws Exception {
		final Callback[] callbacks = loginCallback.getCallbacks();
		handleDefaultValues(callbacks);
		if(this.splashScreen.isComboPressed(McSplashScreen.KeyCombo.SHOW_LOGIN_DIALOGS)) {
			this.showLoginDialogs = true;
		}
		if(!isHiddenCallback(callbacks) || this.showLoginDialogs) {
			this.loginDialog.showCompletedWidgets(this.showLoginDialogs);
			this.loginDialog.handle(loginCallback);
		}
		// The array returned is the same one the defaults and the dialog filled in place.
		returnValueRef.set(callbacks);
	}

	private void handleNotificationCallback(final McCallbackMethod.McNotificationCallback notificationCallback) {
		final MiText message = notificationCallback.getMessage().asText();
		final MiOpt<IShellProvider> shellProvider = McOpt.opt(new McSameShellProvider(this.loginDialog.getShell()));
		McMessageDialog.showOkDialog(shellProvider, message, McText.empty(), SWT.ICON_INFORMATION, false);
	}

	private void handleShowProgressCallback(final McCallbackMethod.McShowProgressCallback showProgressCallback) {
		final MiText description = showProgressCallback.getDescription();
		if(logger.isDebugEnabled()) {
			logger.debug("handleShowProgressCallback called. Description = '" + description.asString() + "'");
		}
		// The title is always the change-password text, and only the description comes from the
		// callback.
		this.progressDialogManager.showProgressDialog(description, McClientText.changePassword());
	}

	private <U> void handleUpdateProgressCallback(final McReturnValue<U> returnValueRef, final McCallbackMethod.McUpdateProgressCallback updateProgressCallback) {
		final double fraction = updateProgressCallback.getFraction();
		final MiText description = updateProgressCallback.getDescription();
		if(logger.isDebugEnabled()) {
			logger.debug("handleUpdateProgressCallback called. Fraction = " + fraction + ", Description = '" + description.asString() + "'");
		}
		final boolean cont = this.progressDialogManager.updateProgressDialog(fraction, description);
		// The manager's boolean is handed back as the callback's result and reports whether to
		// continue.
		returnValueRef.set(cont);
	}

	private void handleRemoveProgressCallback() {
		if(logger.isDebugEnabled()) {
			logger.debug("handleRemoveProgressCallback called.");
		}
		this.progressDialogManager.removeProgressDialog();
	}

	/**
	 * Credentials from the connection info win. Otherwise the stored USERNAME metadata yields
	 * name-only McEmptyCredentials, and an empty stored name yields none.
	 */
	private MiOpt<MiUserCredentials> getConfigurationCredentials() {
		final MiOpt<MiUserCredentials> initialCredentialsRef = this.userConnectionInfo.getUserCredentials();
		if(initialCredentialsRef.isDefined()) {
			return initialCredentialsRef;
		} else {
			final MiMetadataValue metadataValue = this.metadataContext.pullMetadata(McClientMainMetadataKeys.USERNAME, McMetadataDefaultValueProvider.empty());
			final String metadataUserName = metadataValue.stringValue();
			if(metadataUserName.isEmpty()) {
				return McOpt.none();
			} else {
				return McOpt.opt((MiUserCredentials)new McEmptyCredentials(metadataUserName));
			}
		}
	}

	/**
	 * Only a one-element array can be hidden: a hidden text output while the last dialog was
	 * invisible, a complete principal callback, or a language callback with a defined locale.
	 * Anything else, including arrays with several callbacks, is shown.
	 */
	private boolean isHiddenCallback(final Callback[] cb) {
		if(cb.length == 1 && cb[0] instanceof McHideableTextOutputCallback) {
			if(((McHideableTextOutputCallback)cb[0]).isHidden() && this.loginDialog.getlastDialogType() == McLoginDialog.DialogType.INVISIBLE) {
				return true;
			}
			return false;
		} else {
			if(cb.length == 1 && cb[0] instanceof McZalralixPrincipalCallback) {
				return ((McZalralixPrincipalCallback)cb[0]).isComplete();
			} else if(cb.length == 1 && cb[0] instanceof McLanguageCallback) {
				return ((McLanguageCallback)cb[0]).getLocale().isDefined();
			} else {
				return false;
			}
		}
	}

	private void handleDefaultValues(final Callback[] callbacks) {
		final String defaultName;
		// The configured login name is the fallback for name callbacks, and "" when no credentials
		// are configured.
		if(this.userConnectionInfo.getUserCredentials().isDefined()) {
			defaultName = this.userConnectionInfo.getUserCredentials().get().getLoginName();
		} else {
			defaultName = "";
		}
		McSecurityCallbacks.dispatch(callbacks, new MiSecurityCallbacks.MiVisitor() {
			@Override
			public void choiceCallback(final ChoiceCallback choiceCallback, final int index) {
			}

			@Override
			public void confirmationCallback(final ConfirmationCallback confirmationCallback, final int index) {
			}

			@Override
			public void languageCallback(final McLanguageCallback languageCallback, final int index) {
				final MiList<Locale> supportedLocales = handleLocaleCallback(languageCallback);
				// The user's locale is kept only if the supported list contains it, otherwise
				// UNDEFINED_LOCALE is set.
				languageCallback.setLocale(McOpt.opt(getLocale(supportedLocales, McLoginCallbackHandler.this.userConnectionInfo.getUserLocale())));
			}

			@Override
			public void passwordCallback(final PasswordCallback passwordCallback, final int index) {
			}

			@Override
			public void nameCallback(final NameCallback nameCallback, final int index) {
				final String name = nameCallback.getDefaultName();
				// A server-supplied default name wins, and the configured name fills in only when
				// that default is null.
				nameCallback.setName(name != null ? name : defaultName);
			}

			@Override
			public void textInputCallback(final TextInputCallback textInputCallback, final int index) {
				final String text = textInputCallback.getDefaultText();
				// A null default becomes "", so the text is never left null.
				textInputCallback.setText(text != null ? text : "");
			}

			@Override
			public void textOutputCallback(final TextOutputCallback textOutputCallback, final int index) {
			}

			@Override
			public void hideableTextOutputCallback(final McHideableTextOutputCallback hideableTextOutputCallback, final int index) {
			}

			@Override
			public void zalralixPrincipalCallback(final McZalralixPrincipalCallback zalralixPrincipalCallback, final int index) {
				final MiList<Locale> supportedLocales = handleLocaleCallback(zalralixPrincipalCallback);

				final MiKey database = McLoginCallbackHandler.this.userConnectionInfo.getDatabaseShortname();
				final Locale language = getLocale(supportedLocales, McLoginCallbackHandler.this.userConnectionInfo.getUserLocale());

				final McZalralixSystemPrincipal systemPrincipal = new McZalralixSystemPrincipal(database, language);

				McZalralixPrincipal principal;
				if(zalralixPrincipalCallback instanceof McZalralixSystemPrincipalCallback) { // system login is requested: substitute with principal from app config
					principal = systemPrincipal;
				} else {
					final MiOpt<MiUserCredentials> cfgCredentials = getConfigurationCredentials();

					if(useConfigurationCredentials(cfgCredentials, zalralixPrincipalCallback)) {
						principal = new McZalralixUserPrincipal(cfgCredentials, database, language);
					} else {
						if(zalralixPrincipalCallback instanceof McZalralixKerberosTicketCallback) {
							final McZalralixKerberosTicketCallback ssoCallback = (McZalralixKerberosTicketCallback)zalralixPrincipalCallback;

							if(ssoCallback.getContinuation().isDefined()) {
								// An existing continuation leaves the callback's principal as it
								// is, since setPrincipal below is skipped.
								return;
							}

							final McKerberosAuthentication krbAuth = McClientSSOHandler.getHandler();

							krbAuth.setKerberosSettings(ssoCallback.getSettings());
							try {
								final MiUserCredentials krbCredentials = krbAuth.getKerberosTicketCredentials(McOpt.none(), McOpt.none());
								principal = new McZalralixUserPrincipal(krbCredentials, systemPrincipal);
							} catch(final Throwable t) {
								McErrorUtil.log(logger, t, "Unable to get a Kerberos service ticket");
								principal = systemPrincipal;
							}
						} else {
							final MiOpt<McZalralixPrincipal> callbackPrincipal = zalralixPrincipalCallback.getPrincipal();

							if(McOpt.safeDowncast(callbackPrincipal, McZalralixUserPrincipal.class).isDefined()) {
								principal = callbackPrincipal.get();
							} else {
								principal = new McZalralixUserPrincipal(cfgCredentials, database, language);
							}
						}
					}
				}
				zalralixPrincipalCallback.setPrincipal(principal);
			}

			@Override
			public void webDialogCallback(final McWebDialogCallback webDialogCallback, final int index) {
			}

			// True only when the configuration credentials exist and are complete and either the
			// callback carries no user principal or its name equals the login name exactly. For
			// example, configured "alice" against a callback principal "Alice" gives false, so the
			// callback's own principal is used.
			private boolean useConfigurationCredentials(final MiOpt<MiUserCredentials> cfgCredentials, final McZalralixPrincipalCallback zalralixPrincipalCallback) {
				if(cfgCredentials.isDefined() && cfgCredentials.get().isComplete()) {
					final MiOpt<McZalralixUserPrincipal> callbackUserPrincipal =
							McOpt.safeDowncast(zalralixPrincipalCallback.getPrincipal(), McZalralixUserPrincipal.class);
					if(callbackUserPrincipal.isDefined()) {
						final String callbackUsername = callbackUserPrincipal.get().getUserName();
						return callbackUsername.equals(cfgCredentials.get().getLoginName());
					} else {
						return true;
					}

				} else {
					return false;
				}
			}

			// As a side effect, a non-empty supported list is passed to the language preference
			// page. An empty list leaves the page unchanged.
			private MiList<Locale> handleLocaleCallback(final McAbstractLocaleCallback localeCallback) {
				final MiList<Locale> supportedLocales = localeCallback.getSupportedLocales();
				if(!supportedLocales.isEmpty()) {
					McLanguagePreferencePage.setLocales(supportedLocales);
				}
				return supportedLocales;
			}

			private Locale getLocale(final MiList<Locale> supportedLocales, final Locale userLocale) {
				if(supportedLocales.containsTS(userLocale)) {
					return userLocale;
				} else {
					return McLocaleUtil.UNDEFINED_LOCALE;
				}
			}
		});
	}

	/**
	 * Forwards completion to the login dialog, which is kept across callbacks.
	 */
	public void setLoginCompleted() {
		this.loginDialog.setLoginCompleted();
	}

}
