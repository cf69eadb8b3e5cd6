/*
 * Checks the popup provider that the service registers. After registration, lookups by popup type
 * are answered from the popup data value cache in the order the values were stored, and the
 * context locale is the client locale. The pane proxy and the popup GUI values draw on the same
 * lists. The cache is a shared singleton, so stored entries stay for the rest of the JVM, and the
 * test uses type names of its own.
 */
package com.zalralix.client.provider.popup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.cache.McPopupDataValueCache;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.provider.McPopupProviderManager;
import com.zalralix.client.pane.proxy.local.McPaneProxy;
import com.zalralix.util.McKey;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.widgets.values.McPopupGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class McPopupServiceTest {

	private static List<String> literals(final Iterable<McPopupDataValue> values) {
		final List<String> names = new ArrayList<>();
		// Literal names are collected in iteration order, so the list comparisons also check
		// ordering.
		values.forEach(value -> names.add(value.getLiteralName().asString()));
		return names;
	}

	@Test
	void registeredProviderAnswersFromTheCacheAndGivesTheClientLocale() {
		// Registration comes first, because the provider manager answers through the registered
		// provider.
		McPopupService.registerPopupProvider();
		McPopupDataValueCache.INSTANCE.store(McPopupDataValue.create(McKey.key("TestColour"), McKey.key("RED"), 1));
		McPopupDataValueCache.INSTANCE.store(McPopupDataValue.create(McKey.key("TestColour"), McKey.key("GREEN"), 2));
		assertEquals(List.of("RED", "GREEN"), literals(McPopupProviderManager.getPopupTypeValues(McKey.key("TestColour"))));
		// A type with no stored entries yields an empty iterable rather than an error.
		assertFalse(McPopupProviderManager.getPopupTypeValues(McKey.key("TestUnknown")).iterator().hasNext());
		// A value stored after a lookup shows up in the next lookup, so results reflect the cache
		// at the time of the call.
		McPopupDataValueCache.INSTANCE.store(McPopupDataValue.create(McKey.key("TestColour"), McKey.key("BLUE"), 3));
		assertEquals(List.of("RED", "GREEN", "BLUE"), literals(McPopupProviderManager.getPopupTypeValues(McKey.key("TestColour"))));
		assertEquals(McLocaleManager.getClientLocale(), McPopupProviderManager.getContextLocale().get());
		// a popup field's picker gets its list from the pane proxy, through the provider
		final McPaneProxy proxy = new McPaneProxy(null);
		// The response is defined only when the popup value's type has entries in the cache.
		assertTrue(proxy.createPopupListDataResponseValue(McTypeSafe.createHashMap(), McPopupDataValue.create(McKey.key("TestColour"), McKey.key("GREEN"), 2), null).isDefined());
		assertFalse(proxy.createPopupListDataResponseValue(McTypeSafe.createHashMap(), McPopupDataValue.create(McKey.key("TestUnknown"), McKey.key("X"), 1), null).isDefined());
		// a typed literal of the type becomes that entry; other text is invalid
		final MiGuiValue<MiPopupValue> empty = McPopupGuiValue.createEmptyValue(McKey.key("TestColour"));
		// Parsing matches the stored literal without regard to case: "blue" finds BLUE and yields
		// its value 3.
		assertEquals(3, empty.parse("blue").getValidValue().getValue());
		assertFalse(empty.parse("purple").isValid());
	}
}
