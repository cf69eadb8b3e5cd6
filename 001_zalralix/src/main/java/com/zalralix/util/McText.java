package com.zalralix.util;

import com.zalralix.util.text.internal.McPlainText;
import com.zalralix.util.text.internal.MiTemplate;

public final class McText {

	private McText() {
	}

	/**
	 * A null string gives the undefined text.
	 */
	public static MiText text(final String text) {
		return McPlainText.create(text);
	}

	public static MiText empty() {
		return McPlainText.create("");
	}

	public static MiText undefined() {
		return McPlainText.create(null);
	}

	/**
	 * A term that comes as it is (e.g. a message from elsewhere), not from a message package.
	 */
	public static MiText termInline(final String text) {
		return McPlainText.create(text);
	}

	/**
	 * A template with placeholders, filled in by its user.
	 */
	public static MiTemplate template(final String template) {
		return McPlainText.create(template);
	}

	/**
	 * The first defined text, or the undefined text.
	 */
	public static MiText getPrioritized(final MiText... texts) {
		for (final MiText text : texts) {
			if (text.isDefined()) {
				return text;
			}
		}
		return undefined();
	}
}
