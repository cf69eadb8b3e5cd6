package com.zalralix.client.local;

import java.util.Locale;

/** Makes the MText of a language. */
public final class MTextFactory {
	private static volatile MText current;

	private MTextFactory() {
	}

	/** @return the texts of the language, falling back to English for a language without texts. */
	public static MText getMText(final Locale locale) {
		return new MText(new MMessage(locale));
	}

	/** The texts in the client's current language, for error messages shown before login too. */
	public static MText getLocalizingMTextForErrorHandling() {
		MText t = current;
		if (t == null) {
			t = getMText(Locale.getDefault());
			current = t;
		}
		return t;
	}

	/** The English texts, for logs and messages to the server. */
	public static MText getUnlocalizingMText() {
		return getMText(Locale.ROOT);
	}
}
