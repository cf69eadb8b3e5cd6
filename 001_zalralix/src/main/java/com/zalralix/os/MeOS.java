package com.zalralix.os;

import java.util.Locale;

public enum MeOS {
	WINDOWS,
	MACOS,
	LINUX,
	OTHER;

	/**
	 * Maps an "os.name" value, e.g. "Windows 10", "Mac OS X" or "Linux", to its constant.
	 */
	public static MeOS fromOSName(final String osName) {
		final String name = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return WINDOWS;
		} else if (name.startsWith("mac") || name.startsWith("darwin")) {
			return MACOS;
		} else if (name.startsWith("linux")) {
			return LINUX;
		}
		return OTHER;
	}
}
