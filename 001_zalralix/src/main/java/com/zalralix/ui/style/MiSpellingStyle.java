package com.zalralix.ui.style;

import com.zalralix.util.MiOpt;

import java.util.Locale;

/**
 * Whether a text field checks spelling, and in which language (none: the user's language).
 */
public interface MiSpellingStyle {

	boolean isSpellCheck();

	MiOpt<Locale> getLocale();
}
