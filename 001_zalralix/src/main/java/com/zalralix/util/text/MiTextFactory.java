package com.zalralix.util.text;

import com.zalralix.util.MiText;

public interface MiTextFactory {

	/**
	 * Gives the texts of one message package in the client's language.
	 */
	interface MiLocalize {

		/**
		 * The text stored under the key. With arguments the stored text is a
		 * java.text.MessageFormat pattern: {0} is the first argument.
		 */
		MiText term(String key, Object... arguments);
	}
}
