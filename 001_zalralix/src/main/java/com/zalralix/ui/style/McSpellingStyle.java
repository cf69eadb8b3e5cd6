/*
 * Models three spelling settings: off; on in the user's language, with no locale; and on in a
 * given locale. The first two are shared constants.
 */
package com.zalralix.ui.style;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.Locale;
import java.util.Objects;

public final class McSpellingStyle implements MiSpellingStyle {

	private static final McSpellingStyle NO_SPELL_CHECK = new McSpellingStyle(false, null);
	private static final McSpellingStyle AUTO_SPELL_CHECK = new McSpellingStyle(true, null);

	private final boolean spellCheck;
	private final Locale locale;

	private McSpellingStyle(final boolean spellCheck, final Locale locale) {
		// Every instance with the flag off has a null locale, since only NO_SPELL_CHECK is built
		// with false.
		this.spellCheck = spellCheck;
		this.locale = locale;
	}

	public static MiSpellingStyle noSpellCheck() {
		return NO_SPELL_CHECK;
	}

	/**
	 * Checks in the user's language.
	 */
	public static MiSpellingStyle autoSpellCheck() {
		return AUTO_SPELL_CHECK;
	}

	public static MiSpellingStyle spellCheck(final Locale locale) {
		// A null locale makes this style equal to autoSpellCheck(), since equality compares only
		// the flag and the locale.
		return new McSpellingStyle(true, locale);
	}

	@Override
	public boolean isSpellCheck() {
		return this.spellCheck;
	}

	@Override
	public MiOpt<Locale> getLocale() {
		return McOpt.opt(this.locale);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McSpellingStyle)) {
			return false;
		}
		final McSpellingStyle other = (McSpellingStyle) obj;
		return this.spellCheck == other.spellCheck && Objects.equals(this.locale, other.locale);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.spellCheck, this.locale);
	}

	@Override
	public String toString() {
		// Prints noSpellCheck, autoSpellCheck, or for example spellCheck(de_DE) for a German
		// locale.
		return !this.spellCheck ? "noSpellCheck" : this.locale == null ? "autoSpellCheck" : "spellCheck(" + this.locale + ")";
	}
}
