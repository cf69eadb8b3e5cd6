/*
 * Turns the Eclipse platform's user, install and configuration locations into local folders when
 * they are file URLs, and turns its NL string into a Locale.
 */
package com.zalralix.eclipse.core.file;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Folders and locale of the running platform.
 */
public final class McPlatformUtil {

	private McPlatformUtil() {
	}

	public static MiOpt<File> getUserLocation() {
		return toFile(Platform.getUserLocation());
	}

	public static MiOpt<File> getInstallLocation() {
		return toFile(Platform.getInstallLocation());
	}

	public static MiOpt<File> getConfigurationLocation() {
		return toFile(Platform.getConfigurationLocation());
	}

	/**
	 * The platform's language as a locale, e.g. "de_CH" gives German (Switzerland).
	 */
	public static Locale getNL() {
		final String nl = Platform.getNL();
		if (nl == null || nl.isEmpty()) {
			return Locale.getDefault();
		}
		// Language tags use hyphens where the platform's NL uses underscores.
		return Locale.forLanguageTag(nl.replace('_', '-'));
	}

	private static MiOpt<File> toFile(final Location location) {
		if (location == null) {
			return McOpt.none();
		}
		final URL url = location.getURL();
		// A location that is unset, has no URL or is not on the local file system gives none.
		if (url == null || !"file".equals(url.getProtocol())) {
			return McOpt.none();
		}
		return McOpt.opt(new File(url.getPath()));
	}
}
