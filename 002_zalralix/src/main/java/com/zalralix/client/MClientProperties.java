package com.zalralix.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Facts about this build of the client, from the resource /jaconomy-version.properties
 * ("version", "revision", "buildyear"), and the folders it keeps its files in.
 */
public final class MClientProperties {
	private static final Properties build = load();

	private MClientProperties() {
	}

	private static Properties load() {
		final Properties p = new Properties();
		try (InputStream in = MClientProperties.class.getResourceAsStream("/jaconomy-version.properties")) {
			if (in != null) {
				p.load(in);
			}
		} catch (final IOException e) {
			// no build facts: the defaults below
		}
		return p;
	}

	public static String getClientVersion() {
		return build.getProperty("version", "development");
	}

	/** The revision; a release revision is numbers separated by dots. */
	public static String getClientRevision() {
		return build.getProperty("revision", "development");
	}

	public static String getBuildYear() {
		return build.getProperty("buildyear", Integer.toString(java.time.Year.now().getValue()));
	}

	/** The client's folder in the user's home, made when missing. */
	public static File getUserDataDir() {
		return dir(new File(System.getProperty("user.home"), ".jaconomy"));
	}

	/** Where analyzer reports are written; cleaned at start. */
	public static File getAnalyzerOutputDir() {
		return dir(new File(getUserDataDir(), "analyzer"));
	}

	/** Where images from the server are kept; cleaned at start. */
	public static File getImageOutputDir() {
		return dir(new File(getUserDataDir(), "images"));
	}

	private static File dir(final File d) {
		if (!d.isDirectory()) {
			d.mkdirs();
		}
		return d;
	}

	/**
	 * Looks for name next to the given jar or class folder and in its parent folders.
	 * 
	 * @return the file, or the candidate beside start if none exists.
	 */
	public static File findFile(final File start, final String name) {
		File dir = start == null ? new File(".") : start.isDirectory() ? start : start.getParentFile();
		final File first = new File(dir, name);
		while (dir != null) {
			final File f = new File(dir, name);
			if (f.isFile()) {
				return f;
			}
			dir = dir.getParentFile();
		}
		return first;
	}
}
