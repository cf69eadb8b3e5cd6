package com.zalralix.api.data.toolkit;

import com.zalralix.api.data.datavalue.McDataValue;

public final class McStr {

	private McStr() {
	}

	/**
	 * The text of a value; empty for a null value.
	 */
	public static String of(final McDataValue value) {
		return value.isNull() ? "" : value.stringValue();
	}
}
