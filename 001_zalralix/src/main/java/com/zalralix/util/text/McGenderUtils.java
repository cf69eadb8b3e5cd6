package com.zalralix.util.text;

import com.zalralix.util.MiKey;

public final class McGenderUtils {

	private McGenderUtils() {
	}

	/**
	 * The message key for a gender: "Base" without a gender, "Base_gender" (lower case) with one.
	 */
	public static String genderKey(final String baseKey, final MiKey gender) {
		return gender.isDefined() ? baseKey + "_" + gender.asCanonical() : baseKey;
	}
}
