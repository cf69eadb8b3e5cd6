/*
 * Single-instance enum whose static methods return util-layer texts by key, in the client's
 * current language. The instance is the owner passed to McTextFactory.property, whose class loader
 * finds the message files.
 */
package com.zalralix.util.messages;

import com.zalralix.util.MiText;
import com.zalralix.util.text.McTextFactory;
import com.zalralix.util.text.MiTextFactory;
import com.zalralix.util.text.internal.MiPropertyText;

/**
 * Texts of the util layer, read by key from the message package.
 */
public enum McUtilText implements MiPropertyText {
	INSTANCE;

	private static final String MESSAGE_PACKAGE_NAME = "com.zalralix.util.messages.src";

	/**
	 * INSTANCE is already built here, because enum constants are initialised before the later
	 * static fields.
	 */
	private static final MiTextFactory.MiLocalize textFactory = McTextFactory.property(INSTANCE, MESSAGE_PACKAGE_NAME);

	public static MiText notApplicableAbbreviation() {
		return textFactory.term("NotApplicableAbbreviation");
	}

	public static MiText unknownHostError(final String host) {
		// The host fills {0} of the stored pattern.
		return textFactory.term("UnknownHostError", host);
	}

	public static MiText networkError(final String detail) {
		return textFactory.term("NetworkError", detail);
	}

	public static MiText certificateError(final String detail) {
		return textFactory.term("CertificateError", detail);
	}
}
