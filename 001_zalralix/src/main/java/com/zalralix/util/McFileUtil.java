package com.zalralix.util;

import java.io.File;

public final class McFileUtil {

	private McFileUtil() {
	}

	/**
	 * The file name without its last extension: "images/save.png" gives "images/save". A null name
	 * gives the undefined key.
	 */
	public static MiKey getFilenameWithoutExtension(final String filename) {
		if (filename == null) {
			return McKey.undefined();
		}
		final int dot = filename.lastIndexOf('.');
		final int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
		return McKey.key(dot > separator ? filename.substring(0, dot) : filename);
	}

	/**
	 * The folder of the single-instance lock: ".zalralix" in the user's home; created when missing.
	 */
	public static String getLockPath() {
		final File folder = new File(System.getProperty("user.home"), ".zalralix");
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/**
	 * The folder for files the client writes to show them; created when missing.
	 */
	public static File getTempFileDir() {
		final File folder = new File(System.getProperty("java.io.tmpdir"), "zalralix");
		folder.mkdirs();
		return folder;
	}

	/**
	 * The file's name placed in the folder. When the name is taken, or a serial number is asked
	 * for, "-n" goes before the extension with the smallest n that gives a free name:
	 * "report.pdf" becomes "report-1.pdf".
	 */
	public static File insertDashNumberInFileName(final File file, final File folder, final boolean useSerialNumber) {
		final String name = file.getName();
		final File plain = new File(folder, name);
		if (!useSerialNumber && !plain.exists()) {
			return plain;
		}
		final int dot = name.lastIndexOf('.');
		final String base = dot > 0 ? name.substring(0, dot) : name;
		final String extension = dot > 0 ? name.substring(dot) : "";
		int number = 1;
		File candidate = new File(folder, base + "-" + number + extension);
		while (candidate.exists()) {
			number++;
			candidate = new File(folder, base + "-" + number + extension);
		}
		return candidate;
	}
}
