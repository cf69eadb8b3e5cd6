package com.zalralix.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

public final class MClassUtil {
	private MClassUtil() {
	}

	/** @return the jar or class folder the class was loaded from, or null if unknown. */
	public static File getFileForClass(final Class<?> c) {
		final CodeSource cs = c.getProtectionDomain().getCodeSource();
		if (cs == null || cs.getLocation() == null) {
			return null;
		}
		try {
			return new File(cs.getLocation().toURI());
		} catch (final URISyntaxException | IllegalArgumentException e) {
			return new File(cs.getLocation().getPath());
		}
	}

	/** @return the class, or null if it can not be loaded. */
	public static Class<?> loadClassByReflection(final String name) {
		try {
			return Class.forName(name);
		} catch (final ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}
