package com.zalralix.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** URL helpers. */
public final class MURLUtil {
	private MURLUtil() {
	}

	/** Encodes s for a URL (e.g. a mailto: subject), spaces as %20. */
	public static String URLEncodeString(final String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
