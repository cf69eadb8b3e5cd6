/*
 * Loads the property bundle of one locale and hands out its messages as PlaceholderString objects,
 * after checking each name and its indexed flag against MText's definitions. A key missing from
 * the bundle still gives a PlaceholderString, which then renders as the message name in brackets.
 */
package com.zalralix.client.local;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of one language, read from the property file
 * <code>com/zalralix/client/local/messages[_language].properties</code>: "Name=text with {0}";
 * an indexed message may have variants "Name.n" for index n.
 */
public final class MMessage {
	private static final String BUNDLE = "com.zalralix.client.local.messages";

	/** A message text with {0}, {1}, ... for its values. */
	public static final class PlaceholderString {
		private final String name;
		private final String pattern;

		PlaceholderString(final String name, final String pattern) {
			this.name = name;
			this.pattern = pattern;
		}

		public String apply(final Object... args) {
			if (this.pattern == null) {
				// A missing text renders as, for example, "[SaveFailed]" rather than failing.
				return "[" + this.name + "]";
			}
			// Without arguments the pattern skips MessageFormat, so only doubled quotes are
			// undone: "It''s {0}" gives "It's {0}". With arguments, MessageFormat fills {0} and
			// undoes the quoting itself.
			return args.length == 0 ? this.pattern.replace("''", "'") : MessageFormat.format(this.pattern, args);
		}
	}

	private final ResourceBundle bundle;
	private final Locale locale;

	MMessage(final Locale locale) {
		this.locale = locale;
		// The no-fallback control stops the lookup from falling to the default locale's file, but
		// the base messages.properties is still in the chain, so a language without its own file
		// gets the base texts.
		this.bundle = ResourceBundle.getBundle(BUNDLE, locale, MMessage.class.getClassLoader(), ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	public Locale getLocale() {
		return this.locale;
	}

	public MGenders getGenders() {
		// Without a "Genders" key the text is null, and MGenders then holds no genders.
		return new MGenders(text("Genders"));
	}

	public PlaceholderString getPlaceholderString(final String name) {
		check(name, false);
		return new PlaceholderString(name, text(name));
	}

	public PlaceholderString getPlaceholderString(final String name, final int index) {
		check(name, true);
		// Index 2 of "Items" looks up "Items.2" first and uses "Items" when that variant is
		// missing.
		final String variant = text(name + "." + index);
		return new PlaceholderString(name, variant != null ? variant : text(name));
	}

	private static void check(final String name, final boolean indexed) {
		final MMsgDef def = MText.getMsgDef(name);
		// A known name asked for with the wrong indexed flag fails the same way as an unknown
		// name.
		if (def == null || def.indexed != indexed) {
			throw new IllegalArgumentException("Unknown message " + name);
		}
	}

	private String text(final String key) {
		try {
			return this.bundle.getString(key);
		} catch (final MissingResourceException e) {
			// A missing key gives null instead of throwing, so callers can choose a fallback.
			return null;
		}
	}
}
