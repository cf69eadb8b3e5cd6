/*
 * Builds the relaunch command line that Eclipse reads from the eclipse.exitdata system property
 * when the application exits to restart. The private setRestartExitData starts from the options
 * this process was launched with (eclipse.commands, parsed into McCmd entries). It then rewrites
 * the server, user and locale options in that order. Finally buildCommandLine joins the VM path,
 * the VM arguments, the commands and the URLs into newline-separated text. The replace and remove
 * helpers all edit one mutable command list, matching options by their exact dashed spelling. Two
 * volatile static flags, shared by every caller in the process, record whether development mode is
 * ignored and whether a restart was requested.
 */
package com.zalralix.client.main.local;

import com.google.common.base.Strings;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.client.common.preferences.McLanguagePreferencePage;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.local.McClientCmdBuilder.McCmd;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.nio.charset.Charset;
import java.util.Locale;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Platform;

public class McClientRestartHelper {
	
	/**
	 * Prefix of short options such as -a; long options use DOUBLE_DASH.
	 */
	private final static String DASH = "-";
	private final static String DOUBLE_DASH = "--";
	
	final static String PROP_VM = "eclipse.vm"; //$NON-NLS-1$
	final static String PROP_VMARGS = "eclipse.vmargs"; //$NON-NLS-1$
	final static String PROP_COMMANDS = "eclipse.commands"; //$NON-NLS-1$
	final static String PROP_EXITDATA = "eclipse.exitdata"; //$NON-NLS-1$
	
	/**
	 * The -nl option carries the dictionary name derived from a locale.
	 */
	private final static String CMD_NL = DASH + "nl"; //$NON-NLS-1$
	private final static String CMD_VMARGS = DASH + "vmargs"; //$NON-NLS-1$
	
	private final static String NEW_LINE = "\n"; //$NON-NLS-1$
	
	/**
	 * Set only by disableDevelopmentMode; volatile so the change is seen on other threads.
	 */
	private volatile static boolean ignoreDevelopmentMode = false;
	/**
	 * Set by setRestartFlag and cleared by isRestarted.
	 */
	private volatile static boolean isRestart = false;
	
	
	// ********************************************************************
	// public methods
	
	public static void setRestartExitData(McServerConnectionInfo serverConnectionInfo, Locale locale) {
		// No principal is given, so replaceUserInfo strips any password and token options from the
		// relaunch.
		setRestartExitData(McOpt.opt(serverConnectionInfo), McOpt.<McZalralixUserPrincipal> none(), McOpt.<MiList<String>> none(), McOpt.opt(locale));
	}
	
	/**
	 * Rewrites only the server options; the locale stays as launched, and password and token are
	 * still removed.
	 */
	public static void setRestartExitData(McServerConnectionInfo serverConnectionInfo) {
		setRestartExitData(McOpt.opt(serverConnectionInfo), McOpt.<McZalralixUserPrincipal> none(), McOpt.<MiList<String>> none(), McOpt.<Locale> none());
	}
	
	public static void setRestartExitData(Locale locale, MiList<String> urls) {
		// No server info is given, so address, port, shortname and connection keep their launched
		// values.
		setRestartExitData(McOpt.<McServerConnectionInfo> none(), McOpt.<McZalralixUserPrincipal> none(), McOpt.opt(urls), McOpt.opt(locale));
	}
	
	/**
	 * Wraps the plain server info and URL list with McOpt.opt before delegating.
	 */
	public static void setRestartExitData(McServerConnectionInfo serverConnectionInfo, MiOpt<McZalralixUserPrincipal> userPrincipal, MiList<String> urls,
			MiOpt<Locale> locale) {
		setRestartExitData(McOpt.opt(serverConnectionInfo), userPrincipal, McOpt.opt(urls), locale);
	}
	
	
	// ********************************************************************
	// implementation
	
	private static void setRestartExitData(
			MiOpt<McServerConnectionInfo> serverConnectionInfo,
			MiOpt<McZalralixUserPrincipal> userPrincipal,
			MiOpt<MiList<String>> urls,
			MiOpt<Locale> locale) {
		
		MiList<McCmd> commandList = McTypeSafe.createArrayList();
		// Options untouched below survive unchanged into the relaunch; the property text holds one
		// token per line.
		String commands = System.getProperty(PROP_COMMANDS);
		if (commands != null) {
			commandList.appendAll(McClientCmdBuilder.buildCommandList(commands.split(NEW_LINE)));
		}
		
		if (serverConnectionInfo.isDefined()) {
			replaceServerInfo(serverConnectionInfo.get(), commandList);
		}
		
		// Runs after replaceServerInfo, so a principal's database shortname overwrites the
		// server's shortname. It is called even with no principal, so that stale password and
		// token entries are dropped.
		replaceUserInfo(userPrincipal, commandList);
		
		// Applied last, so an explicit locale wins over the one replaceUserInfo took from the
		// principal.
		if (locale.isDefined()) {
			replaceLocale(locale.get(), commandList);
		}
		
		// Set the exitdata property used by Eclipse to handle relaunch.
		System.setProperty(PROP_EXITDATA, buildCommandLine(urls, commandList));
	}
	
	private static void removeUserPrincipalFromClientContext(McZalralixUserPrincipal userPrincipal) {
		// Does nothing when no McClientMain instance exists; otherwise the principal is removed
		// from every client context of the client proxy.
		if (McClientMain.hasInstance()) {
			for (MiClientContext clientContext : McClientMain.getInstance().getClientProxy().getClientContext()) {
				clientContext.removePrincipal(userPrincipal);
			}
		}
	}
	
	private static void replaceUserInfo(MiOpt<McZalralixUserPrincipal> optUserPrincipal, MiList<McCmd> commandList) {
		if (optUserPrincipal.isDefined()) {
			final McZalralixUserPrincipal userPrincipal = optUserPrincipal.get();
			removeUserPrincipalFromClientContext(userPrincipal);
			replaceUserCredentials(userPrincipal.getCredentials(), commandList);
			// Overwrites any shortname written earlier by replaceServerInfo.
			replaceOrAppendCommandWithoutDashes("shortname", 's', userPrincipal.getDatabaseShortname().asString(), commandList);
			replaceLocale(userPrincipal.getLocale(), commandList);
		} else {
			replaceUserCredentials(McOpt.<MiUserCredentials> none(), commandList); // Remove password/token properties
		}
	}
	
	private static void replaceServerInfo(McServerConnectionInfo serverConnectionInfo, MiList<McCmd> commandList) {
		// Each option replaces both its long and short spelling where present. For example, if the
		// list holds -p then 8080 and the port is 9000, that entry becomes -p 9000 and nothing is
		// appended.
		replaceOrAppendCommandWithoutDashes("address", 'a', serverConnectionInfo.getSpecifiedServerAddress().asString(), commandList);
		replaceOrAppendCommandWithoutDashes("port", 'p', String.valueOf(serverConnectionInfo.getServerPort()), commandList);
		replaceOrAppendCommandWithoutDashes("shortname", 's', serverConnectionInfo.getDatabaseShortname().asString(), commandList);
		// The connection method has only a long form, --connection.
		replaceOrAppendLongCommandWithoutDashes("connection", serverConnectionInfo.getConnectMethod().asString(), commandList);
	}
	
	private static void replaceLocale(Locale locale, MiList<McCmd> commandList) {
		String dictionary = McLocaleUtil.localeToDictionary(locale);
		// When the locale maps to no dictionary, each fallback locale that has one rewrites -nl in
		// turn, so the last such fallback sets the value. If no fallback has one, -nl stays as
		// launched.
		if (Strings.isNullOrEmpty(dictionary)) {
			for (Locale fallbackLocale : McLanguagePreferencePage.getFallbackLocale()) {
				String fallbackDictionary = McLocaleUtil.localeToDictionary(fallbackLocale);
				if (!Strings.isNullOrEmpty(fallbackDictionary)) {
					replaceOrAppendCommandParameter(CMD_NL, fallbackDictionary, commandList);
				}
			}
		} else {
			replaceOrAppendCommandParameter(CMD_NL, dictionary, commandList);
		}
	}
	
	private static void replaceUserCredentials(MiOpt<MiUserCredentials> userCredentialsPtr, MiList<McCmd> commandList) {
		if (userCredentialsPtr.isDefined()) {
			MiUserCredentials userCredentials = userCredentialsPtr.get();
			// Password credentials write --username and --password; reconnect credentials write
			// --username and --token. Any other credential type leaves the list unchanged.
			if (userCredentials instanceof McPasswordVerifyCredentials) {
				McPasswordVerifyCredentials credentials = (McPasswordVerifyCredentials)userCredentials;
				replaceOrAppendLongCommandWithoutDashes("username", credentials.getLoginName(), commandList);
				// The password bytes are decoded as UTF-8 into the option's text value.
				replaceOrAppendLongCommandWithoutDashes("password", new String(credentials.takePassword(), Charset.forName("UTF-8")), commandList);
			} else if (userCredentials instanceof McReconnectCredentials) {
				McReconnectCredentials credentials = (McReconnectCredentials)userCredentials;
				replaceOrAppendLongCommandWithoutDashes("username", credentials.getUserInformation().getUserName(), commandList);
				byte[] reconnectToken = credentials.makeReconnectToken();
				// The binary token is written as Base64 text so it fits on one line of the exit
				// data.
				replaceOrAppendLongCommandWithoutDashes("token", DatatypeConverter.printBase64Binary(reconnectToken), commandList);
			}
		} else {
			// Only password and token are removed; a launched --username stays.
			removeLongCommandWithoutDashes("password", commandList);
			removeLongCommandWithoutDashes("token", commandList);
		}
	}
	
	private static void replaceOrAppendLongCommandWithoutDashes(String longCommandWithoutDashes, String commandParameter, MiList<McCmd> commandList) {
		replaceOrAppendCommandParameter(DOUBLE_DASH + longCommandWithoutDashes, commandParameter, commandList);
	}
	
	private static void replaceOrAppendCommandWithoutDashes(String longCommandWithoutDashes, char shortCommandWithoutDashes, String commandParameter,
			MiList<McCmd> commandList) {
		
		final String longCommandWithDashes = DOUBLE_DASH + longCommandWithoutDashes;
		final String shortCommandWithDash = DASH + shortCommandWithoutDashes;
		// Both spellings are checked, and every match of either is replaced.
		final boolean replacedLong = replaceCommandParameter(longCommandWithDashes, commandParameter, commandList);
		final boolean replacedShort = replaceCommandParameter(shortCommandWithDash, commandParameter, commandList);
		
		// A new entry is appended only when neither spelling was found, always in the short form.
		// For example, with no --shortname or -s present, the value DB1 appends -s DB1.
		if (replacedLong == false && replacedShort == false) {
			commandList.append(new McCmd(shortCommandWithDash, commandParameter != null ? McOpt.opt(commandParameter) : McOpt.<String> none()));
		}
	}
	
	/**
	 * A null parameter gives an option with no value, which buildCommandLine writes as a single
	 * line.
	 */
	private static void replaceOrAppendCommandParameter(String commandWithDashes,
			String commandParameter,
			MiList<McCmd> commandList) {
		
		if (!replaceCommandParameter(commandWithDashes, commandParameter, commandList)) {
			commandList.append(new McCmd(commandWithDashes, commandParameter != null ? McOpt.opt(commandParameter) : McOpt.<String> none()));
		}
	}
	
	private static boolean replaceCommandParameter(String commandWithDashes, String commandParameter, MiList<McCmd> commandList) {
		boolean replaced = false;
		// Replaces every matching entry, not only the first, and keeps each entry's position;
		// returns true if at least one matched.
		for (int i = 0; i < commandList.size(); i++) {
			McCmd cmd = commandList.get(i);
			if (commandWithDashes.equals(cmd.getCommand())) {
				commandList.set(i, new McCmd(cmd.getCommand(), commandParameter != null ? McOpt.opt(commandParameter) : McOpt.<String> none()));
				replaced = true;
			}
		}
		return replaced;
	}
	
	private static boolean removeLongCommandWithoutDashes(String longCommandWithoutDashes, MiList<McCmd> commandList) {
		return removeCommandParameter(DOUBLE_DASH + longCommandWithoutDashes, commandList);
	}
	
	private static boolean removeCommandParameter(String commandWithDashes, MiList<McCmd> commandList) {
		boolean removed = false;
		// Reads from an unmodifiable snapshot and walks backwards, so removing index i from the
		// live list never shifts an index still to be visited. For example, matches at 1 and 3
		// remove 3 first, then 1.
		MiList<McCmd> listCopy = McTypeSafe.unmodifiableListCopy(commandList);
		for (int i = listCopy.size() - 1; i >= 0; i--) {
			McCmd cmd = listCopy.get(i);
			if (commandWithDashes.equals(cmd.getCommand())) {
				commandList.remove(i);
				removed = true;
			}
		}
		return removed;
	}
	
	public static boolean canRelaunch() {
		// True when disableDevelopmentMode was called or Eclipse is not in development mode.
		if (ignoreDevelopmentMode || Platform.inDevelopmentMode() == false) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Layout: VM path line, raw VM arguments, each command followed by its parameter on its own
	 * line, URL pairs, then -vmargs followed by the VM arguments again.
	 */
	private static String buildCommandLine(MiOpt<MiList<String>> urls, MiList<McCmd> commandList) {
		final StringBuffer result = new StringBuffer(512);
		
		String vms = System.getProperty(PROP_VM);
		if (vms != null) {
			result.append(vms);
			result.append(NEW_LINE);
		}
		
		String vmargs = System.getProperty(PROP_VMARGS);
		if (vmargs != null) {
			// Appended as is, with no separator added here.
			result.append(vmargs);
		}
		
		// Append commands
		for (McCmd cmd : commandList) {
			// Example: command -p with parameter 9000 yields -p, newline, 9000, newline.
			result.append(cmd.getCommand());
			result.append(NEW_LINE);
			final MiOpt<String> commandParameter = cmd.getCommandParameter();
			if (commandParameter.isDefined()) {
				result.append(commandParameter.get());
				result.append(NEW_LINE);
			}
		}
		
		// Append URLs
		if (urls.isDefined()) {
			for (String url : urls.get()) {
				// Each URL gets its own preceding option line.
				result.append(McClientCmdLineHandler.URL_OPT_MANDATORY);
				result.append(NEW_LINE);
				result.append(url);
				result.append(NEW_LINE);
			}
		}
		
		// Append vmargs if exists
		if (vmargs != null) {
			// The VM arguments appear a second time here, only when eclipse.vmargs is set.
			result.append(CMD_VMARGS);
			result.append(NEW_LINE);
			result.append(vmargs);
		}
		return result.toString();
	}
	
	public static void disableDevelopmentMode() {
		// Makes canRelaunch true even in development mode; no method here turns it back off.
		ignoreDevelopmentMode = true;
	}
	
	public static void setRestartFlag() {		
		isRestart = true;
	}
	
	public static boolean isRestarted() {
		// Read and clear: returns the flag set by setRestartFlag and resets it, so a second call
		// returns false until the flag is set again.
		final boolean result = isRestart;
		isRestart = false;
		return result;
	}
}
