/*
 * Renders popup values as one bracketed, comma-separated log string. The class only holds this
 * static helper and cannot be instantiated.
 */
package com.zalralix.api.data.datavalue.provider;

import java.util.StringJoiner;

import com.zalralix.api.data.datavalue.McPopupDataValue;

public final class McPopupValueProviderLogUtils {

	private McPopupValueProviderLogUtils() {
	}

	/**
	 * The literal names, e.g. "[Open, Closed]".
	 */
	public static String popupLiteralNamesAsLogString(final Iterable<McPopupDataValue> popups) {
		final StringJoiner names = new StringJoiner(", ", "[", "]");
		for(final McPopupDataValue popup : popups) {
			// A value without a literal name shows its number instead, e.g. "[Open, 3]".
			names.add(popup.getLiteralName().isDefined() ? popup.getLiteralName().asString() : Integer.toString(popup.getValue()));
		}
		return names.toString();
	}
}
