package com.zalralix.api.data.datavalue.provider;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * The registered popup value and context locale providers; the first registered that knows an
 * answer gives it.
 */
public final class McPopupProviderManager {

	private static final List<MiPopupValueProvider> POPUP_PROVIDERS = new CopyOnWriteArrayList<MiPopupValueProvider>();
	private static final List<MiContextLocaleProvider> LOCALE_PROVIDERS = new CopyOnWriteArrayList<MiContextLocaleProvider>();

	private McPopupProviderManager() {
	}

	public static void addPopupProvider(final MiPopupValueProvider provider) {
		POPUP_PROVIDERS.add(provider);
	}

	public static void addContextLocaleProvider(final MiContextLocaleProvider provider) {
		LOCALE_PROVIDERS.add(provider);
	}

	/**
	 * The literals of the type from the first provider that knows it; empty when none does.
	 */
	public static Iterable<McPopupDataValue> getPopupTypeValues(final MiKey popupTypeName) {
		for(final MiPopupValueProvider provider : POPUP_PROVIDERS) {
			if(provider.getPopupTypeNames().containsTS(popupTypeName)) {
				return provider.getPopupTypeValues(popupTypeName);
			}
		}
		return Collections.emptyList();
	}

	public static MiOpt<Locale> getContextLocale() {
		for(final MiContextLocaleProvider provider : LOCALE_PROVIDERS) {
			final MiOpt<Locale> locale = provider.getContextLocale();
			if(locale.isDefined()) {
				return locale;
			}
		}
		return McOpt.none();
	}
}
