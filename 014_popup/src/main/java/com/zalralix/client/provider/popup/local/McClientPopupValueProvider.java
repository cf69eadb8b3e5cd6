/*
 * Serves popup values on the client by reading them from the shared popup data value cache, and
 * supplies the client locale as the context locale. One private instance fills both roles. Two
 * static getters hand it out, and the popup service registers it through them with the provider
 * manager. Scope resolution goes to the inherited popupScope helper.
 */
package com.zalralix.client.provider.popup.local;

import com.zalralix.api.cache.McPopupDataValueCache;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.provider.McAbstractPopupValueProvider;
import com.zalralix.api.data.datavalue.provider.McPopupValueProviderLogUtils;
import com.zalralix.api.data.datavalue.provider.MiContextLocaleProvider;
import com.zalralix.api.data.datavalue.provider.MiPopupScope;
import com.zalralix.api.data.datavalue.provider.MiPopupValueProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.logger.McLogger;
import com.zalralix.util.logger.MiLogger;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Locale;

public class McClientPopupValueProvider extends McAbstractPopupValueProvider implements MiContextLocaleProvider {
	private static final MiLogger logger = McLogger.getLogger(McClientPopupValueProvider.class);

	/**
	 * Sole instance, created when the class loads. The private constructor stops other code from
	 * making more, so both registrations share this object.
	 */
	private static McClientPopupValueProvider INSTANCE = new McClientPopupValueProvider();

	private McClientPopupValueProvider() {}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(this.getClass().getSimpleName());
		return sb.toString();
	}

	@Override
	/* Returns the cached values of the given popup type*/
	public synchronized MiCollection<McPopupDataValue> getPopupTypeValues(final MiKey popupTypeName) {
		final MiList<McPopupDataValue> popupValues = McPopupDataValueCache.INSTANCE.fetch(popupTypeName);
		// The guard means the literal names are formatted into a log string only when trace output
		// is on.
		if (logger.isTraceEnabled()) {
			logger.trace("Lookup popup type: {}, values: {} from popup provider: '{}'", popupTypeName.asString(), McPopupValueProviderLogUtils.popupLiteralNamesAsLogString(popupValues), this);
		}
		return popupValues;
	}

	@Override
	public MiOpt<Locale> getContextLocale() {
		// Wraps whatever the locale manager reports for the client in an option.
		return McOpt.<java.util.Locale> opt(McLocaleManager.getClientLocale());
	}

	@Override
	public boolean isStaticPopupType(final MiKey popupTypeName) {
		// Reports no popup type as static, whatever name is passed.
		return false;
	}

	@Override
	public MiPopupScope getPopupScope(final MiOpt<Locale> requestedLocale) {
		return popupScope(requestedLocale);
	}

	public static MiPopupValueProvider getPopupValueProvider() {
		return INSTANCE;
	}

	public static MiContextLocaleProvider getContextLocaleProvider() {
		return INSTANCE;
	}

	@Override
	public MiSet<MiKey> getPopupTypeNames() {
		return McPopupDataValueCache.INSTANCE.getPopupTypeNames();
	}
}
