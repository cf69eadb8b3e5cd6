/*
 * Checks the browser widget content that embeds a maps page: whether it is available and what
 * script tag it writes, both taken from the two leading key arguments, and the scripts built from
 * the location arguments that follow. Each test builds a positional argument list through the
 * helper and reads the generated HTML or JavaScript as text, so the assertions pin exact
 * substrings.
 */
package com.zalralix.client.browser.googlemaps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.configuration.coupling.McBrowserWidgetConfigurationBuilder;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetArguments;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfigurationBuilder;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.messages.McLocaleManager;

import org.junit.jupiter.api.Test;

class McGoogleMapsBrowserWidgetContentTest {

	private final McGoogleMapsBrowserWidgetContent content = new McGoogleMapsBrowserWidgetContent();

	/** Positional arguments: business-key flag, key, then country, post code, city, address of one location after the other. */
	private static MiBrowserWidgetArguments positional(final String... values) {
		// Every value goes in under an undefined key, so the content sees only order: the flag,
		// then the key, then groups of four values, each group one location.
		final MiBrowserWidgetConfigurationBuilder builder = new McBrowserWidgetConfigurationBuilder().source(McKey.key("googlemaps"));
		for (final String value : values) {
			builder.argument(McKey.undefined(), McStringDataValue.createUnlimited(value));
		}
		return builder.build().getArguments();
	}

	@Test
	void pageLoadsTheMapsScriptWithTheKeyKindTheFlagNamesAndTheClientLanguage() {
		// An empty key makes the widget unavailable even when a location follows it.
		assertFalse(this.content.isWidgetAvailable(positional("false", "", "Norway")));
		final MiBrowserWidgetArguments standard = positional("false", "K1");
		assertTrue(this.content.isWidgetAvailable(standard));
		assertTrue(this.content.getWidgetWebpageContent(standard).contains("src=\"https://maps.googleapis.com/maps/api/js?key=K1&sensor=false&language="
				+ McLocaleManager.getClientLocale().getLanguage() + "\""));
		// Passing the data value's own true literal as the flag switches the script parameter from
		// key= to client=, the business-key form.
		final String business = this.content.getWidgetWebpageContent(positional(McBooleanDataValue.TRUE.getAsString(), "C1"));
		assertTrue(business.contains("js?client=C1&"));
	}

	@Test
	void scriptGeocodesOneAddressRoutesTwoAndFallsBackToTheDefaultLocation() {
		final String one = this.content.createWidgetLoadScript(positional("false", "K", "Norway", "0150", "Oslo", "Main \"St\" 1"));
		assertTrue(one.contains("directionsDisplay.setMap(null);"));
		// The parts are joined in reverse order, address, city, post code, country, with commas,
		// and the quotes inside the address come back escaped inside the JavaScript string
		// literal.
		assertTrue(one.contains("geocoder.geocode( { 'address': \"Main \\\"St\\\" 1,Oslo,0150,Norway\"}"));
		assertTrue(one.contains("map.setZoom(14);"));
		final String cityOnly = this.content.createWidgetUpdateScript(positional("false", "K", "", "0150", "Oslo", ""));
		// An empty country still leaves its trailing comma, and without a street address the zoom
		// is 10 rather than 14.
		assertTrue(cityOnly.contains("'address': \"Oslo,0150,\"") && cityOnly.contains("map.setZoom(10);"));
		// Two locations make a directions request from the first to the second instead of a
		// geocode call.
		final String route = this.content.createWidgetUpdateScript(positional("false", "K", "NO", "", "Oslo", "A 1", "SE", "", "Lund", "B 2"));
		assertTrue(route.contains("origin: \"A 1,Oslo,NO\",\r\ndestination: \"B 2,Lund,SE\""));
		assertFalse(route.contains("geocoder.geocode"));
		// With no location after the key, the script centres on latitude and longitude zero at
		// zoom 2.
		final String none = this.content.createWidgetUpdateScript(positional("false", "K"));
		assertTrue(none.contains("new google.maps.LatLng(0, 0);") && none.contains("map.setZoom(2);"));
	}
}
