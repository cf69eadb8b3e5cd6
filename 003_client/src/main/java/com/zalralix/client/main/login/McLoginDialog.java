/*
 * Runs a JAAS-style login round as an SWT dialog: `handle` stores the callback array,
 * `configureLoginDialog` visits it to choose the dialog type, buttons, title and links, and unless
 * nothing is visible the dialog is opened. `createDialogArea` builds widgets for each callback
 * through `builder`, registering them against that callback. `okPressed` looks those widgets up
 * again and writes the answers into the callbacks, while `cancelPressed` writes empty answers.
 * State such as `defaultPrincipal`, `windowTitle` and the reset-link fields is shared between
 * these passes. Kerberos domain logins are queued as postponed actions that `handle` runs after
 * the dialog returns, and they may re-enter `handle` for further prompts.
 */
package com.zalralix.client.main.login;

import com.zalralix.api.McCallException;
import com.zalralix.api.McInterruptedException;
import com.zalralix.api.McLoginReconfigurationException;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.McChangePasswordCredentials;
import com.zalralix.api.credentials.McEmptyCredentials;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.credentials.McPasswordResetCredentials;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.messages.McApiText;
import com.zalralix.api.security.McHideableTextOutputCallback;
import com.zalralix.api.security.McKerberosAuthentication;
import com.zalralix.api.security.McLanguageCallback;
import com.zalralix.api.security.McLoginModuleUtil;
import com.zalralix.api.security.McZalralixChangePasswordCallback;
import com.zalralix.api.security.McZalralixKerberosTicketCallback;
import com.zalralix.api.security.McZalralixPasswordVerifyCallback;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixPrincipalCallback;
import com.zalralix.api.security.McZalralixSystemPrincipal;
import com.zalralix.api.security.McZalralixSystemPrincipalCallback;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.security.McOneTimePasswordCallback;
import com.zalralix.api.security.McSecurityCallbacks;
import com.zalralix.api.security.McWebDialogCallback;
import com.zalralix.api.security.MiCanRestartLoginProcess;
import com.zalralix.api.security.MiSecurityCallbacks;
import com.zalralix.client.common.gui.McDialogBuilder;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.preferences.McLanguagePreferencePage;
import com.zalralix.client.main.local.McClientMainMetadataKeys;
import com.zalralix.client.main.restart.McClientRestartCallback;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MiMetadataPersistentContext;
import com.zalralix.ui.dialogs.McErrorDialog;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.errorhandling.McErrorUtil;
import com.zalralix.util.errorhandling.MiErrorInformation;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.typesafe.MiList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance is reused for every round of callbacks. Each `handle` call overwrites `callbacks`
 * and recomputes `dialogType`, so the other passes always work on the latest array.
 */
public class McLoginDialog extends McAbstractLoginDialog implements CallbackHandler
{

	// -- Definitions -----------------------------------------------------------------------------

	private static final Logger logger = LoggerFactory.getLogger(McLoginDialog.class);

	// The order of text boxes and prompts
	private static final int DEFAULT_USERNAME_INDEX = 0;
	/**
	 * Widget positions inside the list that `builder.lookup` returns for a principal callback.
	 * They follow the creation order in `createLoginDialog` (username, password, language) and
	 * `createChangePasswordDialog` (username, old, new, repeat).
	 */
	private static final int DEFAULT_PASSWORD_INDEX = 1;
	/**
	 * Shares the value 2 with `DEFAULT_LANGUAGE_INDEX`. The two are never used on the same list,
	 * because the change-password form has no language widget.
	 */
	private static final int NEW_PASSWORD_INDEX = 2;
	/**
	 * The fourth text box of the change-password form, compared against the new password in
	 * `okPressed`.
	 */
	private static final int REPEAT_NEW_PASSWORD_INDEX = 3;

	/**
	 * The language widget comes after the username and password boxes in the login form.
	 * `okPressed` checks whether the list is longer than this index to tell whether the widget was
	 * created at all.
	 */
	private static final int DEFAULT_LANGUAGE_INDEX = 2;

	// Index of the language widget for system and SSO principals
	private static final int SYSTEM_LANGUAGE_INDEX = 0;
	/**
	 * For system and Kerberos callbacks the language widget is the first one registered under the
	 * callback. The username labels shown for Kerberos are not registered, so they do not shift
	 * this index.
	 */
	private static final int SSO_LANGUAGE_INDEX = 0;

	/**
	 * Shown in place of stored complete credentials. createZalralixPrincipal treats this exact
	 * text as "keep the stored password".
	 */
	private static final String PASSWORD_PLACEHOLDER = "********";
	/**
	 * `suggestWindowTitle` compares against this exact instance by identity, so the title counts
	 * as unset only while it still holds this object.
	 */
	private static final MiText DEFAULT_WINDOW_TITLE = McClientText.loginDefaultDialogTitle();
	/**
	 * `createWindowTitle` keeps only the text before the first match. For example, "Login
	 * required: enter password" becomes "Login required", and the full-width comma, full stop and
	 * colon split the same way.
	 */
	private static final String WINDOW_TITLE_SPLIT_PATTERN = ",|\\.|\\:|\\n|\uFF0C|\uFF0E|\uFF1A"; // Half width and full width (CJK) symbols
	/**
	 * Read through `Boolean.getBoolean`, so only the system property value "true" suppresses the
	 * postponed interactive Kerberos login.
	 */
	private static final String DO_NOT_PROMPT_PROPERTY = "com.zalralix.domain-auth.do-not-prompt";

	/**
	 * Fallback browser size, used when a web dialog callback gives no width or height hint.
	 */
	private static final int DEFAULT_BROWSER_WIDTH = 500;
	private static final int DEFAULT_BROWSER_HEIGHT = 500;

	// -- State -----------------------------------------------------------------------------------

	private final MiMetadataPersistentContext metadataContext;
	/**
	 * Passed through to the web dialog browser only.
	 */
	private final McServerConnectionInfo serverInfo;

	// This is the callbacks from the session
	private Callback[] callbacks;

	// This is the principal context for those dialogs that wants to share some state
	private MiOpt<McZalralixPrincipal> defaultPrincipal = McOpt.none();

	/**
	 * Updated by `suggestWindowTitle` and by the change-password form. It is applied to the shell
	 * at the end of `createGuiElementFromCallbacks` and used as the title of error message boxes.
	 */
	private MiText windowTitle = DEFAULT_WINDOW_TITLE;
	/**
	 * Decides whether `handle` opens the dialog at all and which buttons and labels the button bar
	 * gets.
	 */
	private DialogType dialogType;
	/**
	 * Set by the server reconfiguration link. `handle` converts it into a
	 * `McLoginReconfigurationException` once the dialog has returned.
	 */
	private boolean reconfigureLogin;
	/**
	 * Set when the reset-password dialog succeeds. The next `okPressed` consumes it and leaves the
	 * password-verify callback without a new principal.
	 */
	private boolean resetPassword;

	/**
	 * True when any callback implements `MiCanRestartLoginProcess`. It is recomputed for every
	 * round.
	 */
	private boolean showServerReconfigurationButton;
	/**
	 * When true, principal callbacks that are already complete still get their widgets and still
	 * make the dialog visible.
	 */
	private boolean showCompletedWidgets;

	/**
	 * Work to run after the dialog has returned, currently the interactive Kerberos login.
	 * `handle` copies the list and clears it before running the entries, because an entry can call
	 * `handle` again and queue new actions.
	 */
	private final List<Runnable> postponedActions;
	/**
	 * Once set, the server reconfiguration link is no longer offered.
	 */
	private boolean loginCompleted = false;
	/**
	 * Text and listener for the reset link in the button bar. The link is created only when the
	 * listener is non-null, and the two are always assigned together.
	 */
	private MiText resetPasswordLinkText = McText.empty();
	private SelectionAdapter resetPasswordLinkSelectionAdapter;

	/**
	 * The dialog starts as `INVISIBLE` until `handle` configures it from callbacks.
	 */
	public McLoginDialog(MiMetadataPersistentContext metadataContext, McServerConnectionInfo serverInfo) {
		this.metadataContext = metadataContext;
		this.serverInfo = serverInfo;
		this.showServerReconfigurationButton = false;
		this.showCompletedWidgets = false;
		this.postponedActions = new ArrayList<>();
		this.dialogType = DialogType.INVISIBLE;
	}

	/**
	 * Must be set before `handle`, because `configureLoginDialog` and
	 * `createGuiElementFromCallbacks` read it there.
	 */
	public void showCompletedWidgets(boolean value) {
		this.showCompletedWidgets = value;
	}

	/**
	 * Reports the type chosen in the most recent `handle` call. `INVISIBLE` means no dialog was
	 * opened.
	 */
	public DialogType getlastDialogType() {
		return this.dialogType;
	}

	// -- CallbackHandler -------------------------------------------------------------------------

	@Override
	public void handle(Callback[] callbackArray) throws java.io.IOException, UnsupportedCallbackException
	{
		// Stored first, because `configureLoginDialog`, `createDialogArea`, `okPressed` and
		// `cancelPressed` all dispatch over this field.
		this.callbacks = callbackArray;
		reset();
		configureLoginDialog();
		// With `INVISIBLE` no window is opened, for example when the only callbacks are complete
		// principal callbacks. Postponed actions still run.
		if (dialogType != DialogType.INVISIBLE) {
			super.open();
			// The flag is cleared before throwing so that the next round does not repeat the
			// exception. The throw leaves `handle` before the postponed actions are run.
			if (reconfigureLogin == true) {
				reconfigureLogin = false;
				throw McError.create(new McLoginReconfigurationException("Reconfigure server settings."));
			}
		}
		// A snapshot is taken so that actions which re-enter `handle` add to a fresh list instead
		// of modifying the one being iterated.
		List<Runnable> nextActions = new ArrayList<>(postponedActions);
		postponedActions.clear();
		for (Runnable action : nextActions) {
			action.run();
		}
	}

	/**
	 * The optional timeout timer is started before the nested `handle` and cancelled in the
	 * finally block, so it is also stopped when `handle` throws, for example on reconfiguration.
	 */
	public void handle(McLoginCallback loginCallback) throws java.io.IOException, UnsupportedCallbackException {
		if (loginCallback.getTimeout().isDefined()) {
			scheduleTimer(loginCallback.getTimeout().get().intValue());
		}
		Callback[] cb = loginCallback.getCallbacks();
		try {
			handle(cb);
		} finally {
			cancelTimer();
		}
	}

	// -- Resetting of various inputs -------------------------------------------------------------

	@Override
	protected void cancelPressed()
	{
		// After the JFace cancel, every callback receives a "no answer" value so that the caller
		// can tell the round was cancelled.
		super.cancelPressed();
		McSecurityCallbacks.dispatch(this.callbacks, new MiSecurityCallbacks.MiVisitor() {
			@Override
			public void choiceCallback(ChoiceCallback choiceCallback, int index)
			{
				// We expect the selected default index to be null for all choice callbacks
				assert choiceCallback.getSelectedIndexes() == null : String.format(
						"Expected the default index selection of choice callback '%s' to be null (was: %s on list: %s)",
						choiceCallback.getPrompt(), Arrays.toString(choiceCallback.getSelectedIndexes()), Arrays.toString(choiceCallback.getChoices())
						);
			}

			@Override
			public void confirmationCallback(ConfirmationCallback confirmationCallback, int index)
			{
				// Defaults to NO. Only `OK_CANCEL_OPTION` maps to CANCEL; the other option types
				// fall through and keep NO.
				int selection = ConfirmationCallback.NO;
				switch (confirmationCallback.getOptionType()) {
				case ConfirmationCallback.OK_CANCEL_OPTION:
					selection = ConfirmationCallback.CANCEL;
					break;
				case ConfirmationCallback.YES_NO_OPTION:
				case ConfirmationCallback.YES_NO_CANCEL_OPTION:
				case ConfirmationCallback.UNSPECIFIED_OPTION:
				default:
				}
				confirmationCallback.setSelectedIndex(selection);
			}

			@Override
			public void languageCallback(McLanguageCallback languageCallback, int index)
			{
				// No locale is chosen on cancel.
				languageCallback.setLocale(McOpt.<Locale> none());
			}

			@Override
			public void nameCallback(NameCallback nameCallback, int index)
			{
				nameCallback.setName(null);
			}

			@Override
			public void passwordCallback(PasswordCallback passwordCallback, int index)
			{
				passwordCallback.setPassword(null);
			}

			@Override
			public void textInputCallback(TextInputCallback textInputCallback, int index)
			{
				textInputCallback.setText(null);
			}

			@Override
			public void textOutputCallback(TextOutputCallback textOutputCallback, int index)
			{
			}

			@Override
			public void hideableTextOutputCallback(McHideableTextOutputCallback hideableTextOutputCallback, int index)
			{
			}

			@Override
			public void zalralixPrincipalCallback(McZalralixPrincipalCallback zalralixPrincipalCallback, int index)
			{
				// A null principal marks the principal step as abandoned.
				zalralixPrincipalCallback.setPrincipal(null);
			}

			@Override
			public void webDialogCallback(McWebDialogCallback<?> webDialogCallback, int index)
			{
				// Both the completion URL and the web server port are cleared.
				webDialogCallback.setCompletionURL(McOpt.none(), McOpt.none());
			}
		});
	}

	@Override
	protected void okPressed()
	{
		// All callbacks are filled from the widgets first. A throw from any visitor skips
		// `super.okPressed` and `persist`, so the dialog stays open with its inputs.
		try {
			McSecurityCallbacks.dispatch(this.callbacks, new MiSecurityCallbacks.MiVisitor() {
				@Override
				public void choiceCallback(ChoiceCallback choiceCallback, int index)
				{
					// Looked up through `getWidgetMap` instead of `builder.lookup`, so a missing
					// combo produces a descriptive error.
					MiOpt<MiList<Widget>> widgets = McLoginDialog.this.getWidgetMap().get(choiceCallback);
					if (widgets.isNone()) {
						throw McError.create("Could not find the widget of type: '" + choiceCallback.getClass() + "' in the widget map");
					}
					Combo comboWidget = McClassUtil.classCast(Combo.class, widgets.get().get(0));

					// SWT returns -1 when nothing is selected, and that value is passed on
					// unchanged.
					choiceCallback.setSelectedIndex(comboWidget.getSelectionIndex());
				}

				@Override
				public void confirmationCallback(ConfirmationCallback confirmationCallback, int index)
				{
					// Defaults to YES. `OK_CANCEL_OPTION` becomes OK, and the other option types
					// keep YES.
					int selection = ConfirmationCallback.YES;
					switch (confirmationCallback.getOptionType()) {
					case ConfirmationCallback.OK_CANCEL_OPTION:
						selection = ConfirmationCallback.OK;
						break;
					case ConfirmationCallback.YES_NO_CANCEL_OPTION:
					case ConfirmationCallback.YES_NO_OPTION:
					case ConfirmationCallback.UNSPECIFIED_OPTION:
					default:
					}
					confirmationCallback.setSelectedIndex(selection);
				}

				@Override
				public void languageCallback(McLanguageCallback languageCallback, int index)
				{
					// The first widget registered for the callback is the language selector. The
					// chosen locale also becomes the preferred and default locale for the client.
					final Locale locale = getLocale(McLoginDialog.this.builder.lookup(languageCallback).get(0));
					languageCallback.setLocale(McOpt.opt(locale));
					setDefaultLocales(locale);
				}

				@Override
				public void nameCallback(NameCallback nameCallback, int index)
				{
					Text textWidget = (Text) McLoginDialog.this.builder.lookup(nameCallback).get(0);
					nameCallback.setName(textWidget.getText());
				}

				@Override
				public void passwordCallback(PasswordCallback passwordCallback, int index)
				{
					// `getOpt(0)` is empty when no widget was created, which happens for a
					// non-interactive one-time password. The loop body then does not run and the
					// callback's password is left as it was.
					for (final Text textWidget : McLoginDialog.this.builder.lookup(passwordCallback).getOpt(0).map(w -> (Text) w))
					{
						passwordCallback.setPassword(textWidget.getText().toCharArray());
					}
				}

				@Override
				public void textInputCallback(TextInputCallback textInputCallback, int index)
				{
					Text textWidget = (Text) McLoginDialog.this.builder.lookup(textInputCallback).get(0);
					textInputCallback.setText(textWidget.getText());
				}

				@Override
				public void textOutputCallback(TextOutputCallback textOutputCallback, int index)
				{
				}

				@Override
				public void hideableTextOutputCallback(McHideableTextOutputCallback hideableTextOutputCallback, int index)
				{
				}

				@Override
				public void zalralixPrincipalCallback(McZalralixPrincipalCallback zalralixPrincipalCallback, int index)
				{
					final MiList<Widget> widgets = McLoginDialog.this.builder.lookup(zalralixPrincipalCallback);
					// The change-password form is read by position: username, old password, new
					// password, repeat.
					if (zalralixPrincipalCallback instanceof McZalralixChangePasswordCallback) {
						McZalralixChangePasswordCallback cpwCallback = (McZalralixChangePasswordCallback) zalralixPrincipalCallback;
						Text userNameWidget = McClassUtil.classCast(Text.class, widgets.get(DEFAULT_USERNAME_INDEX));
						final String userName = userNameWidget.getText();
						Text oldPasswordWidget = McClassUtil.classCast(Text.class, widgets.get(DEFAULT_PASSWORD_INDEX));
						final String oldPassword = oldPasswordWidget.getText();
						Text newPasswordWidget = McClassUtil.classCast(Text.class, widgets.get(NEW_PASSWORD_INDEX));
						final String newPassword = newPasswordWidget.getText();
						Text repeatNewPasswordWidget = McClassUtil.classCast(Text.class, widgets.get(REPEAT_NEW_PASSWORD_INDEX));
						final String repeatNewPassword = repeatNewPasswordWidget.getText();
						// On a mismatch the repeat box is emptied and focus moves to the new
						// password. The thrown error reaches the catch block below, so the dialog
						// is not closed.
						if (!newPassword.equals(repeatNewPassword)) {
							repeatNewPasswordWidget.setText("");
							newPasswordWidget.setFocus();
							throw McError.create(new McCallException(McClientText.notRepeatedCorrectly()));
						}
						// The username is wrapped in empty credentials, and the change-password
						// credentials carry the old and new passwords on top of them.
						MiUserCredentials userCredentials = new McEmptyCredentials(userName);
						MiUserCredentials cpwCredentials = new McChangePasswordCredentials(userCredentials, oldPassword, newPassword);
						MiKey databaseShortname = cpwCallback.getDatabaseShortname();
						cpwCallback.setPrincipal(new McZalralixUserPrincipal(cpwCredentials, databaseShortname));
					}
					else {
						// Relies on `defaultPrincipal` having been set from this callback's
						// principal in `createGuiElementFromCallbacks`.
						final McZalralixPrincipal principal = McLoginDialog.this.defaultPrincipal.get();
						MiKey database = principal.getDatabaseShortname();
						if (zalralixPrincipalCallback instanceof McZalralixPasswordVerifyCallback) {
							// After a successful reset dialog the flag is consumed and no
							// principal is built from the login fields.
							if (McLoginDialog.this.resetPassword)
							{
								McLoginDialog.this.resetPassword = false;
							}
							else {
								Text userNameWidget = McClassUtil.classCast(Text.class, widgets.get(DEFAULT_USERNAME_INDEX));
								final String username = userNameWidget.getText();
								// The typed username is pushed into the metadata context, which is
								// persisted at the end of `okPressed`.
								McLoginDialog.this.metadataContext.pushMetadata(
										McClientMainMetadataKeys.USERNAME,
										McMetadataValue.create(username),
										MeMetadataPushPolicy.NO_DEFAULT);
								Text passwordWidget = McClassUtil.classCast(Text.class, widgets.get(DEFAULT_PASSWORD_INDEX));
								final String password = passwordWidget.getText();
								Locale locale;
								// The language widget exists only when the login form was not a
								// reconnect. Otherwise the locale, database and defaults are taken
								// unchanged from the existing principal.
								if (widgets.size() > DEFAULT_LANGUAGE_INDEX) {
									locale = getLocale(widgets.get(DEFAULT_LANGUAGE_INDEX));
									setDefaultLocales(locale);
									updateMetadataDatabase(database);
								}
								else {
									locale = principal.getLocale();
									// no need to update locales or database, because these should not have changed since dialog last opened
								}
								// `createZalralixPrincipal` decides whether the stored credentials
								// are reused, based on the placeholder password.
								zalralixPrincipalCallback.setPrincipal(createZalralixPrincipal(username, password, database, locale));
							}
						}
						else if (zalralixPrincipalCallback instanceof McZalralixSystemPrincipalCallback) {
							// If the size (True in case of restricted users, false otherwise) is 0 it means it's not an input
							if (widgets.size() > 0) {
								// For a system principal the only input is the language widget.
								// The database comes from the default principal.
								Locale locale = getLocale(widgets.get(SYSTEM_LANGUAGE_INDEX));
								McZalralixSystemPrincipal systemPrincipal = new McZalralixSystemPrincipal(database, locale);
								zalralixPrincipalCallback.setPrincipal(systemPrincipal);
								setDefaultLocales(locale);
								updateMetadataDatabase(database);
							}
						}
						else if (zalralixPrincipalCallback instanceof McZalralixKerberosTicketCallback) {
							// If the size (True in case of restricted users, false otherwise) is 0 it means it's not an input
							if (widgets.size() > 0) {
								Locale locale = getLocale(widgets.get(SSO_LANGUAGE_INDEX));
								// The callback's current principal decides which principal type is
								// rebuilt with the chosen locale.
								MiOpt<McZalralixPrincipal> ssoPrincipal = zalralixPrincipalCallback.getPrincipal();
								if (ssoPrincipal.isDefined() && ssoPrincipal.get() instanceof McZalralixUserPrincipal) {
									// If there was a Kerberos GSSAPI authentication step in this login attempt with user credentials or a ticket,
									// create a user principal instead of a system principal
									MiOpt<MiUserCredentials> ssoCredentials = ((McZalralixUserPrincipal) ssoPrincipal.get()).getCredentials();
									zalralixPrincipalCallback.setPrincipal(new McZalralixUserPrincipal(ssoCredentials, database, locale));
								}
								else {
									zalralixPrincipalCallback.setPrincipal(new McZalralixSystemPrincipal(database, locale));
								}
								setDefaultLocales(locale);
								updateMetadataDatabase(database);
							}
						}
					}
				}

				@Override
				public void webDialogCallback(McWebDialogCallback<?> webDialogCallback, int index)
				{
					// The browser is the first widget registered for the web dialog callback.
					McAbstractWebDialogBrowser browser = (McAbstractWebDialogBrowser) McLoginDialog.this.builder.lookup(webDialogCallback).get(0);
					McAssert.assertNotNull(browser, "Unexpected null 'McAbstractWebDialogBrowser'");
					// The completion URL and port reported by the browser are handed to the
					// callback.
					webDialogCallback.setCompletionURL(browser.getCompletionURL(), browser.getWebServerPort());
				}
			});
			// These calls are reached only after every callback has been answered without error.
			super.okPressed();
			this.metadataContext.persist();
		}
		catch (Throwable t) {
			// Errors marked as not needing a stack trace are shown as a plain message box. The
			// return keeps the dialog open so the user can correct the input.
			if (t instanceof MiErrorInformation) {
				MiErrorInformation error = (MiErrorInformation) t;
				if (!error.showStackTrace()) {
					MessageDialog.openError(getShell(), this.windowTitle.asString(), error.getDisplayMessage().asString());
					return;
				}
			}
			// Any other failure is logged and shown in a blocking error dialog that offers a
			// client restart.
			final MiText errorMsg = McText.text("Error during single sign on");
			if (logger.isErrorEnabled()) {
				logger.error(errorMsg.asString(), t);
			}
			McErrorDialog.openBlockingError(
					getShell(), errorMsg, t, false, McClientRestartCallback.getInstance());
		}
	}

	/**
	 * Builds the user principal for a password login. If a default user principal exists, the same
	 * login name is typed and the password box still shows `PASSWORD_PLACEHOLDER`, the stored
	 * credentials replace the typed ones. For example, a stored "user1" with complete credentials,
	 * typed "user1" and "********", keeps the stored credentials; typing "user2" builds new
	 * password-verify credentials instead.
	 */
	private McZalralixUserPrincipal createZalralixPrincipal(String username, String password, MiKey database, Locale locale)
	{
		MiUserCredentials credentials = new McPasswordVerifyCredentials(username, password);
		final McZalralixSystemPrincipal systemPrincipal = new McZalralixSystemPrincipal(database, locale);
		final MiOpt<McZalralixUserPrincipal> defaultUserPrincipal = McOpt.safeDowncast(
				this.defaultPrincipal, McZalralixUserPrincipal.class);
		if (defaultUserPrincipal.isDefined()) {
			MiOpt<MiUserCredentials> defaultUserCredentials = defaultUserPrincipal.get().getCredentials();
			if (defaultUserCredentials.isDefined() &&
					username.equals(defaultUserCredentials.get().getLoginName()) &&
					password.equals(PASSWORD_PLACEHOLDER)) {
				credentials = defaultUserCredentials.get();
			}
			// A system principal derived from the default user principal is compared with one
			// built from the chosen database and locale. When they are equal, the default
			// principal is updated in place and returned.
			final McZalralixSystemPrincipal defaultSystemPrincipal = new McZalralixSystemPrincipal(defaultUserPrincipal.get());
			if (defaultSystemPrincipal.equals(systemPrincipal)) {
				defaultUserPrincipal.get().setCredentials(credentials);
				return defaultUserPrincipal.get();
			}
			// The database or locale changed, so a new principal is built that carries the chosen
			// credentials.
			return new McZalralixUserPrincipal(McOpt.opt(credentials), database, locale);
		}
		// Without a default user principal, the principal is built from the typed credentials and
		// the new system principal.
		return new McZalralixUserPrincipal(credentials, systemPrincipal);
	}

	// -- Gui -------------------------------------------------------------------------------------

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Callback widgets are built inside the dialog area, and the timeout message area is added
		// to the parent only when the base dialog asks for it.
		final Composite composite = (Composite) super.createDialogArea(parent);
		createGuiElementFromCallbacks(composite);
		if (shouldCreateTimeoutMessageArea()) {
			createTimeoutMessageArea(parent);
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// JFace creates the dialog area before the button bar, so the reset listener set while
		// building widgets is already known here.
		final boolean createResetLink = (this.resetPasswordLinkSelectionAdapter != null);
		final boolean createReconfigureLink = !this.loginCompleted && this.showServerReconfigurationButton;
		if (createResetLink || createReconfigureLink) {
			// The link needs an extra column in the button bar's grid beside the buttons.
			fudgeParentLayout(parent);
		}
		if (createResetLink) {
			// When both links appear, the reset link gets a horizontal span of 3.
			createResetPasswordLink(parent, createReconfigureLink);
		}
		if (createReconfigureLink) {
			createServerReconfigurationButton(parent);
		}
		// The button labels come from the dialog type, and the cancel button is omitted for `OK`.
		if (dialogType.showOKButton()) {
			createButton(parent, IDialogConstants.OK_ID, dialogType.getOkButtonText(), true);
		}
		if (dialogType.showCancelButton()) {
			createButton(parent, IDialogConstants.CANCEL_ID, dialogType.getCancelButtonText(), false);
		}
		setOkButtonState();
	}

	/**
	 * Makes the button bar fill the dialog's width and adds one column of unequal width for a
	 * link.
	 */
	private void fudgeParentLayout(Composite parent) {
		((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;
		((GridData) parent.getLayoutData()).grabExcessHorizontalSpace = true;
		((GridLayout) parent.getLayout()).numColumns++;
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
	}

	private void createResetPasswordLink(final Composite parent, boolean createOnSeparateLine) {
		final GridData gridData = new GridData(SWT.LEFT, SWT.END, true, false);
		if (createOnSeparateLine) {
			gridData.horizontalSpan = 3;
		}
		this.builder.createLink(new Integer(17), parent, this.resetPasswordLinkText.asString(), gridData, this.resetPasswordLinkSelectionAdapter);
	}

	private void createServerReconfigurationButton(final Composite parent) {
		final Link link = new Link(parent, SWT.NONE);
		final GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		link.setLayoutData(gridData);
		// The anchor tags make the SWT `Link` render the text as clickable.
		link.setText("<a>" + McUITexts.serverReconfigurationButtonText().asString() + "</a>");
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only sets the flag and closes. `handle` throws the reconfiguration exception
				// after `open` returns.
				reconfigureLogin = true;
				close();
			}
		});
	}

	/**
	 * Prepare the login dialog after setting the initial local variables. Determine the content of the dialog by looping through the callbacks.
	 */
	private void configureLoginDialog()
	{
		// Every round starts from an invisible dialog without links, and the visitors below raise
		// the type as needed.
		this.dialogType = DialogType.INVISIBLE;
		this.showServerReconfigurationButton = false;
		this.resetPasswordLinkText = null;
		this.resetPasswordLinkSelectionAdapter = null;
		for (Callback callback : this.callbacks) {
			// A single callback implementing `MiCanRestartLoginProcess` is enough to offer server
			// reconfiguration.
			this.showServerReconfigurationButton |= callback instanceof MiCanRestartLoginProcess;
		}
		McSecurityCallbacks.dispatch(this.callbacks, new MiSecurityCallbacks.MiVisitor() {
			@Override
			public void choiceCallback(ChoiceCallback choiceCallback, int index)
			{
				// Each visitor overwrites `dialogType`, so the last visited callback that sets it
				// decides the type. For example, a name callback followed by a password callback
				// gives `LOGIN_CANCEL`.
				dialogType = DialogType.OK_CANCEL;
			}

			@Override
			public void confirmationCallback(ConfirmationCallback confirmationCallback, int index)
			{
				switch (confirmationCallback.getOptionType()) {
				case ConfirmationCallback.OK_CANCEL_OPTION:
					dialogType = DialogType.OK_CANCEL;
					break;
				case ConfirmationCallback.YES_NO_CANCEL_OPTION:
				case ConfirmationCallback.YES_NO_OPTION:
				case ConfirmationCallback.UNSPECIFIED_OPTION:
				default:
					// Every option type other than `OK_CANCEL` is treated as a yes/no question.
					dialogType = DialogType.YES_NO;
				}
			}

			@Override
			public void languageCallback(McLanguageCallback languageCallback, int index)
			{
				// A language callback only makes an otherwise invisible dialog visible, and never
				// downgrades a type set earlier.
				if (dialogType == DialogType.INVISIBLE) {
					dialogType = DialogType.OK_CANCEL;
				}
			}

			@Override
			public void nameCallback(NameCallback nameCallback, int index)
			{
				dialogType = DialogType.OK_CANCEL;
			}

			@Override
			public void passwordCallback(PasswordCallback passwordCallback, int index)
			{
				dialogType = DialogType.LOGIN_CANCEL;
			}

			@Override
			public void textInputCallback(TextInputCallback textInputCallback, int index)
			{
				dialogType = DialogType.OK_CANCEL;
			}

			@Override
			public void textOutputCallback(TextOutputCallback textOutputCallback, int index)
			{
				// A lone error or warning is shown as a separate blocking error dialog, and
				// `dialogType` stays `INVISIBLE` so no login dialog opens.
				if (McLoginDialog.this.callbacks.length == 1
						&& (textOutputCallback.getMessageType() == TextOutputCallback.ERROR
						|| textOutputCallback.getMessageType() == TextOutputCallback.WARNING)) {
					showErrorDialog(McText.text(textOutputCallback.getMessage()));
				}
				else {
					// Non-error messages can provide the title, using the text up to the first
					// separator.
					if (textOutputCallback.getMessageType() != TextOutputCallback.ERROR) {
						suggestWindowTitle(createWindowTitle(textOutputCallback.getMessage()), index);
					}
					dialogType = DialogType.OK;
				}
			}

			private MiText createWindowTitle(final String s)
			{
				// Only the first segment is kept. For example, "Welcome. Sign in" becomes
				// "Welcome", and a message that starts with a separator yields an empty title.
				String[] splittedTitle = s.split(WINDOW_TITLE_SPLIT_PATTERN);
				return McText.text(splittedTitle[0]);
			}

			@Override
			public void hideableTextOutputCallback(McHideableTextOutputCallback hideableTextOutputCallback, int index)
			{
				if (McLoginDialog.this.callbacks.length == 1
						&& (hideableTextOutputCallback.getMessageType() == TextOutputCallback.ERROR
						|| hideableTextOutputCallback.getMessageType() == TextOutputCallback.WARNING)) {
					showErrorDialog(McText.text(hideableTextOutputCallback.getMessage()));
				}
				else {
					dialogType = DialogType.OK;
				}
			}

			@Override
			public void zalralixPrincipalCallback(final McZalralixPrincipalCallback zalralixPrincipalCallback, int index)
			{
				if (zalralixPrincipalCallback instanceof McZalralixKerberosTicketCallback) {
					final McZalralixKerberosTicketCallback krbCallback = (McZalralixKerberosTicketCallback) zalralixPrincipalCallback;
					// A continuation callback is only logged, and the return also skips the title
					// suggestion below.
					if (krbCallback.getContinuation().isDefined()) {
						logger.warn("Unsupported Kerberos login continuation callback: {}", krbCallback);
						return;
					}
					else {
						// A complete callback is shown only when completed widgets are requested.
						// Otherwise the dialog becomes visible only if the callback already
						// carries a user principal with credentials.
						if (krbCallback.isComplete() && McLoginDialog.this.showCompletedWidgets) {
							dialogType = DialogType.LOGIN_CANCEL;
						}
						else {
							// If there is a user principal/credentials, the completed sub callback was successful
							if (krbCallback.getUserPrincipal().isDefined()
									&& krbCallback.getUserPrincipal().get().getCredentials().isDefined()) {
								dialogType = DialogType.LOGIN_CANCEL;
							}
						}
						// The callback's own flag or the system property suppresses queuing the
						// interactive domain login.
						boolean doNotPrompt = krbCallback.doNotPrompt() || Boolean.getBoolean(DO_NOT_PROMPT_PROPERTY);
						if (!doNotPrompt) {
							createPostponedDomainLogin(krbCallback);
						}
					}
				}
				else if (!zalralixPrincipalCallback.isComplete() || McLoginDialog.this.showCompletedWidgets) {
					dialogType = DialogType.LOGIN_CANCEL;
				}
				suggestWindowTitle(zalralixPrincipalCallback.getMessage(), index);
			}

			@Override
			public void webDialogCallback(McWebDialogCallback<?> webDialogCallback, int index)
			{
				dialogType = DialogType.OK_CANCEL;
				// The web dialog's message can become the window title under the usual rules.
				suggestWindowTitle(webDialogCallback.getMessage(), index);
				setForceRatio(false);
			}

			// Queues the Kerberos login to run after the dialog returns. If the callback is
			// complete by then, nothing happens. Prompts raised during authentication are routed
			// back into this dialog through `KerberosCallbackHandler`.
			private void createPostponedDomainLogin(final McZalralixKerberosTicketCallback ssoCallback) {
				final CallbackHandler callbackHandler = new KerberosCallbackHandler(ssoCallback);
				McLoginDialog.this.postponedActions.add(new Runnable() {
					@Override
					public void run() {
						if (ssoCallback.isComplete()) {
							if (logger.isDebugEnabled()) {
								logger.debug("Skipping interactive Kerberos authentication: callback={}", ssoCallback);
							}
							return;
						}
						final McKerberosAuthentication krbAuth = new McKerberosAuthentication();
						krbAuth.setKerberosSettings(ssoCallback.getSettings());
						MiUserCredentials kerberosTicketCredentials;
						try {
							kerberosTicketCredentials = krbAuth.getKerberosTicketCredentials(McOpt.opt(callbackHandler), McOpt.none());
						}
						catch (McKerberosAuthentication.LoginExceptionWithAuthenticatingCredentials e) {
							// This failure still carries the credentials that were being used to
							// authenticate, so they are kept.
							kerberosTicketCredentials = e.getAuthenticatingKerberosTicketCredentials();
						}
						catch (Exception e) {
							kerberosTicketCredentials = null;
							// Interruptions are logged at debug level only, while every other
							// failure also shows the domain-login error dialog.
							if (McErrorUtil.isCausedBy(e, McInterruptedException.class)) {
								if (logger.isDebugEnabled()) {
									logger.debug("Kerberos GSSAPI authentication was interrupted", e);
								}
							}
							else {
								if (logger.isErrorEnabled()) {
									logger.error("Kerberos GSSAPI authentication failed", e);
								}
								showErrorDialog(McApiText.domainLoginFailed());
							}
						}
						// Credentials are attached only when the callback already holds a
						// principal, which is rebuilt as a user principal around them.
						if (kerberosTicketCredentials != null && ssoCallback.getPrincipal().isDefined()) {
							ssoCallback.setPrincipal(
									new McZalralixUserPrincipal(kerberosTicketCredentials, ssoCallback.getPrincipal().get()));
						}
					}
				});
			}

			// Forwards Kerberos prompts to the outer handler and appends a system principal
			// callback built from the SSO callback, so the nested dialog also asks for language.
			// The principal chosen there, or null, is copied back into the SSO callback.
			final class KerberosCallbackHandler implements CallbackHandler {

				private final CallbackHandler callbackHandler;
				private final McZalralixPrincipalCallback principalCallback;
				private final McZalralixKerberosTicketCallback ssoCallback;

				KerberosCallbackHandler(final McZalralixKerberosTicketCallback ssoCallback)
				{
					this.callbackHandler = McLoginDialog.this;
					this.ssoCallback = ssoCallback;
					this.principalCallback = new McZalralixSystemPrincipalCallback(ssoCallback);
				}

				@Override
				public void handle(Callback[] cbs) throws IOException, UnsupportedCallbackException
				{
					List<Callback> list = new ArrayList<Callback>(Arrays.asList(cbs));
					list.add(principalCallback);
					// Re-enters `McLoginDialog.handle`, which replaces `callbacks`. The outer
					// round has already finished when postponed actions run.
					callbackHandler.handle(list.toArray(new Callback[0]));
					ssoCallback.setPrincipal(principalCallback.getPrincipal().getElse(null));
				}
			}
		});
	}

	/**
	 * Sets the window title if the suggestion comes from the first callback, or if no title other than the default has been set yet.
	 *
	 * @param message the suggested window title
	 * @param index the index of the callback suggesting the title
	 */
	private void suggestWindowTitle(MiText message, int index) {
		// The first callback always wins, and later ones win only while the title is empty or
		// still the default instance. For example, a title suggested at index 2 replaces the
		// default title, but not a title set at index 0.
		if (index == 0 || this.windowTitle.isEmpty() || this.windowTitle == DEFAULT_WINDOW_TITLE) {
			this.windowTitle = message;
		}
	}

	/**
	 * Store the given locale in the Preferences context and update the default Locale
	 */
	private void setDefaultLocales(final Locale locale) {
		// The locale is stored as the preferred locale and also applied as the default client
		// locale.
		McLanguagePreferencePage.setPreferredLocale(locale);
		McLocaleManager.setDefaultLocale(locale);
	}

	/**
	 * Store the selected database in the metadata context
	 */
	private void updateMetadataDatabase(final MiKey database) {
		// The database is pushed only when there is no default principal, when its database is
		// undefined, or when it differs from the chosen one.
		if (this.defaultPrincipal.isNone() ||
				this.defaultPrincipal.get().getDatabaseShortname().isUndefined() ||
				!this.defaultPrincipal.get().getDatabaseShortname().equalsTS(database)) {
			this.metadataContext.pushMetadata(
					McClientMainMetadataKeys.DATABASE,
					McMetadataValue.create(database.asString()),
					MeMetadataPushPolicy.NO_DEFAULT);
		}
	}

	/**
	 * Gives focus to the first eligible control only, so the first empty, editable, enabled text
	 * box or unselected combo wins. Labels never take focus, and errors while setting focus are
	 * only logged at debug level.
	 */
	private void handleSetFocus(Control focusCandidate, AtomicReference<Control> currentFocus)
	{
		if (currentFocus.get() != null) {
			return;
		}
		try {
			if (focusCandidate instanceof Text) {
				final Text text = (Text) focusCandidate;
				if (!text.getEditable()) {
					return;
				}
				if (!text.getEnabled()) {
					return;
				}
				if (!text.getText().isEmpty()) {
					return;
				}
			}
			else if (focusCandidate instanceof Combo) {
				if (((Combo) focusCandidate).getSelectionIndex() >= 0) {
					return;
				}
			}
			else if (focusCandidate instanceof Label) {
				return;
			}
			currentFocus.set(focusCandidate);
			focusCandidate.setFocus();
		}
		catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Error setting focus", e);
			}
		}
	}

	private void createGuiElementFromCallbacks(final Composite composite)
	{
		// A mutable holder is used because anonymous visitors can only capture effectively final
		// locals.
		final AtomicReference<Control> currentFocus = new AtomicReference<>(); // Transparent support for setting final references in visitors
		McSecurityCallbacks.dispatch(this.callbacks, new MiSecurityCallbacks.MiVisitor() {

			@Override
			public void choiceCallback(ChoiceCallback choiceCallback, int index)
			{
				McLoginDialog.this.builder.createLabel(composite, choiceCallback.getPrompt());
				final Combo combo = createCombo(choiceCallback, composite);
				for (String choice : choiceCallback.getChoices()) {
					combo.add(choice);
				}
				// An SWT `Combo` holds one selection, so when several indexes are preselected the
				// last one applied remains. Without preselection the callback's default choice is
				// selected.
				int[] selectedIndexes = choiceCallback.getSelectedIndexes();
				if (selectedIndexes != null) {
					for (int selectedIndex : selectedIndexes) {
						combo.select(selectedIndex);
					}
				}
				else {
					combo.select(choiceCallback.getDefaultChoice());
				}
			}

			@Override
			public void confirmationCallback(ConfirmationCallback confirmationCallback, int index)
			{
				final String prompt = confirmationCallback.getPrompt();
				// Login dialogs only show non-blank prompts
				if (McLoginDialog.this.dialogType != DialogType.LOGIN_CANCEL || prompt != null && !prompt.trim().isEmpty()) {
					McLoginDialog.this.builder.createMessage(composite, confirmationCallback.getPrompt());
				}
			}

			@Override
			public void languageCallback(McLanguageCallback languageCallback, int index)
			{
				createLanguageLocaleDialog(McLocaleManager.getClientLocale(), languageCallback, composite, languageCallback);
			}

			@Override
			public void nameCallback(NameCallback nameCallback, int index)
			{
				McLoginDialog.this.builder.createLabel(composite, nameCallback.getPrompt());
				Text nameControl = createText(nameCallback, composite, nameCallback.getDefaultName(), Text.LIMIT);
				handleSetFocus(nameControl, currentFocus);
				// The default name is shown in the widget and then cleared from the callback, so
				// only `okPressed` supplies the name.
				nameCallback.setName(null); // Invariant
			}

			@Override
			public void passwordCallback(PasswordCallback passwordCallback, int index)
			{
				// Non-interactive one-time password callbacks are not prompted for
				boolean promptForPassword = true;

				// A non-interactive one-time password gets no widget and is marked interactive for
				// the next round. An account reset method adds the reset link in either case.
				if (passwordCallback instanceof McOneTimePasswordCallback) {
					final McOneTimePasswordCallback otpCallback = (McOneTimePasswordCallback) passwordCallback;
					if (!otpCallback.isInteractive()) {
						promptForPassword = false;
						otpCallback.setInteractive(true);
					}
					if (otpCallback.getAccountResetMethod().isDefined()) {
						createOTPAccountResetLink(otpCallback);
					}
				}

				if (promptForPassword) {
					McLoginDialog.this.builder.createLabel(composite, passwordCallback.getPrompt());
					char[] passwordChars = passwordCallback.getPassword();
					// A null stored password is shown as an empty box.
					String password = passwordChars != null ? String.valueOf(passwordChars) : "";
					Text passwordControl = createPassword(passwordCallback, composite, password, passwordCallback.isEchoOn());
					handleSetFocus(passwordControl, currentFocus);
					// The password is cleared once it has been copied into the widget, so only
					// `okPressed` sets it again.
					passwordCallback.clearPassword(); // Invariant
				}
				else {
					setDefaultOkButtonState(false);
				}
			}

			private void createOTPAccountResetLink(final McOneTimePasswordCallback otpCallback)
			{
				// The link stores reset credentials for this user on the callback, removes its own
				// listener, and submits the dialog through `okPressed`.
				final McZalralixUserInformation userInformation = otpCallback.getUserInformation();

				resetPasswordLinkText = McUITexts.resetOTPButtonText();
				resetPasswordLinkSelectionAdapter = new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						otpCallback.setPasswordResetCredentials(new McPasswordResetCredentials(userInformation));
						resetPasswordLinkSelectionAdapter = null;
						McLoginDialog.this.okPressed();
					}
				};
			}

			@Override
			public void textInputCallback(TextInputCallback textInputCallback, int index)
			{
				McLoginDialog.this.builder.createLabel(composite, textInputCallback.getPrompt());
				// The callback's current text is used as the prefill and then cleared on the
				// callback.
				Text nameControl = createText(textInputCallback, composite, textInputCallback.getText(), Text.LIMIT);
				handleSetFocus(nameControl, currentFocus);
				textInputCallback.setText(null); // Invariant
			}

			@Override
			public void textOutputCallback(TextOutputCallback textOutputCallback, int index)
			{
				// The message is hidden only when it is the first callback, already equals the
				// window title, and other callbacks exist, so the same text is not shown both as
				// title and as body.
				if (index != 0 || !McLoginDialog.this.windowTitle.equalsTS(McText.text(textOutputCallback.getMessage()))
						|| McLoginDialog.this.callbacks.length <= 1) {
					if (textOutputCallback.getMessageType() == TextOutputCallback.ERROR) {
						McLoginDialog.this.builder.createErrorMessage(composite, textOutputCallback.getMessage());
					}
					else {
						McLoginDialog.this.builder.createMessage(composite, textOutputCallback.getMessage());
					}
				}
			}

			@Override
			public void hideableTextOutputCallback(McHideableTextOutputCallback hideableTextOutputCallback, int index)
			{
				// Hideable messages are always shown, with errors styled differently.
				if (hideableTextOutputCallback.getMessageType() == TextOutputCallback.ERROR) {
					McLoginDialog.this.builder.createErrorMessage(composite, hideableTextOutputCallback.getMessage());
				}
				else {
					McLoginDialog.this.builder.createMessage(composite, hideableTextOutputCallback.getMessage());
				}
			}

			@Override
			public void zalralixPrincipalCallback(McZalralixPrincipalCallback principalCallback, int index)
			{
				// This becomes the principal that okPressed and createZalralixPrincipal fall back
				// on.
				McLoginDialog.this.defaultPrincipal = principalCallback.getPrincipal();
				// The principal callback subtype selects the form that is built.
				if (principalCallback instanceof McZalralixChangePasswordCallback) {
					createChangePasswordDialog((McZalralixChangePasswordCallback) principalCallback);
				}
				else if (principalCallback instanceof McZalralixPasswordVerifyCallback) {
					createLoginDialog((McZalralixPasswordVerifyCallback) principalCallback);
				}
				else if (principalCallback instanceof McZalralixSystemPrincipalCallback) {
					// A system principal needs only a language choice, shown when it is incomplete
					// or completed widgets are requested.
					if (McLoginDialog.this.showCompletedWidgets || !principalCallback.isComplete()) {
						createLanguageLocaleDialog(
								McLocaleManager.getClientLocale(), principalCallback, composite, principalCallback);
					}
				}
				else if (principalCallback instanceof McZalralixKerberosTicketCallback) {
					prepareForSSOLoginDialog((McZalralixKerberosTicketCallback) principalCallback);
				}
			}

			@Override
			public void webDialogCallback(McWebDialogCallback<?> webDialogCallback, int index)
			{
				// The browser size falls back to 500 by 500 when the callback gives no hints.
				McAbstractWebDialogBrowser browser = McLoginDialog.this.builder.createWebDialogBrowser(
						webDialogCallback.getExternalBrowser(),
						webDialogCallback.getExternalBrowserPortRange(),
						webDialogCallback,
						composite,
						webDialogCallback.getWidthHint().getElse(DEFAULT_BROWSER_WIDTH),
						webDialogCallback.getHeightHint().getElse(DEFAULT_BROWSER_HEIGHT),
						webDialogCallback.getWebDialogDefinition(),
						McLoginDialog.this.serverInfo,
						McLoginDialog.this.showCompletedWidgets);
				browser.addWebDialogStateListener(new McAbstractWebDialogBrowser.WebDialogStateListener() {
					@Override
					public void changed(McAbstractWebDialogBrowser.StateChangedEvent event)
					{
						// On each browser state change the OK button state is recomputed. If OK
						// becomes enabled and the callback auto-closes, the dialog is submitted
						// without user action.
						if (setOkButtonState() && webDialogCallback.autoClose()) {
							McLoginDialog.this.okPressed();
						}
					}
				});
				browser.open();
			}

			private void prepareForSSOLoginDialog(
					final McZalralixKerberosTicketCallback principalCallback) {
				// Requires a user principal on the Kerberos callback. Its login name is shown as a
				// read-only label pair.
				final String username = principalCallback.getUserPrincipal().get()
						.getLoginName();
				McLoginDialog.this.builder.createLabel(composite, McApiText.username());
				McLoginDialog.this.builder.createLabel(composite, username);
				if (McLoginDialog.this.showCompletedWidgets || !principalCallback.isComplete())
					createLanguageLocaleDialog(McLocaleManager.getClientLocale(), principalCallback,
							composite, principalCallback);
			}

			private void createLoginDialog(
					final McZalralixPasswordVerifyCallback principalCallback) {
				// Reconnect credentials lock the username and leave out language selection and
				// password reset.
				boolean isReconnectPasswordVerify = false;

				// Defaults
				final String defaultUserName;
				String defaultPassword = "";

				// Create widget
				final MiOpt<McZalralixUserPrincipal> optUserPrincipal = McOpt.safeDowncast(
						McLoginDialog.this.defaultPrincipal, McZalralixUserPrincipal.class);
				if (optUserPrincipal.isDefined()) {
					defaultUserName = optUserPrincipal.get().getLoginName();
					MiOpt<MiUserCredentials> credentials = optUserPrincipal.get().getCredentials();
					if (credentials.isDefined()) {
						if (credentials.get() instanceof MiReconnectCredentials) {
							isReconnectPasswordVerify = true;
						}
						else if (credentials.get().isComplete()) {
							// Complete stored credentials are shown as the placeholder instead of
							// a password. `createZalralixPrincipal` maps the placeholder back to
							// those credentials.
							defaultPassword = PASSWORD_PLACEHOLDER;
						}
					}
				}
				else {
					defaultUserName = "";
				}
				// the order and number of the text boxes here is important when looking up the widgets later on
				McLoginDialog.this.builder.createLabel(composite, McLoginModuleUtil.getUsernamePrompt());
				// The username box must be created first and the password box second, because
				// `okPressed` reads these widgets by index.
				final Text usernameText = createText(principalCallback, composite, defaultUserName, McDialogBuilder.STR255);
				usernameText.setEditable(!isReconnectPasswordVerify);

				McLoginDialog.this.builder.createLabel(composite, McLoginModuleUtil.getPasswordPrompt());

				final Text passwordText = createPassword(principalCallback, composite, defaultPassword);
				// The first edit while the placeholder is shown replaces the whole placeholder, so
				// typing "a" into "********" leaves "a". `inVerify` guards against the verify
				// event that `insert` fires itself.
				passwordText.addVerifyListener(new VerifyListener() {
					boolean inVerify = false;

					@Override
					public void verifyText(VerifyEvent e)
					{
						if (!this.inVerify && passwordText.getText().equals(PASSWORD_PLACEHOLDER)) {
							this.inVerify = true;
							try {
								passwordText.selectAll();
								passwordText.insert(e.text);
								e.doit = false;
							}
							finally {
								this.inVerify = false;
							}
						}
					}

				});
				usernameText.addModifyListener(new ModifyListener() {


					@Override
					public void modifyText(ModifyEvent e)
					{
						// Changing the username away from the stored one clears the password.
						// Typing the stored name back with complete credentials restores the
						// placeholder. For example, "user1" to "user12" clears the box, and back
						// to "user1" shows "********".
						if (defaultUserName.isEmpty() || !defaultUserName.equals(usernameText.getText())) {
							passwordText.selectAll();
							passwordText.insert("");
						}
						else {
							final MiOpt<MiUserCredentials> defaultUserCredentials = optUserPrincipal.isDefined()
									? optUserPrincipal.get().getCredentials() : McOpt.<MiUserCredentials> none();
							if (defaultUserCredentials.isDefined() && defaultUserCredentials.get().isComplete() &&
									!passwordText.getText().equals(PASSWORD_PLACEHOLDER)) {
								passwordText.setText(PASSWORD_PLACEHOLDER);
							}
						}
						setOkButtonState();
					}
				});
				// Always focus on the password if there's any text in the username text box
				if (!usernameText.getText().isEmpty()) {
					passwordText.setFocus();
				}
				// The language selection and password reset are not offered when reconnecting
				if (!isReconnectPasswordVerify) {
					// The language widget is registered third under this callback, so it lands at
					// `DEFAULT_LANGUAGE_INDEX`.
					createLanguageLocaleDialog(McLocaleManager.getClientLocale(), principalCallback, composite, principalCallback);
					if (principalCallback.allowResetPassword()) {
						resetPasswordLinkText = McUITexts.resetPasswordButtonText();
						resetPasswordLinkSelectionAdapter = new SelectionAdapter() {

							@Override
							public void widgetSelected(SelectionEvent e)
							{
								// The flag is set before the reset dialog opens. If that dialog
								// returns OK, `okPressed` consumes the flag; otherwise it is
								// cleared here.
								McLoginDialog.this.resetPassword = true;
								MiOpt<McZalralixPrincipal> principal = principalCallback.getPrincipal();
								// Relies on the callback holding a principal with a database, and
								// reads the locale from the language widget at index 2.
								MiKey shortname = principal.get().getDatabaseShortname();
								Locale locale = McLocaleUtil.UNDEFINED_LOCALE;
								// the order of the locale widget and the index is important.
								MiList<Widget> widgets = McLoginDialog.this.builder.lookup(principalCallback);
								locale = getLocale(widgets.get(DEFAULT_LANGUAGE_INDEX));
								McResetPasswordDialog resetPasswordDialog = new McResetPasswordDialog(
										usernameText.getText(),
										shortname,
										locale,
										principalCallback);
								if (resetPasswordDialog.open() == OK) {
									McLoginDialog.this.okPressed();
								}
								else {
									McLoginDialog.this.resetPassword = false;
								}
							}
						};
					}
				}
			}

			private void createChangePasswordDialog(
					final McZalralixChangePasswordCallback cpwCallback) {
				// A fixed change-password title is applied at the end of the build, overriding any
				// suggested title.
				McLoginDialog.this.windowTitle = McClientText.changePassword();
				McLoginDialog.this.builder.createMessage(composite, cpwCallback.getMessage().asString());

				final String userName = cpwCallback.getUserName();
				// When the old password is not asked for, a masked dummy value fills the disabled
				// box. `okPressed` reads that text as the old password.
				final String oldPassword = cpwCallback.askForOldPassword() ? ""
						: "**********";
				final String newPassword = "";

				McLoginDialog.this.builder.createLabel(composite, McApiText.username());
				final Text userIdText = createText(cpwCallback, composite, userName, McDialogBuilder.STR255);
				// A username supplied by the callback cannot be edited, and an empty one must be
				// typed in.
				userIdText.setEnabled(userName.isEmpty());

				McLoginDialog.this.builder.createLabel(composite, McClientText.oldPassword());
				final Text oldPasswordText = createPassword(cpwCallback, composite, oldPassword);
				oldPasswordText.setEnabled(oldPassword.isEmpty());

				McLoginDialog.this.builder.createLabel(composite, McClientText.newPassword());
				final Text newPasswordText = createPassword(cpwCallback, composite, "");

				McLoginDialog.this.builder.createLabel(composite, McClientText.confirmNewPassword());
				final Text repeatNewPasswordText = createPassword(cpwCallback, composite, "");

				// Focus goes to the old password when it must be typed, and otherwise to the new
				// password.
				if (oldPassword.isEmpty()) {
					oldPasswordText.setFocus();
				}
				else if (newPassword.isEmpty()) {
					newPasswordText.setFocus();
				}
				else {
					repeatNewPasswordText.setFocus();
				}
			}
		});
		// Applied after all callbacks have been visited, so suggestions and the change-password
		// title are already settled.
		getShell().setText(this.windowTitle.asString());
	}

	/**
	 * Each type fixes the labels of the OK and cancel buttons. `OK` omits the cancel button, and
	 * `INVISIBLE` makes `handle` skip opening the dialog.
	 */
	public enum DialogType {

		LOGIN_CANCEL(McClientText.loginButtonText()),
		OK_CANCEL(McClientText.okButtonText()),
		OK(McClientText.okButtonText()),
		YES_NO(McClientText.yesButtonText(), McClientText.noButtonText()),
		INVISIBLE(McText.empty());

		private final String okButtonText;

		String getOkButtonText() {
			return this.okButtonText;
		}

		private final String cancelButtonText;

		String getCancelButtonText() {
			return this.cancelButtonText;
		}

		boolean showCancelButton() {
			if (this == OK) {
				return false;
			}
			return true;
		}

		boolean showOKButton() {
			// The OK button is created for every type.
			return true;
		}

		/**
		 * Types given a single label use the standard cancel text.
		 */
		DialogType(MiText okButtonTitle) {
			this(okButtonTitle, McClientText.cancelButtonText());
		}

		DialogType(MiText okButtonTitle, MiText cancelButtonTitle) {
			this.okButtonText = okButtonTitle.asString();
			this.cancelButtonText = cancelButtonTitle.asString();
		}
	}

	/**
	 * Opens a blocking error dialog with no parent shell, offering a client restart through the
	 * shared restart callback.
	 */
	private void showErrorDialog(MiText message)
	{
		McErrorDialog.openBlockingError(null, McClientText.loginErrorDialogTitle(), message, null, McClientRestartCallback.getInstance());
	}

	/**
	 * After this call, `createButtonsForButtonBar` no longer offers the server reconfiguration
	 * link.
	 */
	public void setLoginCompleted() {
		this.loginCompleted = true;
	}
}
