/*
 * Holds client ini settings as one flat map from setting name to raw string, and turns them into
 * typed values only when asked. Entries arrive through addConfigurationSetting from code in the
 * same package. Each public getter then reads through isSet, findConfigurationSetting or the
 * get*Value helpers, which look up the map under configurationSettingsLock and apply defaults,
 * exact-text boolean matching and numeric clamping. Nothing is cached, so a getter reflects what
 * is stored at the moment of the call, and a later add for the same name replaces the earlier
 * value. zalralixIniDebug prints the effective values grouped under section labels.
 */
package com.zalralix.api.env.macini;

import com.zalralix.client.MClientGlobals;
import com.zalralix.util.MCharacterConverter;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MStringUtil;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances are built through create() and share no state; each one owns its own settings map and
 * lock, so settings added to one instance are invisible to another.
 */
public final class MZalralixIni {

	/**
	 * Name under which the JumpToLast list is stored; getJumpToLast returns it raw, and
	 * isJumpToLast interprets it.
	 */
	private static final String JumpToLastValue = "JumpToLast";

	/** Allowed content of the JumpToLast setting: words separated by whitespace. */
	private static final Pattern jumpToLastPattern = Pattern.compile("((\\s)*([\\wæøåÆØÅ])*(\\s)*)*");

	/**
	 * Answers whether the given key appears in the JumpToLast list. The stored text and the key
	 * both pass through MStringUtil.cachedToDanishUpperCase, so the comparison runs on converted
	 * forms, and spaces in the key become underscores first. The final test is String.contains, a
	 * substring test: with the setting "kunde ordre", the key "ordre" gives true, and so does any
	 * key that is part of a longer listed word. A null key throws NullPointerException, but only
	 * once the stored setting is non-empty and passes the pattern.
	 */
	public boolean isJumpToLast(final String key) {
		// ------------------------------
		// Expected properties:
		// - ord
		// ------------------------------
		final String jumpToLast = getJumpToLast();
		// An absent setting means no key is listed.
		if (jumpToLast == null) {
			return false;
		} else {
			// An empty setting is treated like an absent one rather than being run through the
			// pattern.
			if (jumpToLast.length() > 0) {
				final String upperCaseJumpToLast = MStringUtil.cachedToDanishUpperCase(jumpToLast);
				final Matcher matcher = jumpToLastPattern.matcher(upperCaseJumpToLast);
				// The whole converted setting must consist of whitespace and word characters
				// (which include underscore and the listed Danish letters). A list written as
				// "A,B" fails because of the comma, and then every key gets false.
				if (matcher.matches()) {
					// Replacing spaces with underscores lets a key such as "kunde nr" be listed as
					// KUNDE_NR, since whitespace in the setting itself only separates words.
					final String upperCaseKey = MStringUtil.cachedToDanishUpperCase(key.replace(' ', '_'));
					return upperCaseJumpToLast.contains(upperCaseKey);
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Raw lookup with no default: returns null when the setting is absent. zalralixIniDebug prints
	 * this unconverted string.
	 */
	private String getJumpToLast() {
		// ------------------------------
		// Expected properties:
		// - ord
		// ------------------------------
		return findConfigurationSetting(JumpToLastValue);
	}

	/**
	 * Name of the logout setting, which is returned as text without interpretation.
	 */
	private static final String ExitJavaVMOnLogoutValue = "ExitJavaVMOnLogout";

	/**
	 * Returns the stored text exactly as given, including an empty string, and null when absent.
	 * Unlike getStringValue, an empty value is not replaced by a default, so callers must handle
	 * null, empty and unknown text themselves.
	 */
	public String getExitJavaVMOnLogout() {
		// ------------------------------
		// Expected properties:
		// - String that specifies known return values
		// - null (property not present)
		// ------------------------------
		return findConfigurationSetting(ExitJavaVMOnLogoutValue);
	}

	/**
	 * Name of the export access control flag, read with isSet.
	 */
	private static final String ExportAccessControlValue = "ExportAccessControl";

	/**
	 * True only when the stored value is exactly "true", compared case-sensitively. "TRUE", "yes"
	 * or an absent setting all give false, with no separate default.
	 */
	public boolean isExportAccessControl() {
		// ------------------------------
		// Expected properties:
		// - true
		// ------------------------------
		return isSet(ExportAccessControlValue, "true");
	}

	/**
	 * Name of the desktop icon flag, read the same exact-"true" way as the export flag.
	 */
	private static final String RecreateDesktopIcon = "RecreateDesktopIcon";

	public boolean isRecreateDesktopIcon() {
		// ------------------------------
		// Expected properties:
		// - true
		// ------------------------------
		return isSet(RecreateDesktopIcon, "true");
	}

	/**
	 * Name of the single-login setting; in the debug output it is printed as a computed boolean,
	 * not as the stored text.
	 */
	private static final String SSOEnabledValue = "SingleLogin";

	/**
	 * Returns single login enabled setting according to the Zalralix.ini file.
	 * @return true if the property is set to "all" or "webclient", false otherwise.
	 */
	public boolean ssoEnabled(final boolean dfault) {
		// ------------------------------
		// Expected properties:
		// - null (property not defined => default)
		// - ALL
		// - WEBCLIENT
		// - ...
		// ------------------------------
		final String ssoEnabledValue = findConfigurationSetting(SSOEnabledValue);
		if (ssoEnabledValue != null) {
			// Locale.US makes the upper-casing independent of the JVM's default locale, so the
			// substring checks below behave the same everywhere.
			final String value = ssoEnabledValue.toUpperCase(Locale.US);
			// Substring search, so "WebClient" and "webclient,desktop" both enable single login
			// here.
			if (value.indexOf("WEBCLIENT") >= 0) {
				return true;
			}
			// Also a substring search: "all" enables single login, and so does any longer word
			// that contains those three letters.
			if (value.indexOf("ALL") >= 0) {
				return true;
			}
			// A present value containing neither word, for example "none" or "", disables single
			// login regardless of dfault.
			return false;
		} else {
			return dfault;
		}
	}

	private static final String NativeSingleLogin = "NativeSingleLogin";
	/**
	 * With this default, native single login stays on unless the setting is exactly "false".
	 */
	private static final boolean NativeSSOEnabledDefault = true;

	/**
	 * Returns native single login enabled setting according to the Zalralix.ini file.
	 * @return true unless overriden in Zalralix.ini.
	 */
	public boolean nativeSSOEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// - null (property not defined => default)
		// ------------------------------
		return getBooleanValue(NativeSingleLogin, NativeSSOEnabledDefault);
	}

	/**
	 * Used only as the section label in zalralixIniDebug. Lookups ignore sections, because the map
	 * is keyed by setting name alone.
	 */
	private static final String ServerConfigBlockName = "ServerConfig";

	/**
	 * Generic raw lookup for any setting name, not limited to the SSO_* constants; returns null
	 * when absent and does no trimming or conversion.
	 */
	public String getServerConfig(final String key) {
		return findConfigurationSetting(key);
	}

	/**
	 * Same exact "true"/"false" rule as the named boolean getters; any other text, or an absent
	 * setting, yields defaultValue.
	 */
	public boolean getServerConfigBoolean(final String key, final boolean defaultValue) {
		return getBooleanValue(key, defaultValue);
	}

	/**
	 * Public so callers can pass these names to getServerConfig; zalralixIniDebug prints their raw
	 * values.
	 */
	public static final String SSO_KerberosRealm = "SSO_KerberosRealm";
	public static final String SSO_KerberosRealms = "SSO_KerberosRealms";
	public static final String SSO_KerberosKDC = "SSO_KerberosKDC";
	public static final String SSO_ServiceName = "SSO_ServiceName";
	public static final String SSO_AllowWeakCrypto = "SSO_AllowWeakCrypto";

	/**
	 * Public setting names read through isSet with exact "true" matching.
	 */
	public static final String IgnoreVersionChecks = "IgnoreVersionChecks";
	public static final String RichText = "RichText";
	public static final String UseOKAsDefaultInWarnings = "UseOKAsDefaultInWarnings";

	public boolean isIgnoringVersionChecks() {
		// ------------------------------
		// Expected properties:
		// - true
		// ------------------------------
		return isSet(IgnoreVersionChecks, "true");
	}

	/**
	 * True only for the exact text "true"; an absent setting gives false.
	 */
	public boolean isRichText() {
		return isSet(RichText, "true");
	}

	/**
	 * Equivalent to getBooleanValue with a default of true. Only the exact text "false" turns this
	 * off; "False", "no" or an absent setting leave it on.
	 */
	public boolean useOKAsDefaultInWarnings() {
		final boolean isTrue = isSet(UseOKAsDefaultInWarnings, "true");
		final boolean isFalse = isSet(UseOKAsDefaultInWarnings, "false");
		// Neither exact word is stored, either because the setting is absent or because it holds
		// other text, so the default of true is returned.
		if (!isTrue && !isFalse) {
			return true;
		}
		return isTrue && !isFalse;
	}

	private static final String WaitingForServerEnabled = "WaitingForServerEnabled";
	/**
	 * Each *Default constant in this class is the value returned when its setting is absent, empty
	 * or, for booleans, not exactly "true" or "false".
	 */
	private static final boolean WaitingForServerEnabledDefault = true;

	public boolean isWaitingForServerEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(WaitingForServerEnabled, WaitingForServerEnabledDefault);
	}

	private static final String WaitingForServerRepaintEnabled = "WaitingForServerRepaintEnabled";
	private static final boolean WaitingForServerRepaintEnabledDefault = false;

	public boolean isWaitingForServerRepaintEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(WaitingForServerRepaintEnabled, WaitingForServerRepaintEnabledDefault);
	}

	private static final String WaitingForServerRepaintDelay = "WaitingForServerRepaintDelay";
	/**
	 * Used when the setting is absent or empty. A stored number is clamped to at least -1, so "-5"
	 * yields -1 and "800" yields 800.
	 */
	private static final int WaitingForServerRepaintDelayDefault = 500;

	/**
	 * Non-numeric text throws MInternalError instead of falling back to the default.
	 */
	public int getWaitingForServerRepaintDelay() {
		// ------------------------------
		// Expected properties:
		// - NNN (number)
		// ------------------------------
		return getIntegerValue(WaitingForServerRepaintDelay, WaitingForServerRepaintDelayDefault, -1, Integer.MAX_VALUE);
	}

	public static final String WaitingForServerDialogDelay = "WaitingForServerDialogDelay";
	/**
	 * Public, unlike most defaults here. A stored value below zero is clamped to 0 by the getter.
	 */
	public static final int WaitingForServerDialogDelayDefault = 2000;

	/**
	 * Clamped to 0 and above; "-100" gives 0, while an empty value gives the 2000 default.
	 */
	public int getWaitingForServerDialogDelay() {
		// ------------------------------
		// Expected properties:
		// - NNN (number)
		// ------------------------------
		return getIntegerValue(WaitingForServerDialogDelay, WaitingForServerDialogDelayDefault, 0, Integer.MAX_VALUE);
	}

	private static final String SynchronousAnalyzerRequestsEnabled = "SynchronousAnalyzerRequestsEnabled";
	private static final boolean SynchronousAnalyzerRequestsEnabledDefault = true;

	public boolean isSynchronousAnalyzerRequestsEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(SynchronousAnalyzerRequestsEnabled, SynchronousAnalyzerRequestsEnabledDefault);
	}

	private static final String RefreshDialogsAfterErrorsEnabled = "RefreshDialogsAfterErrorsEnabled";
	private static final boolean RefreshDialogsAfterErrorsEnabledDefault = true;

	public boolean isRefreshDialogsAfterErrorsEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(RefreshDialogsAfterErrorsEnabled, RefreshDialogsAfterErrorsEnabledDefault);
	}

	private static final String BlockOnExecuteROEEnabled = "BlockOnExecuteROEEnabled";
	private static final boolean BlockOnExecuteROEEnabledDefault = true;

	public boolean isBlockOnExecuteROEEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(BlockOnExecuteROEEnabled, BlockOnExecuteROEEnabledDefault);
	}

	private static final String OptimizeGetFavoritesEnabled = "OptimizeGetFavoritesEnabled";
	private static final boolean OptimizeGetFavoritesEnabledDefault = true;

	public boolean isOptimizeGetFavoritesEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(OptimizeGetFavoritesEnabled, OptimizeGetFavoritesEnabledDefault);
	}

	private static final String DebugLog_LogLoginTimeoutLoggingEnabled = "DebugLog_LogLoginTimeoutLoggingEnabled";
	private static final boolean DebugLog_LogLoginTimeoutLoggingEnabledDefault = false;

	public boolean isDebugLog_LogLoginTimeoutLoggingEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(DebugLog_LogLoginTimeoutLoggingEnabled, DebugLog_LogLoginTimeoutLoggingEnabledDefault);
	}

	private static final String DebugLog_LogLoginTimeout = "DebugLog_LogLoginTimeout";
	/**
	 * Returned when the setting is absent or empty. Negative stored values are clamped to 0.
	 */
	private static final int DebugLog_LogLoginTimeoutDefault = 5;

	public int getDebugLog_LogLoginTimeout() {
		// ------------------------------
		// Expected properties:
		// - NNN (number)
		// ------------------------------
		return getIntegerValue(DebugLog_LogLoginTimeout, DebugLog_LogLoginTimeoutDefault, 0, Integer.MAX_VALUE);
	}

	private static final String DebugLog_SeparateJVMLoggingEnabled = "DebugLog_SeparateJVMLoggingEnabled";
	private static final boolean DebugLog_SeparateJVMLoggingEnabledDefault = false;

	public boolean isDebugLog_SeparateJVMLoggingEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(DebugLog_SeparateJVMLoggingEnabled, DebugLog_SeparateJVMLoggingEnabledDefault);
	}

	private static final String DebugLog_AskUserEnabled = "DebugLog_AskUserEnabled";
	private static final boolean DebugLog_AskUserEnabledDefault = false;

	public boolean isDebugLog_AskUserEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(DebugLog_AskUserEnabled, DebugLog_AskUserEnabledDefault);
	}


	private static final String DebugLog_AskUserMessage = "DebugLog_AskUserMessage";
	/**
	 * An empty stored message is treated like an absent one and yields this default.
	 */
	private static final String DebugLog_AskUserMessageDefault = "";

	/**
	 * Any non-empty stored text is returned verbatim, with no trimming.
	 */
	public String getDebugLog_AskUserMessage() {
		// ------------------------------
		// Expected properties:
		// - null
		// - message
		// ------------------------------
		return getStringValue(DebugLog_AskUserMessage, DebugLog_AskUserMessageDefault);
	}

	private static final String NavigateUsingFindSortOrderEnabled = "NavigateUsingFindSortOrderEnabled";
	private static final boolean NavigateUsingFindSortOrderEnabledDefault = false;

	public boolean isNavigateUsingFindSortOrderEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(NavigateUsingFindSortOrderEnabled, NavigateUsingFindSortOrderEnabledDefault);
	}

	private static final String WindowsScreenMenuBarWorkAroundEnabled = "WindowsScreenMenuBarWorkAroundEnabled";
	private static final boolean WindowsScreenMenuBarWorkAroundEnabledDefault = false;

	public boolean isWindowsScreenMenuBarWorkAroundEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(WindowsScreenMenuBarWorkAroundEnabled, WindowsScreenMenuBarWorkAroundEnabledDefault);
	}

	private static final String MacOSXScreenMenuBarWorkAroundEnabled = "MacOSXScreenMenuBarWorkAroundEnabled";
	private static final boolean MacOSXScreenMenuBarWorkAroundEnabledDefault = true;

	public boolean isMacOSXScreenMenuBarWorkAroundEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(MacOSXScreenMenuBarWorkAroundEnabled, MacOSXScreenMenuBarWorkAroundEnabledDefault);
	}

	private static final String FindNavigationDelay = "FindNavigationDelay";
	/**
	 * Parsed as a long, so values above the int range are accepted; negative values are clamped to
	 * 0.
	 */
	private static final long FindNavigationDelayDefault = 500;

	public long getFindNavigationDelay() {
		// ------------------------------
		// Expected properties:
		// - NNNNNN (number)
		// ------------------------------
		return getLongValue(FindNavigationDelay, FindNavigationDelayDefault, 0, Long.MAX_VALUE);
	}

	private static final String AutopilotNavigationDelay = "AutopilotNavigationDelay";
	private static final long AutopilotNavigationDelayDefault = 2000;

	/**
	 * Returns the clamped long for AutopilotNavigationDelay, or 2000 when absent or empty.
	 */
	public long getAutopilotNaviationDelay() {
		// ------------------------------
		// Expected properties:
		// - NNNNNN (number)
		// ------------------------------
		return getLongValue(AutopilotNavigationDelay, AutopilotNavigationDelayDefault, 0, Long.MAX_VALUE);
	}

	private static final String GlobalAutopilotNavigationOnDialogActivateEnabled = "GlobalAutopilotNavigationOnDialogActivateEnabled";
	private static final boolean GlobalAutopilotNavigationOnDialogActivateEnabledDefault = true;

	public boolean isGlobalAutopilotNavigationOnDialogActivateEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(GlobalAutopilotNavigationOnDialogActivateEnabled, GlobalAutopilotNavigationOnDialogActivateEnabledDefault);
	}

	private static final String DependencyUpdateDelay = "DependencyUpdateDelay";
	/**
	 * A zero default; stored negative values are also clamped up to 0.
	 */
	private static final long DependencyUpdateDelayDefault = 0;

	public long getDependencyUpdateDelay() {
		// ------------------------------
		// Expected properties:
		// - NNNNNN (number)
		// ------------------------------
		return getLongValue(DependencyUpdateDelay, DependencyUpdateDelayDefault, 0, Long.MAX_VALUE);
	}

	private static final String GlobalDependencyUpdateOnDialogActivateEnabled = "GlobalDependencyUpdateOnDialogActivateEnabled";
	private static final boolean GlobalDependencyUpdateOnDialogActivateEnabledDefault = false;

	public boolean isGlobalDependencyUpdateOnDialogActivateEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(GlobalDependencyUpdateOnDialogActivateEnabled, GlobalDependencyUpdateOnDialogActivateEnabledDefault);
	}

	private static final String LocalDependencyUpdateOnDialogActivateEnabled = "LocalDependencyUpdateOnDialogActivateEnabled";
	private static final boolean LocalDependencyUpdateOnDialogActivateEnabledDefault = false;

	public boolean isLocalDependencyUpdateOnDialogActivateEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(LocalDependencyUpdateOnDialogActivateEnabled, LocalDependencyUpdateOnDialogActivateEnabledDefault);
	}

	private static final String DependencyUpdateOnFavoritePopupActivateEnabled = "DependencyUpdateOnFavoritePopupActivateEnabled";
	private static final boolean DependencyUpdateOnFavoritePopupActivateEnabledDefault = false;

	public boolean isDependencyUpdateOnFavoritePopupActivateEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(DependencyUpdateOnFavoritePopupActivateEnabled, DependencyUpdateOnFavoritePopupActivateEnabledDefault);
	}

	private static final String RefreshOnLowerAutopilotNavigationEnabled = "RefreshOnLowerAutopilotNavigationEnabled";
	private static final boolean RefreshOnLowerAutopilotNavigationEnabledDefault = true;

	public boolean isRefreshOnLowerAutopilotNavigationEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(RefreshOnLowerAutopilotNavigationEnabled, RefreshOnLowerAutopilotNavigationEnabledDefault);
	}

	private static final String WorkAreaBackupIntervalEnabled = "WorkAreaBackupIntervalEnabled";
	private static final boolean WorkAreaBackupIntervalEnabledDefault = true;

	public boolean isWorkAreaBackupIntervalEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(WorkAreaBackupIntervalEnabled, WorkAreaBackupIntervalEnabledDefault);
	}

	private static final String WorkAreaBackupInterval = "WorkAreaBackupInterval";
	/**
	 * Returned when absent or empty; stored values are clamped to 0 and above.
	 */
	private static final int WorkAreaBackupIntervalDefault = 300;

	public int getWorkAreaBackupInterval() {
		// ------------------------------
		// Expected properties:
		// - NNN (number)
		// ------------------------------
		return getIntegerValue(WorkAreaBackupInterval, WorkAreaBackupIntervalDefault, 0, Integer.MAX_VALUE);
	}

	private static final String ClientLineBreaksEnabled = "ClientLineBreaksEnabled";
	private static final boolean ClientLineBreaksEnabledDefault = false;

	public boolean isClientLineBreaksEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(ClientLineBreaksEnabled, ClientLineBreaksEnabledDefault);
	}

	private static final String UseClientLineBreaksDefault = "UseClientLineBreaksDefault";
	private static final boolean UseClientLineBreaksDefaultDefault = false;

	public boolean useClientLineBreaksDefault() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(UseClientLineBreaksDefault, UseClientLineBreaksDefaultDefault);
	}

	private static final String ContentDispositionEnabled = "ContentDispositionEnabled";
	private static final boolean ContentDispositionEnabledDefault = true;

	public boolean isContentDispositionEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(ContentDispositionEnabled, ContentDispositionEnabledDefault);
	}

	private static final String ContentDispositionInlineEnabled = "ContentDispositionInlineEnabled";
	private static final boolean ContentDispositionInlineEnabledDefault = false;

	public boolean isContentDispositionInlineEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(ContentDispositionInlineEnabled, ContentDispositionInlineEnabledDefault);
	}

	private static final String ContentDescriptionEnabled = "ContentDescriptionEnabled";
	private static final boolean ContentDescriptionEnabledDefault = true;

	public boolean isContentDescriptionEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(ContentDescriptionEnabled, ContentDescriptionEnabledDefault);
	}

	private static final String TabOpenErrorAlertsEnabled = "TabOpenErrorAlertsEnabled";
	private static final boolean TabOpenErrorAlertsEnabledDefault = false;

	public boolean isTabOpenErrorAlertsEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(TabOpenErrorAlertsEnabled, TabOpenErrorAlertsEnabledDefault);
	}

	private static final String LimitSearchHistoryEnabled = "LimitSearchHistoryEnabled";
	private static final boolean LimitSearchHistoryEnabledDefault = true;

	public boolean isLimitSearchHistoryEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(LimitSearchHistoryEnabled, LimitSearchHistoryEnabledDefault);
	}

	private static final String LimitSearchHistory = "LimitSearchHistory";
	/**
	 * Returned when absent or empty. The getter clamps to a minimum of 1, so a stored "0" or "-3"
	 * becomes 1.
	 */
	private static final int LimitSearchHistoryDefault = 3;

	public int getLimitSearchHistory() {
		// ------------------------------
		// Expected properties:
		// - NNN (number)
		// ------------------------------
		return getIntegerValue(LimitSearchHistory, LimitSearchHistoryDefault, 1, Integer.MAX_VALUE);
	}

	private static final String DiscardFutureSearchHistoryEnabled = "DiscardFutureSearchHistoryEnabled";
	private static final boolean DiscardFutureSearchHistoryEnabledDefault = true;

	public boolean isDiscardFutureSearchHistoryEnabled() {
		// ------------------------------
		// Expected properties:
		// - false
		// - true
		// ------------------------------
		return getBooleanValue(DiscardFutureSearchHistoryEnabled, DiscardFutureSearchHistoryEnabledDefault);
	}

	// ------------------------------ Methods ------------------------------

	private boolean getBooleanValue(final String key, final boolean dfault) {
		final boolean isTrue = isSet(key, "true");
		final boolean isFalse = isSet(key, "false");
		if (!isTrue && !isFalse) {
			return dfault;
		}
		return isTrue && !isFalse;
	}

	/**
	 * Parses the stored value as a decimal int and clamps it into [minValue, maxValue]. An absent
	 * or empty value returns dfault unclamped. Text that Integer.parseInt rejects throws
	 * MInternalError with the setting name and value. This includes surrounding spaces, a decimal
	 * point, and numbers beyond the int range, such as "3000000000", which are reported rather
	 * than clamped.
	 */
	private int getIntegerValue(final String key, final int dfault, final int minValue, final int maxValue) {
		final String value = findConfigurationSetting(key);
		if (value != null) {
			if (value.length() > 0) {
				try {
					// Raises to minValue first, then lowers to maxValue. With min 0 and max
					// Integer.MAX_VALUE, "-20" gives 0 and "750" passes through as 750.
					return Math.min(maxValue, Math.max(minValue, Integer.parseInt(value)));
				} catch (final NumberFormatException e) {
					// The original NumberFormatException is not chained into the thrown error;
					// only the key and the offending text go into its message.
					throw new MInternalError(key + " in Zalralix.ini must be a number: '" + value + "'");
				}
			}
		}
		return dfault;
	}

	/**
	 * Same rules as getIntegerValue but with Long.parseLong, so a value beyond the long range is
	 * reported as an error rather than clamped.
	 */
	private long getLongValue(final String key, final long dfault, final long minValue, final long maxValue) {
		final String value = findConfigurationSetting(key);
		if (value != null) {
			if (value.length() > 0) {
				try {
					// With min 0 and max Long.MAX_VALUE, "-1" gives 0 and "5000000000" passes
					// through unchanged.
					return Math.min(maxValue, Math.max(minValue, Long.parseLong(value)));
				} catch (final NumberFormatException e) {
					throw new MInternalError(key + " in Zalralix.ini must be a number: '" + value + "'");
				}
			}
		}
		return dfault;
	}

	/**
	 * Returns the stored text, or dfault when it is absent or empty. Whitespace-only text counts
	 * as non-empty and is returned as-is.
	 */
	private String getStringValue(final String key, final String dfault) {
		final String value = findConfigurationSetting(key);
		if (value != null) {
			if (value.length() > 0) {
				return value;
			}
		}
		return dfault;
	}

	// ------------------------------
	// Configuration settings code
	// ------------------------------

	private final Object configurationSettingsLock = new Object();
	/**
	 * Holds the raw text of every setting, keyed by setting name with case-sensitive keys. A later
	 * add for the same name replaces the earlier value, and nothing is ever removed.
	 */
	private final HashMap<String, String> configurationSettings = new HashMap<String, String>();

	/**
	 * Takes no lock itself; isSet and findConfigurationSetting call it while holding
	 * configurationSettingsLock. Returns null both for an absent name and for a name stored with a
	 * null value, so every getter treats the two alike.
	 */
	String lookupConfigurationSetting(final String key) {
		return configurationSettings.get(key);
	}

	/**
	 * Package-private entry point for filling the map. HashMap accepts null keys and values, and a
	 * null value later reads as absent.
	 */
	void addConfigurationSetting(final String key, final String value) {
		synchronized (configurationSettingsLock) {
			configurationSettings.put(key, value);
		}
	}

	/**
	 * Exact, case-sensitive equality against the given text. An absent setting gives false, so
	 * callers needing a default must also check the opposite word.
	 */
	private boolean isSet(final String key, final String value) {
		synchronized (configurationSettingsLock) {
			final String configurationSettingValue = lookupConfigurationSetting(key);
			return (configurationSettingValue != null) && configurationSettingValue.equals(value);
		}
	}

	/**
	 * Locked raw lookup shared by the string, numeric, JumpToLast and single-login readers;
	 * returns null when the name was never added.
	 */
	private String findConfigurationSetting(final String key) {
		synchronized (configurationSettingsLock) {
			return lookupConfigurationSetting(key);
		}
	}

	/**
	 * Lists the raw stored pairs as key=value, appended back to back in HashMap iteration order,
	 * which is unspecified. The lock keeps the map from changing during iteration.
	 */
	@Override
	public String toString() {
		synchronized (configurationSettingsLock) {
			final StringBuilder sb = new StringBuilder();
			for (final Map.Entry<String, String> entry : configurationSettings.entrySet()) {
				sb.append(entry.getKey());
				sb.append('=');
				sb.append(entry.getValue());
			}
			return sb.toString();
		}
	}

	/**
	 * Writes a readable dump of the effective settings, meaning values after defaults, exact-word
	 * matching and clamping, rather than the raw map. The SSO_* names, JumpToLast and
	 * ExitJavaVMOnLogout are the exceptions and print their raw strings, so an absent one shows as
	 * "null". A null stream writes nothing. A malformed numeric setting throws MInternalError out
	 * of this method partway through, after the earlier lines have been written.
	 */
	public void zalralixIniDebug(final OutputStream out) {
		if (out != null) {
			try {
				// The text is encoded with the server encoding from MCharacterConverter. If that
				// charset name is not supported, the constructor throws and nothing at all is
				// printed.
				final PrintStream outStream = new PrintStream(out, false, MCharacterConverter.getServerEncoding());
				outStream.println("Zalralix.ini settings:");
				outStream.println("----------------------");
				outStream.println();
				outStream.println("  [" + ServerConfigBlockName + "]");
				// Called with false, so an absent single-login setting prints as false here,
				// whatever default other callers pass.
				outStream.println("  " + MZalralixIni.SSOEnabledValue + " = " + ssoEnabled(false));
				outStream.println("  " + MZalralixIni.NativeSingleLogin + " = " + nativeSSOEnabled());
				outStream.println("  " + MZalralixIni.SSO_KerberosRealm + " = " + getServerConfig(MZalralixIni.SSO_KerberosRealm));
				outStream.println("  " + MZalralixIni.SSO_KerberosRealms + " = " + getServerConfig(MZalralixIni.SSO_KerberosRealms));
				outStream.println("  " + MZalralixIni.SSO_KerberosKDC + " = " + getServerConfig(MZalralixIni.SSO_KerberosKDC));
				outStream.println("  " + MZalralixIni.SSO_ServiceName + " = " + getServerConfig(MZalralixIni.SSO_ServiceName));
				outStream.println("  " + MZalralixIni.SSO_AllowWeakCrypto + " = " + getServerConfig(MZalralixIni.SSO_AllowWeakCrypto));
				outStream.println();
				outStream.println("  [WindowConfig]");
				outStream.println("  " + MZalralixIni.JumpToLastValue + " = " + getJumpToLast());
				outStream.println("  " + MZalralixIni.IgnoreVersionChecks + " = " + isIgnoringVersionChecks());
				outStream.println("  " + MZalralixIni.RichText + " = " + isRichText());
				outStream.println();
				outStream.println("  [ApplicationConfig]");
				outStream.println("  " + MZalralixIni.ExportAccessControlValue + " = " + isExportAccessControl());
				outStream.println();
				outStream.println("  [JavaClientConfig]");
				outStream.println("  " + MZalralixIni.ExitJavaVMOnLogoutValue + " = " + getExitJavaVMOnLogout());
				outStream.println("  " + MZalralixIni.RecreateDesktopIcon + " = " + isRecreateDesktopIcon());
				outStream.println("  " + MZalralixIni.UseOKAsDefaultInWarnings + " = " + useOKAsDefaultInWarnings());
				outStream.println("  " + MZalralixIni.WaitingForServerEnabled + " = " + isWaitingForServerEnabled());
				outStream.println("  " + MZalralixIni.WaitingForServerRepaintEnabled + " = " + isWaitingForServerRepaintEnabled());
				outStream.println("  " + MZalralixIni.WaitingForServerRepaintDelay + " = " + getWaitingForServerRepaintDelay());
				outStream.println("  " + MZalralixIni.WaitingForServerDialogDelay + " = " + getWaitingForServerDialogDelay());
				outStream.println("  " + MZalralixIni.SynchronousAnalyzerRequestsEnabled + " = " + isSynchronousAnalyzerRequestsEnabled());
				outStream.println("  " + MZalralixIni.RefreshDialogsAfterErrorsEnabled + " = " + isRefreshDialogsAfterErrorsEnabled());
				outStream.println("  " + MZalralixIni.BlockOnExecuteROEEnabled + " = " + isBlockOnExecuteROEEnabled());
				outStream.println("  " + MZalralixIni.OptimizeGetFavoritesEnabled + " = " + isOptimizeGetFavoritesEnabled());
				outStream.println("  " + MZalralixIni.DebugLog_LogLoginTimeoutLoggingEnabled + " = " + isDebugLog_LogLoginTimeoutLoggingEnabled());
				outStream.println("  " + MZalralixIni.DebugLog_LogLoginTimeout + " = " + getDebugLog_LogLoginTimeout());
				outStream.println("  " + MZalralixIni.DebugLog_SeparateJVMLoggingEnabled + " = " + isDebugLog_SeparateJVMLoggingEnabled());
				outStream.println("  " + MZalralixIni.DebugLog_AskUserEnabled + " = " + isDebugLog_AskUserEnabled());
				outStream.println("  " + MZalralixIni.DebugLog_AskUserMessage + " = " + getDebugLog_AskUserMessage());
				outStream.println("  " + MZalralixIni.NavigateUsingFindSortOrderEnabled + " = " + isNavigateUsingFindSortOrderEnabled());
				outStream.println("  " + MZalralixIni.WindowsScreenMenuBarWorkAroundEnabled + " = " + isWindowsScreenMenuBarWorkAroundEnabled());
				outStream.println("  " + MZalralixIni.MacOSXScreenMenuBarWorkAroundEnabled + " = " + isMacOSXScreenMenuBarWorkAroundEnabled());
				outStream.println("  " + MZalralixIni.FindNavigationDelay + " = " + getFindNavigationDelay());
				outStream.println("  " + MZalralixIni.AutopilotNavigationDelay + " = " + getAutopilotNaviationDelay());
				outStream.println("  " + MZalralixIni.GlobalAutopilotNavigationOnDialogActivateEnabled + " = " + isGlobalAutopilotNavigationOnDialogActivateEnabled());
				outStream.println("  " + MZalralixIni.DependencyUpdateDelay + " = " + getDependencyUpdateDelay());
				outStream.println("  " + MZalralixIni.GlobalDependencyUpdateOnDialogActivateEnabled + " = " + isGlobalDependencyUpdateOnDialogActivateEnabled());
				outStream.println("  " + MZalralixIni.LocalDependencyUpdateOnDialogActivateEnabled + " = " + isLocalDependencyUpdateOnDialogActivateEnabled());
				outStream.println("  " + MZalralixIni.DependencyUpdateOnFavoritePopupActivateEnabled + " = " + isDependencyUpdateOnFavoritePopupActivateEnabled());
				outStream.println("  " + MZalralixIni.RefreshOnLowerAutopilotNavigationEnabled + " = " + isRefreshOnLowerAutopilotNavigationEnabled());
				outStream.println("  " + MZalralixIni.WorkAreaBackupIntervalEnabled + " = " + isWorkAreaBackupIntervalEnabled());
				outStream.println("  " + MZalralixIni.WorkAreaBackupInterval + " = " + getWorkAreaBackupInterval());
				outStream.println("  " + MZalralixIni.ClientLineBreaksEnabled + " = " + isClientLineBreaksEnabled());
				outStream.println("  " + MZalralixIni.UseClientLineBreaksDefault + " = " + useClientLineBreaksDefault());
				outStream.println("  " + MZalralixIni.ContentDispositionEnabled + " = " + isContentDispositionEnabled());
				outStream.println("  " + MZalralixIni.ContentDispositionInlineEnabled + " = " + isContentDispositionInlineEnabled());
				outStream.println("  " + MZalralixIni.ContentDescriptionEnabled + " = " + isContentDescriptionEnabled());
				outStream.println("  " + MZalralixIni.TabOpenErrorAlertsEnabled + " = " + isTabOpenErrorAlertsEnabled());
				outStream.println("  " + MZalralixIni.LimitSearchHistoryEnabled + " = " + isLimitSearchHistoryEnabled());
				outStream.println("  " + MZalralixIni.LimitSearchHistory + " = " + getLimitSearchHistory());
				outStream.println("  " + MZalralixIni.DiscardFutureSearchHistoryEnabled + " = " + isDiscardFutureSearchHistoryEnabled());
			} catch (final UnsupportedEncodingException e) {
				// The encoding failure is handed to MClientGlobals.caughtException instead of
				// being rethrown, so callers of this method see it return normally.
				MClientGlobals.caughtException(e);
			}
		}
	}

	/**
	 * Each call returns a separate instance with an empty map; settings must be added through
	 * addConfigurationSetting before the getters return anything but defaults.
	 */
	public static MZalralixIni create() {
		return new MZalralixIni();
	}
}
