/*
 * Supplies the user name, password and language prompts as plain strings from the API texts,
 * looking each up again on every call.
 */
package com.zalralix.api.security;

import com.zalralix.api.messages.McApiText;

/**
 * The prompts of the login fields.
 */
public final class McLoginModuleUtil {

	private McLoginModuleUtil() {
	}

	public static String getUsernamePrompt() {
		return McApiText.username().asString();
	}

	public static String getPasswordPrompt() {
		return McApiText.password().asString();
	}

	public static String getLanguagePrompt() {
		return McApiText.language().asString();
	}
}
