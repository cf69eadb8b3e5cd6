package com.zalralix.api.links;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for client link URIs ("zalralix://host:port/database?query").
 */
public final class McLinkUtils {

	public static final String SCHEME = "zalralix";

	private McLinkUtils() {
	}

	/** The link to a database on the default server. */
	public static URI toUri(final MiKey databaseShortname) {
		try {
			return new URI(SCHEME + ":///" + encode(databaseShortname.asString()));
		} catch(final URISyntaxException e) {
			throw McError.create("Invalid database shortname: " + databaseShortname, e);
		}
	}

	/** Quotes the characters a URI does not allow (e.g. blanks in a pasted link); null when that does not help either. */
	public static URI encodeBadUrl(final String url) {
		final int colon = url.indexOf(':');
		if(colon <= 0) {
			return null;
		}
		String rest = url.substring(colon + 1);
		String fragment = null;
		final int hash = rest.indexOf('#');
		if(hash >= 0) {
			fragment = rest.substring(hash + 1);
			rest = rest.substring(0, hash);
		}
		try {
			final String quoted = new URI(url.substring(0, colon), rest, fragment).toString();
			return new URI(quoted.replaceAll("%25([0-9A-Fa-f]{2})", "%$1"));
		} catch(final URISyntaxException e) {
			return null;
		}
	}

	/** The field name as it is written into a link. */
	public static MiKey convertToUriTargetFieldName(final MiKey fieldName) {
		return fieldName.isDefined() ? McKey.key(encode(fieldName.asString())) : fieldName;
	}

	static String encode(final String s) {
		try {
			return URLEncoder.encode(s, StandardCharsets.UTF_8.name()).replace("+", "%20");
		} catch(final UnsupportedEncodingException e) {
			throw McError.create(e);
		}
	}

	static String decode(final String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
		} catch(final UnsupportedEncodingException e) {
			throw McError.create(e);
		}
	}

	/** The decoded parameters of a raw query, in order; a repeated name keeps all its values. */
	static Map<String, List<String>> parseQuery(final String rawQuery) {
		final Map<String, List<String>> parameters = new LinkedHashMap<>();
		if(rawQuery == null || rawQuery.isEmpty()) {
			return parameters;
		}
		for(final String pair : rawQuery.split("&")) {
			if(pair.isEmpty()) {
				continue;
			}
			final int eq = pair.indexOf('=');
			final String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			final String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			parameters.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
		}
		return parameters;
	}

	static void appendParameter(final StringBuilder query, final String name, final String value) {
		query.append(query.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(value));
	}
}
