/*
 * Generates a web page and JavaScript snippets that show one location or a driving route on a
 * Google Map inside a browser widget. The inherited file-based widget machinery asks for the page
 * HTML, a load script and later update scripts. The load script creates the JavaScript globals
 * (map, geocoder, directions objects, marker, currentAddress, currentCalculated) that every later
 * script relies on, so it must run first. Each update first reads the last geocoded result back
 * out of the browser into calculatedLocations, so a repeated address can be centred from the cache
 * without geocoding again.
 */
package com.zalralix.client.browser.googlemaps;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetArguments;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.ui.McAbstractFileBasedBrowserWidgetContent;

public class McGoogleMapsBrowserWidgetContent extends McAbstractFileBasedBrowserWidgetContent {

	/**
	 * Page-name key handed to the superclass through getWebpageNamePart.
	 */
	private static final MiKey GOOGLEMAPS_PAGE_NAME_PART = McKey.key("googlemapswidget"); //$NON-NLS-1$

	/**
	 * Positional argument slots: 0 holds the key-type flag and 1 the key. Slots 2 to 5 hold
	 * country, post code, city and address of the first location, and slots 6 to 9 hold the same
	 * parts of the second.
	 */
	private static final int ADDRESS_INDEX1 = 5;
	private static final int CITY_INDEX1 = 4;
	private static final int POST_CODE_INDEX1 = 3;
	private static final int COUNTRY_INDEX1 = 2;
	private static final int ADDRESS_INDEX2 = 9;
	private static final int CITY_INDEX2 = 8;
	private static final int POST_CODE_INDEX2 = 7;
	private static final int COUNTRY_INDEX2 = 6;
	private static final int KEY_INDEX = 1;
	private static final int IS_BUSINESS_KEY_TYPE_INDEX = 0;

	/**
	 * Named-argument keys, used together with the index constants above by the inherited argument
	 * lookups.
	 */
	private static final MiKey ADDRESS1 = McKey.key("address1"); //$NON-NLS-1$
	private static final MiKey POST_CODE1 = McKey.key("post_code1"); //$NON-NLS-1$
	private static final MiKey CITY1 = McKey.key("city1"); //$NON-NLS-1$
	private static final MiKey COUNTRY1 = McKey.key("country1"); //$NON-NLS-1$
	private static final MiKey ADDRESS2 = McKey.key("address2"); //$NON-NLS-1$
	private static final MiKey POST_CODE2 = McKey.key("post_code2"); //$NON-NLS-1$
	private static final MiKey CITY2 = McKey.key("city2"); //$NON-NLS-1$
	private static final MiKey COUNTRY2 = McKey.key("country2"); //$NON-NLS-1$
	private static final MiKey API_KEY = McKey.key("api_key"); //$NON-NLS-1$
	private static final MiKey CLIENT_ID = McKey.key("client_id"); //$NON-NLS-1$

	/**
	 * Zoom per most specific part found by getZoom; DEFAULT_ZOOM and DEFAULT_LOCATION are used
	 * when no first location is given.
	 */
	private static final int COUNTRY_ZOOM = 6;
	private static final int CITY_ZOOM = 10;
	private static final int POST_CODE_ZOOM = 12;
	private static final int ADDRESS_ZOOM = 14;
	private static final int DEFAULT_ZOOM = 2;
	private static final String DEFAULT_LOCATION = "0, 0"; //$NON-NLS-1$

	private static final String BASE_MAPS_SOURCE = "https://maps.googleapis.com/maps/api/js?"; //$NON-NLS-1$

	private static final String BUSINESS_KEY_PARAMETER = "client"; //$NON-NLS-1$
	private static final String STANDARD_KEY_PARAMETER = "key"; //$NON-NLS-1$
	private static final String SENSOR_PARAMETER = "sensor"; //$NON-NLS-1$
	private static final String LANGUAGE_PARAMETER = "language"; //$NON-NLS-1$

	private static final String DEFAULT_URL = "https://www.google.com/enterprise/earthmaps/legal/us/maps_purchase_agreement.html"; //$NON-NLS-1$

	/**
	 * Cache from a comma-joined address, as built by getAddress1, to its geocoded "lat, lng" text;
	 * this class only adds entries, never removes them.
	 */
	private final MiMap<String, String> calculatedLocations = McTypeSafe.createHashMap();

	@Override
	protected boolean isWidgetAvailable(final MiBrowserWidgetArguments arguments) {
		// The widget is offered only when a key is present at the key position or under either the
		// api_key or client_id name.
		if (!isArgumentDefined(API_KEY, KEY_INDEX, arguments) && !isArgumentDefined(CLIENT_ID, KEY_INDEX, arguments)) {
			return false;
		}
		return true;
	}

	@Override
	protected MiKey getWebpageNamePart() {
		return GOOGLEMAPS_PAGE_NAME_PART;
	}

	@Override
	protected String getWidgetWebpageContent(final MiBrowserWidgetArguments arguments) {
		// The directions panel starts at width 0, so the map canvas fills the page until
		// createRoute widens the panel.
		final String googlemapsWebpageContent = new StringBuilder(
				"<!DOCTYPE html>\r\n") //$NON-NLS-1$
				.append("<html>\r\n") //$NON-NLS-1$
				.append("<head>\r\n") //$NON-NLS-1$
				.append("<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\" />\r\n") //$NON-NLS-1$
				.append("<style type=\"text/css\">\r\n") //$NON-NLS-1$
				.append("html { height: 100% }\r\n") //$NON-NLS-1$
				.append("body { height: 100%; margin: 0; padding: 0 }\r\n") //$NON-NLS-1$
				.append("#map-canvas { height: 100% }\r\n") //$NON-NLS-1$
				.append("#directions-panel {\r\n") //$NON-NLS-1$
				.append("height: 100%;\r\n") //$NON-NLS-1$
				.append("float: right;\r\n") //$NON-NLS-1$
				.append("width: 0px;\r\n") //$NON-NLS-1$
				.append("overflow: auto;\r\n") //$NON-NLS-1$
				.append("}\r\n") //$NON-NLS-1$
				.append("</style>\r\n") //$NON-NLS-1$
				.append("<script type=\"text/javascript\"\r\n") //$NON-NLS-1$
				.append("src=\"").append(getGooglemapsScriptSource(arguments)).append("\">\r\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("</script>\r\n") //$NON-NLS-1$
				.append("</head>\r\n") //$NON-NLS-1$
				.append("<body>\r\n") //$NON-NLS-1$
				.append("<div id=\"directions-panel\"></div>\r\n") //$NON-NLS-1$
				.append("<div id=\"map-canvas\"/>\r\n") //$NON-NLS-1$
				.append("</body>\r\n") //$NON-NLS-1$
				.append("</html>") //$NON-NLS-1$
				.toString();

		return googlemapsWebpageContent;
	}

	private String getGooglemapsScriptSource(final MiBrowserWidgetArguments arguments) {
		// Example: a standard key "ABC" and a German client locale give the base script address
		// followed by key=ABC&sensor=false&language=de.
		return new StringBuilder(BASE_MAPS_SOURCE)
				.append(getKeyParameter(arguments))
				.append("&").append(getSensorParameter()) //$NON-NLS-1$
				.append("&").append(getLanguageParameter()) //$NON-NLS-1$
				.toString();
	}

	private String getKeyParameter(final MiBrowserWidgetArguments arguments) {
		// A key at the positional slot wins over any named key; the slot is read as a string with
		// no null check.
		final String keyFromIndex = arguments.get(KEY_INDEX).getAsString();
		if (!keyFromIndex.isEmpty()) {
			return getKeyParameterFromIndex(arguments, keyFromIndex);
		}
		return getKeyParameterFromName(arguments);
	}

	private String getSensorParameter() {
		return SENSOR_PARAMETER + "=false"; //$NON-NLS-1$
	}

	private String getKeyParameterFromIndex(final MiBrowserWidgetArguments arguments, final String keyFromIndex) {
		final String keyType = arguments.get(IS_BUSINESS_KEY_TYPE_INDEX).getAsString();
		// The key is a business client id only when the flag slot's text equals the TRUE data
		// value's string form; any other text, including empty, selects the standard key
		// parameter.
		final boolean isBusinessKey = keyType.equals(McBooleanDataValue.TRUE.getAsString());
		return new StringBuilder(isBusinessKey ? BUSINESS_KEY_PARAMETER : STANDARD_KEY_PARAMETER)
				.append("=").append(keyFromIndex).toString(); //$NON-NLS-1$
	}

	private String getKeyParameterFromName(final MiBrowserWidgetArguments arguments) {
		final String clientId = arguments.get(CLIENT_ID).getAsString();
		final String apiKey = arguments.get(API_KEY).getAsString();
		// A non-empty client_id beats api_key; if both are empty the result is "key=" with no
		// value.
		if (!clientId.isEmpty()) {
			return new StringBuilder(BUSINESS_KEY_PARAMETER).append("=").append(clientId).toString(); //$NON-NLS-1$
		}
		return new StringBuilder(STANDARD_KEY_PARAMETER).append("=").append(apiKey).toString(); //$NON-NLS-1$
	}

	private String getLanguageParameter() {
		final String language = McLocaleManager.getClientLocale().getLanguage();
		return new StringBuilder(LANGUAGE_PARAMETER)
				.append("=").append(language).toString(); //$NON-NLS-1$
	}

	/**
	 * Country is appended first and each later part is prepended with a trailing comma. For
	 * example, address "Main St", city "Berlin", post code "10115" and country "DE" give "Main
	 * St,Berlin,10115,DE", with no spaces.
	 */
	private String getAddress1(final MiBrowserWidgetArguments arguments) {
		final StringBuilder location = new StringBuilder();

		appendLocationPartIfDefined(COUNTRY1, COUNTRY_INDEX1, arguments, location);
		prependLocationPartIfDefined(POST_CODE1, POST_CODE_INDEX1, arguments, location);
		prependLocationPartIfDefined(CITY1, CITY_INDEX1, arguments, location);
		prependLocationPartIfDefined(ADDRESS1, ADDRESS_INDEX1, arguments, location);

		return location.toString();
	}

	private String getAddress2(final MiBrowserWidgetArguments arguments) {
		final StringBuilder location = new StringBuilder();

		appendLocationPartIfDefined(COUNTRY2, COUNTRY_INDEX2, arguments, location);
		prependLocationPartIfDefined(POST_CODE2, POST_CODE_INDEX2, arguments, location);
		prependLocationPartIfDefined(CITY2, CITY_INDEX2, arguments, location);
		prependLocationPartIfDefined(ADDRESS2, ADDRESS_INDEX2, arguments, location);

		return location.toString();
	}

	private void prependLocationPartIfDefined(final MiKey locationPartName,
			final int locationPartIndex,
			final MiBrowserWidgetArguments arguments,
			final StringBuilder location) {
		// Inserting the comma before the part leaves the part followed by a comma ahead of
		// whatever was already built.
		final String part = getArgument(locationPartName, locationPartIndex, arguments);
		if (!part.isEmpty()) {
			location.insert(0, ',').insert(0, part);
		}
	}

	private void appendLocationPartIfDefined(final MiKey locationPartName,
			final int locationPartIndex,
			final MiBrowserWidgetArguments arguments,
			final StringBuilder location) {
		final String part = getArgument(locationPartName, locationPartIndex, arguments);
		if (!part.isEmpty()) {
			location.append(part);
		}
	}

	private int getZoom(final MiBrowserWidgetArguments arguments) {
		// The checks run in the order address, city, post code. A city therefore sets zoom 10 even
		// when a post code (12) is also present, and country zoom 6 is the fallback when none of
		// the three is defined.
		return isArgumentDefined(ADDRESS1, ADDRESS_INDEX1, arguments) ? ADDRESS_ZOOM
				: isArgumentDefined(CITY1, CITY_INDEX1, arguments) ? CITY_ZOOM
						: isArgumentDefined(POST_CODE1, POST_CODE_INDEX1, arguments) ? POST_CODE_ZOOM : COUNTRY_ZOOM;
	}

	@Override
	protected String createWidgetLoadScript(final MiBrowserWidgetArguments arguments) {
		// These globals persist in the page and are reused by every script from
		// createLocationChangeScript and by saveCurrentAddress. The initial zoom and centre repeat
		// DEFAULT_ZOOM and DEFAULT_LOCATION as literals.
		final String initializeScript = "var directionsDisplay = new google.maps.DirectionsRenderer();\r\n" //$NON-NLS-1$
				+ "var directionsService = new google.maps.DirectionsService();\r\n" //$NON-NLS-1$
				+ "var geocoder;\r\n" //$NON-NLS-1$
				+ "var map;\r\n" //$NON-NLS-1$
				+ "var currentAddress = \"\";\r\n" //$NON-NLS-1$
				+ "var currentCalculated;\r\n" //$NON-NLS-1$
				+ "var marker;\r\n" //$NON-NLS-1$
				+ "geocoder = new google.maps.Geocoder();\r\n" //$NON-NLS-1$
				+ "var init_loc = new google.maps.LatLng(0, 0);\r\n" //$NON-NLS-1$
				+ "var mapOptions = {\r\n" //$NON-NLS-1$
				+ "zoom: 2,\r\n" //$NON-NLS-1$
				+ "center: init_loc \r\n" //$NON-NLS-1$
				+ "};\r\n" //$NON-NLS-1$
				+ "map = new google.maps.Map(document.getElementById(\"map-canvas\"),mapOptions);\r\n"; //$NON-NLS-1$

		// The load script also shows the initial arguments at once, so no separate update is
		// needed for them.
		return new StringBuilder(initializeScript)
				.append(createLocationChangeScript(arguments))
				.toString();
	}

	@Override
	protected String createWidgetUpdateScript(final MiBrowserWidgetArguments arguments) {
		// Before the new location is drawn, the coordinates of the previous geocode are harvested
		// from the page. This happens only when a first address exists and is not cached yet;
		// otherwise the browser round trips are skipped.
		final String address = getAddress1(arguments);
		final boolean shouldSaveAddress = !address.isEmpty() && !calculatedLocations.containsKeyTS(address);
		if (shouldSaveAddress) {
			saveCurrentAddress();
		}
		return createLocationChangeScript(arguments);
	}

	@Override
	protected String getDefaultURL() {
		return DEFAULT_URL;
	}

	private String createLocationChangeScript(final MiBrowserWidgetArguments arguments) {
		// Only the two street-address parts decide this; cities or countries alone never produce a
		// route.
		final boolean areTwoAddressesDefined =
				isArgumentDefined(ADDRESS1, ADDRESS_INDEX1, arguments)
						&& isArgumentDefined(ADDRESS2, ADDRESS_INDEX2, arguments);
		if (areTwoAddressesDefined) {
			return createRoute(getAddress1(arguments), getAddress2(arguments));
		}

		final String address1 = getAddress1(arguments);
		final int zoom = getZoom(arguments);
		// Any route from an earlier update is cleared first. Then there are three cases: an empty
		// address resets to the default view, a cached address is centred directly, and anything
		// else is geocoded in the page.
		return new StringBuilder(removeRoute())
				.append(address1.isEmpty() ? createDefaultLocation()
						: ((calculatedLocations.containsKeyTS(address1))
								? createSavedLocation(address1, zoom)
								: createLocationWithGeocodingAttempt(address1, zoom)))
				.toString();
	}

	private String removeRoute() {
		// Hides the directions panel and gives the canvas full width again; the resize trigger
		// makes the map redraw at its new size.
		final String removeRoute = "directionsDisplay.setMap(null);\r\n"//$NON-NLS-1$
				+ "directionsDisplay.setPanel(null);\r\n" //$NON-NLS-1$
				+ "document.getElementById('directions-panel').style.width = \"0%\";\r\n" //$NON-NLS-1$
				+ "document.getElementById('directions-panel').style.height = \"0%\";\r\n" //$NON-NLS-1$
				+ "document.getElementById('map-canvas').style.width = \"100%\";\r\n" //$NON-NLS-1$
				+ "google.maps.event.trigger(map, 'resize');\r\n"; //$NON-NLS-1$
		return removeRoute;
	}

	private String createRoute(final String address1, final String address2) {
		// Layout changes only when the directions service answers OK; on any other status the page
		// is left unchanged. The single-location marker is removed so only the route is drawn.
		final String route = new StringBuilder("var request = {\r\n")//$NON-NLS-1$
				.append("origin: \"").append(escapeJavaScriptString(address1)).append("\",\r\n")//$NON-NLS-1$ //$NON-NLS-2$
				.append("destination: \"").append(escapeJavaScriptString(address2)).append("\",\r\n")//$NON-NLS-1$ //$NON-NLS-2$
				.append("travelMode: google.maps.TravelMode.DRIVING\r\n")//$NON-NLS-1$
				.append("};\r\n")//$NON-NLS-1$
				.append("directionsService.route(request, function(response, status) {\r\n")//$NON-NLS-1$
				.append("if (status == google.maps.DirectionsStatus.OK) {\r\n")//$NON-NLS-1$
				.append("document.getElementById('directions-panel').style.width = \"40%\";\r\n") //$NON-NLS-1$
				.append("document.getElementById('directions-panel').style.height = \"100%\";\r\n") //$NON-NLS-1$
				.append("document.getElementById('map-canvas').style.width = \"60%\";\r\n") //$NON-NLS-1$
				.append("if (marker != null) {\r\n")//$NON-NLS-1$
				.append("marker.setMap(null);\r\n")//$NON-NLS-1$
				.append("}\r\n")//$NON-NLS-1$
				.append("directionsDisplay.setDirections(response);\r\n")//$NON-NLS-1$
				.append("directionsDisplay.setPanel(document.getElementById('directions-panel'));\r\n")//$NON-NLS-1$
				.append("directionsDisplay.setMap(map);\r\n")//$NON-NLS-1$
				.append("google.maps.event.trigger(map, 'resize');\r\n")//$NON-NLS-1$
				.append("}\r\n")//$NON-NLS-1$
				.append("});\r\n")//$NON-NLS-1$
				.toString();

		return route;
	}

	private String createDefaultLocation() {
		// Used both for an empty first address and as the fallback inside a failed geocode.
		final String defaultLocation = "var def_loc = new google.maps.LatLng(" + DEFAULT_LOCATION + ");\r\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "map.setCenter(def_loc);\r\n" //$NON-NLS-1$
				+ "map.setZoom(" + DEFAULT_ZOOM + ");\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
		return defaultLocation;
	}

	private String createSavedLocation(final String address, final int zoom) {
		// The cached "lat, lng" text is pasted straight into the LatLng constructor call, matching
		// the "lat, lng" form that saveCurrentAddress stores.
		final String savedLocation = new StringBuilder("var pos = new google.maps.LatLng(")//$NON-NLS-1$
				.append(calculatedLocations.getTS(address)).append(");\r\n")//$NON-NLS-1$
				.append("map.setCenter(pos);\r\n")//$NON-NLS-1$
				.append("map.setZoom(").append(zoom).append(");") //$NON-NLS-1$ //$NON-NLS-2$
				.append(createMarker("pos")) //$NON-NLS-1$
				.toString();
		return savedLocation;
	}

	private String createLocationWithGeocodingAttempt(final String address, final int zoom) {
		final String escapedAddress = escapeJavaScriptString(address);
		// On success, currentAddress and currentCalculated are set for saveCurrentAddress to read
		// on the next update. Because the address is escaped into a JavaScript literal, the
		// runtime value equals the original Java string, so it matches the cache key later checked
		// by containsKeyTS. On failure, the default view is shown and an alert reports the status.
		final String locationWithGeocodingAttempt = new StringBuilder("geocoder.geocode( { 'address': \"").append(escapedAddress).append("\"}, function(results, status) {\r\n")//$NON-NLS-1$ //$NON-NLS-2$
				.append("if (status == google.maps.GeocoderStatus.OK) {\r\n")//$NON-NLS-1$
				.append("currentAddress = \"").append(escapedAddress).append("\";\r\n")//$NON-NLS-1$ //$NON-NLS-2$
				.append("currentCalculated = results[0].geometry.location;\r\n")//$NON-NLS-1$
				.append("map.setCenter(currentCalculated);\r\n")//$NON-NLS-1$
				.append("map.setZoom(").append(zoom).append(");\r\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append(createMarker("currentCalculated")) //$NON-NLS-1$
				.append("} else {\r\n")//$NON-NLS-1$
				.append(createDefaultLocation())
				.append("alert(\"Geocode was not successful for the following reason: \" + status);\r\n")//$NON-NLS-1$
				.append("}\r\n")//$NON-NLS-1$
				.append("});") //$NON-NLS-1$
				.toString();
		return locationWithGeocodingAttempt;
	}

	/**
	 * Escapes text so it can be placed inside a double-quoted JavaScript string literal.
	 */
	private static String escapeJavaScriptString(final String text) {
		// Backslashes must be doubled first; otherwise the backslashes added for quotes and line
		// breaks would be doubled too. Example: a"b becomes a\"b.
		return text.replace("\\", "\\\\") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("\"", "\\\"") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("\r", "\\r") //$NON-NLS-1$ //$NON-NLS-2$
				.replace("\n", "\\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String createMarker(final String positionVariable) {
		// positionVariable is the name of a JavaScript variable, not coordinates. Any earlier
		// marker is detached, so at most one marker stays on the map.
		final String marker = new StringBuilder("if (marker != null) {\r\n")//$NON-NLS-1$
				.append("marker.setMap(null);\r\n")//$NON-NLS-1$
				.append("}\r\n")//$NON-NLS-1$
				.append("marker = new google.maps.Marker({\r\n")//$NON-NLS-1$
				.append("map: map,\r\n")//$NON-NLS-1$
				.append("animation: google.maps.Animation.DROP,\r\n") //$NON-NLS-1$
				.append("draggable:false,\r\n")//$NON-NLS-1$
				.append("position: ").append(positionVariable).append("\r\n") //$NON-NLS-1$ //$NON-NLS-2$
				.append("});\r\n").toString();//$NON-NLS-1$
		return marker;
	}

	private void saveCurrentAddress() {
		try {
			// An empty or unset currentAddress means no geocode has succeeded yet, so nothing is
			// cached. The casts assume the inherited browser returns Boolean, String and Double
			// for these expressions.
			final Boolean isCurrentAddressUndefined = (Boolean) browser.evaluate("return (!currentAddress || 0 === currentAddress.length);"); //$NON-NLS-1$
			if (!isCurrentAddressUndefined) {
				final String currentAddress = (String) browser.evaluate("return currentAddress;"); //$NON-NLS-1$
				final double lat = (Double) browser.evaluate("return currentCalculated.lat();"); //$NON-NLS-1$
				final double lng = (Double) browser.evaluate("return currentCalculated.lng();"); //$NON-NLS-1$
				// Example: lat 52.5 and lng 13.4 give "52.5, 13.4".
				final String calculatedLocation = new StringBuilder().append(lat).append(", ").append(lng).toString(); //$NON-NLS-1$
				if ((currentAddress != null) && !currentAddress.isEmpty() && !calculatedLocation.isEmpty()) {
					calculatedLocations.put(currentAddress, calculatedLocation);
				}
			}
		}
		catch (final Exception e) {
			// The location is simply not cached if the browser cannot provide it
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// The label wraps the superclass description in brackets.
		sb.append("McGoogleMapsBrowserWidgetExtender: [").append(super.toString()).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}
}
