package com.zalralix.os.macos;

import com.zalralix.os.MiOSTool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On macOS URI schemes are declared in the application bundle's Info.plist, so nothing is
 * registered at run time.
 */
public class McMacOSTool implements MiOSTool {

	private static final Logger logger = LoggerFactory.getLogger(McMacOSTool.class);

	@Override
	public void registerUriHandler(final String scheme, final String command, final String iconPath) {
		logger.debug("URI scheme {} is declared by the application bundle", scheme);
	}
}
