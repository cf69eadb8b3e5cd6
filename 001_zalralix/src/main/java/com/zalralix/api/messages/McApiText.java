/*
 * Texts of the api layer in one enum instance. Each method looks up its term by key through a
 * single property text factory built for that instance and the message package.
 */
package com.zalralix.api.messages;

import com.zalralix.util.MiText;
import com.zalralix.util.text.McTextFactory;
import com.zalralix.util.text.MiTextFactory;
import com.zalralix.util.text.internal.MiPropertyText;

/**
 * Texts of the api layer, read by key from the message package.
 */
public enum McApiText implements MiPropertyText {
	INSTANCE;

	private static final String MESSAGE_PACKAGE_NAME = "com.zalralix.api.messages.src";

	/**
	 * Java initializes the INSTANCE constant before this static field, so the factory receives the
	 * constructed instance.
	 */
	private static final MiTextFactory.MiLocalize textFactory = McTextFactory.property(INSTANCE, MESSAGE_PACKAGE_NAME);

	public static MiText username() {
		return textFactory.term("Username");
	}

	public static MiText password() {
		return textFactory.term("Password");
	}

	public static MiText rolename() {
		return textFactory.term("Rolename");
	}

	public static MiText language() {
		return textFactory.term("Language");
	}

	public static MiText domainLoginFailed() {
		return textFactory.term("DomainLoginFailed");
	}

	public static MiText zalralixClientTitle() {
		return textFactory.term("ZalralixClientTitle");
	}
}
