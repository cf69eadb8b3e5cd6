/*
 * Gives popup value providers a ready MiPopupScope. popupScope wraps the given locale, or null
 * when it is absent, in a private scope class whose equality and hash follow the locale alone, so
 * two scopes for the same locale match.
 */
package com.zalralix.api.data.datavalue.provider;

import java.util.Locale;

import com.zalralix.util.MiOpt;

public abstract class McAbstractPopupValueProvider implements MiPopupValueProvider {

	/**
	 * The scope of the given locale.
	 */
	protected MiPopupScope popupScope(final MiOpt<Locale> locale) {
		// An absent locale is stored as null, which equals and hashCode treat as one value through
		// Objects.
		return new McPopupScope(locale.getElse(null));
	}

	private static final class McPopupScope implements MiPopupScope {

		private static final long serialVersionUID = 1L;

		private final Locale locale;

		McPopupScope(final Locale locale) {
			this.locale = locale;
		}

		@Override
		public MiOpt<Locale> getLocale() {
			return com.zalralix.util.McOpt.opt(locale);
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof McPopupScope && java.util.Objects.equals(((McPopupScope)obj).locale, locale);
		}

		@Override
		public int hashCode() {
			return java.util.Objects.hashCode(locale);
		}

		@Override
		public String toString() {
			// The null locale prints as "any locale".
			return locale == null ? "any locale" : locale.toString();
		}
	}
}
