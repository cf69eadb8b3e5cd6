package com.zalralix.util;

/** Base64 decoding that answers null for malformed input. */
public final class Base64 {
	private Base64() {
	}

	public static byte[] decode(final String s) {
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (final IllegalArgumentException e) {
			return null;
		}
	}
}
