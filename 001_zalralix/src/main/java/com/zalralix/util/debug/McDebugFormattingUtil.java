package com.zalralix.util.debug;

import com.zalralix.util.messages.McUtilText;

public final class McDebugFormattingUtil {

	private McDebugFormattingUtil() {
	}

	/**
	 * The text shown for a value that does not apply.
	 */
	public static String NotApplicable() {
		return McUtilText.notApplicableAbbreviation().asString();
	}
}
