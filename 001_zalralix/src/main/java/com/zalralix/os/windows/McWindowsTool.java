/*
 * Registers a URI scheme for the current Windows user by writing protocol keys under the per-user
 * classes key, so that opening a link with that scheme starts the given command with the link as
 * its argument. Without a command nothing is written, and a registry failure is logged instead of
 * thrown.
 */
package com.zalralix.os.windows;

import com.zalralix.os.MiOSTool;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers URI handlers for the current user under HKEY_CURRENT_USER\Software\Classes.
 */
public class McWindowsTool implements MiOSTool {

	private static final Logger logger = LoggerFactory.getLogger(McWindowsTool.class);

	@Override
	public void registerUriHandler(final String scheme, final String command, final String iconPath) {
		if (command == null) {
			logger.warn("No launcher known, URI scheme {} not registered", scheme);
			return;
		}
		final String key = "Software\\Classes\\" + scheme;
		try {
			// The two subkeys are created before any value is written, and creating the nested
			// command key also creates the scheme key above it.
			Advapi32Util.registryCreateKey(WinReg.HKEY_CURRENT_USER, key + "\\shell\\open\\command");
			Advapi32Util.registryCreateKey(WinReg.HKEY_CURRENT_USER, key + "\\DefaultIcon");
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, key, "", "URL:" + scheme + " Protocol");
			// An empty "URL Protocol" value is what marks the scheme key as a URL protocol for
			// Windows.
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, key, "URL Protocol", "");
			// Without an icon path the launcher's first icon is used, for example
			// "launcher.exe",0.
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, key + "\\DefaultIcon", "", "\"" + (iconPath == null ? command : iconPath) + "\",0");
			// Windows puts the opened URI in place of %1, and the quotes keep a path or URI with
			// spaces as one argument.
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, key + "\\shell\\open\\command", "", "\"" + command + "\" \"%1\"");
		} catch (final Win32Exception e) {
			logger.warn("Could not register URI scheme " + scheme, e);
		}
	}
}
