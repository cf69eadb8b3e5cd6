package com.zalralix.util;

public final class McByteUtil {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private McByteUtil() {
	}

	/**
	 * Two lower-case hex digits per byte, e.g. {0x0f, 0xa0} gives "0fa0".
	 */
	public static String bytesToHexString(final byte[] bytes) {
		final StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (final byte b : bytes) {
			builder.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
		}
		return builder.toString();
	}
}
