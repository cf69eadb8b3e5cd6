/*
 * Parses version strings of dot-separated numbers into int arrays and compares them part by part,
 * treating missing trailing parts as 0, so "3.1" and "3.1.0" are equal. Other helpers check the
 * stricter release form and build display text.
 */
package com.zalralix.util;

/** Compares version strings of dot-separated numbers ("48.00", "3.1.7"); missing parts count as 0. */
public final class MVersionUtil {
	private MVersionUtil() {
	}

	/**
	 * Surrounding blanks are trimmed before both the check and the split. A part too large for an
	 * int passes the pattern but makes parseInt throw NumberFormatException rather than
	 * MVersionStringException.
	 */
	private static int[] parts(final String version) throws MVersionStringException {
		if (version == null || !version.trim().matches("\\d+(\\.\\d+)*")) {
			throw new MVersionStringException("Malformed version '" + version + "'");
		}
		final String[] s = version.trim().split("\\.");
		final int[] r = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			r[i] = Integer.parseInt(s[i]);
		}
		return r;
	}

	private static int compare(final String a, final String b) throws MVersionStringException {
		final int[] pa = parts(a);
		final int[] pb = parts(b);
		// Walks to the longer length. Example: "3.1.7" against "3.2" compares 3=3, then 1<2, and
		// returns -1 without looking at the 7.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			final int x = i < pa.length ? pa[i] : 0;
			final int y = i < pb.length ? pb[i] : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	public static boolean versionGE(final String a, final String b) throws MVersionStringException {
		return compare(a, b) >= 0;
	}

	public static boolean versionLT(final String a, final String b) throws MVersionStringException {
		return compare(a, b) < 0;
	}

	public static boolean versionEquals(final String a, final String b) throws MVersionStringException {
		return compare(a, b) == 0;
	}

	/** A release version is dot-separated numbers only; development builds carry other text. */
	public static boolean isValidReleaseVersion(final String version) {
		// Unlike parts, this needs at least one dot and does not trim, so "12" and " 12.0" are
		// rejected while "12.0" is accepted.
		return version != null && version.matches("\\d+(\\.\\d+)+");
	}

	/** Version "12.0" and patch "4" give "12.0 P4". */
	public static String appAsPrintString(final String version, final String patch) {
		// A null or empty patch gives the version unchanged.
		return patch == null || patch.isEmpty() ? version : version + " P" + patch;
	}
}
