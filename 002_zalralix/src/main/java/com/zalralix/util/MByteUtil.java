package com.zalralix.util;

import java.nio.charset.StandardCharsets;

/** Byte helpers. */
public final class MByteUtil {
	private MByteUtil() {
	}

	/** @return the bytes read as US-ASCII characters. */
	public static String bytesToASCIIString(final byte[] bytes) {
		return new String(bytes, StandardCharsets.US_ASCII);
	}
}
