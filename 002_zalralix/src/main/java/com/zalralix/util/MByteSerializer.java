package com.zalralix.util;

/** Turns bytes into a string of hexadecimal digits that survives any text channel. */
public final class MByteSerializer {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MByteSerializer() {
	}

	public static String convertBytesToString(final byte[] bytes) {
		final char[] c = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			c[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
			c[2 * i + 1] = HEX[bytes[i] & 0xf];
		}
		return new String(c);
	}
}
