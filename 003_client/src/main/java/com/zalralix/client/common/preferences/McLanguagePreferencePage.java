/*
 * Lets the user pick the client language from locales supplied at startup, and restarts the
 * workbench to apply a change. setLocales must run before the page builds its editors: it records
 * the first supplied locale as the fallback, sorts the list and builds the shared static combo
 * option. Until then the option is absent and no editor is created. The static getPreferredLocale
 * and setPreferredLocale read and write the same "language.client" key in the shared
 * preferenceStore. On OK, a choice that differs from the running locale prompts Yes/No/Cancel: Yes
 * refreshes the reconnect credentials and restarts in the new locale, and Cancel puts the running
 * locale back into the store.
 */
package com.zalralix.client.common.preferences;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.local.McClientRestartManager;
import com.zalralix.coupling.protocol.credentials.McReconnectRequest;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McLanguagePreferencePage extends McAbstractPreferencePage {

  private static final Logger logger = LoggerFactory.getLogger(McLanguagePreferencePage.class);

  private static final MiKey CLIENT_LANGUAGE_NAME = McKey.key("language.client");

  /**
   * Static, so every page instance shares it; it stays empty until setLocales is called.
   */
  private static MiOpt<McStringListClientPreferenceOption> clientLanguageOption = McOpt.none();

  public static void setLocales(final MiList<Locale> availableLocales) {
    if ( logger.isDebugEnabled() ) {
      logger.debug("Available locales: {}", Joiner.on(',').join(availableLocales).toString());
    }
    if ( !availableLocales.isEmpty() ) {
      // The fallback is the first locale in the order given, taken before sorting. An empty list
      // keeps any earlier fallback.
      fallbackLocale = McOpt.opt(availableLocales.get(0));
    }
    // The helper methods below read this sorted list, so predefined values and display labels line
    // up index by index.
    locales = availableLocales.sorted(McLocaleManager.getLocaleComparator());
    // Built only after locales and fallbackLocale are assigned, because the helper methods read
    // those static fields.
    clientLanguageOption = McOpt.opt(McStringListClientPreferenceOption.withoutSetting(CLIENT_LANGUAGE_NAME,
        getPredefinedDefaultValue(), getPredefinedValues(), McClientText.preferenceLanguageLabel(), getEditorValueLabels()));
  }

  public static MiOpt<Locale> getPreferredLocale() {
    String storedLocale = preferenceStore.get().getString(CLIENT_LANGUAGE_NAME.asString());
    // An empty stored string, or one that converts to no locale, falls through to the fallback,
    // which may itself be none.
    if ( !Strings.isNullOrEmpty(storedLocale) ) {
      MiOpt<Locale> asLocale = McOpt.opt(McLocaleUtil.dictionaryToLocale(storedLocale));
      if ( asLocale.isDefined() ) {
        return asLocale;
      }
    }
    return getFallbackLocale();
  }

  public static void setPreferredLocale(final Locale locale) {
    preferenceStore.get().setValue(CLIENT_LANGUAGE_NAME.asString(), McLocaleUtil.localeToDictionary(locale));
    preferenceStore.trySave();
  }

  private static MiOpt<Locale> fallbackLocale = McOpt.none();

  public static MiOpt<Locale> getFallbackLocale() {
    return fallbackLocale;
  }

  private static MiList<Locale> locales = McTypeSafe.createArrayList();

  @Override
  public boolean doPerformOk() {
    // Reads the value that the combo editor wrote into the page's store when the user made a
    // choice.
    final Locale currentLocale = McLocaleUtil.dictionaryToLocale(getPreferenceStore().getString(CLIENT_LANGUAGE_NAME.asString()));
    if ( !McLocaleManager.getClientLocale().equals(currentLocale) ) {
      final McMessageDialog.MeOptions options = McMessageDialog.showYesNoCancelDialog(McOpt.none(), McClientText.restartingToChangeLanguageWindowContent(),
          McClientText.restartingWindowTitle(), MessageDialog.QUESTION);
      switch ( options ) {
      case YES:
        final MiClientProxy4Main clientProxy = McClientMain.getInstance().getClientProxy();
        final McServerConnectionInfo serverConnectionInfo = clientProxy.getServerConnectionInfo();
        final MiOpt<McZalralixUserPrincipal> userPrincipal = clientProxy.getZalralixUserPrincipal();
        // Assumes a user principal is present, because get() is called on the optional directly.
        final MiOpt<MiReconnectCredentials> currentCredentials = McOpt.safeDowncast(userPrincipal.get().getCredentials(),
            MiReconnectCredentials.class);
        // The restart happens only when the credentials are reconnect credentials and the
        // reconnect request succeeds. Otherwise Yes leaves the new value stored without
        // restarting.
        if ( currentCredentials.isDefined() && replaceReconnectCredentials(clientProxy, userPrincipal, currentCredentials.get()) ) {
          McClientRestartManager.restartWorkbench(getCurrentWorkbench(), serverConnectionInfo, userPrincipal, null, McOpt.opt(currentLocale));
        }
        break;
      // Cancel writes the running locale back so the store does not keep a language the client is
      // not using.
      case CANCEL:
        // Reset the stored language to the current client locale
        getPreferenceStore().setValue(CLIENT_LANGUAGE_NAME.asString(),
            McLocaleUtil.localeToDictionary(McLocaleManager.getClientLocale()));
        break;
      // No leaves the new value in the store and does not restart.
      default:
      }
    }
    // Returns true in every branch, so the page accepts OK whether or not a restart happened.
    return true;
  }

  /**
   * Sends a reconnect request built from the current credentials' user information and stores the
   * returned credentials on the principal. Any exception is logged and the method returns false,
   * which blocks the restart.
   */
  private boolean replaceReconnectCredentials(final MiClientProxy4Main clientProxy,
      final MiOpt<McZalralixUserPrincipal> zalralixUserPrincipal, final MiReconnectCredentials reconnectCredentials) {
    try {
      final MiUserCredentials returnedCredentials = clientProxy.executeRequest(new McReconnectRequest(reconnectCredentials
          .getUserInformation()));
      zalralixUserPrincipal.get().setCredentials(returnedCredentials);
      return true;
    } catch ( final Exception e ) {
      if ( logger.isErrorEnabled() ) {
        logger.error("Error when trying to change the language, invalid user credentials.", e);
      }
    }
    return false;
  }

  //
  // FieldEditor implementation
  //

  @Override
  protected void createFieldEditors() {
    final Composite parent = getFieldEditorParent();
    if ( clientLanguageOption.isDefined() ) {
      createFieldEditor(clientLanguageOption.get(), parent);
    }
  }

  @Override
  protected void performDefaults() {
    // Defaults here means the running client locale, not the fallback locale.
    initializeLocale(McLocaleManager.getClientLocale());
  }

  @Override
  protected void initialize() {
    super.initialize();
    // Runs after super.initialize() so the combo shows the running language even if the store
    // holds a different one.
    initializeLocale(McLocaleManager.getClientLocale());
  }

  /**
   * Writes the locale into the editor's own store and then calls load() so the combo redraws with
   * it. Nothing happens when the option or its editor does not exist.
   */
  private void initializeLocale(final Locale locale) {
    if ( clientLanguageOption.isDefined() && clientLanguageOption.get().getEditor().isDefined() ) {
      final ComboFieldEditor clientLanguageEditor = clientLanguageOption.get().getEditor().get();
      clientLanguageEditor.getPreferenceStore().setValue(CLIENT_LANGUAGE_NAME.asString(), McLocaleUtil.localeToDictionary(locale));
      clientLanguageEditor.load();
    }
  }

  //
  // Internal
  //

  private static String getPredefinedDefaultValue() {
    // Gives an empty string when setLocales never received a locale.
    return fallbackLocale.isDefined() ? fallbackLocale.get().toString() : "";
  }

  private static String[] getPredefinedValues() {
    final String[] predefinedValues = new String[locales.size()];
    for ( int i = 0; i < locales.size(); i++ ) {
      // Locale.toString forms, for example "de_CH" for German in Switzerland.
      predefinedValues[i] = locales.get(i).toString();
    }
    return predefinedValues;
  }

  private static MiText[] getEditorValueLabels() {
    final MiText[] editorValueLabels = new MiText[locales.size()];
    for ( int i = 0; i < locales.size(); i++ ) {
      editorValueLabels[i] = McText.text(McLocaleUtil.getDisplayName(locales.get(i)));
    }
    return editorValueLabels;
  }

  @Override
  public void propertyChange(final PropertyChangeEvent event) {
    // Acts only when the value actually changed. The new value is round-tripped through
    // dictionaryToLocale and localeToDictionary, so the editor store receives the normalised
    // dictionary form before reloading.
    if ( !event.getNewValue().toString().equals(event.getOldValue()) ) {
      final Locale locale = McLocaleUtil.dictionaryToLocale(event.getNewValue().toString());
      if ( clientLanguageOption.isDefined() && clientLanguageOption.get().getEditor().isDefined() ) {
        final ComboFieldEditor clientLanguageEditor = clientLanguageOption.get().getEditor().get();
        clientLanguageEditor.getPreferenceStore().setValue(CLIENT_LANGUAGE_NAME.asString(), McLocaleUtil.localeToDictionary(locale));
        clientLanguageEditor.load();
      }
    }
  }

}
