/*
 * Sends one GET to a fixed URI and hands the outcome to a caller-supplied handler, whose return
 * value becomes the result of execute. A 200 answer is read in full and decoded with the charset
 * named in Content-Type, or UTF-8 otherwise, then passed on with every Set-Cookie value. Any other
 * status goes to onError without the body being read. The connection is closed in every case,
 * including when the handler throws.
 */
package com.zalralix.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A plain HTTP(S) GET: the handler gets the body and the Set-Cookie headers of a 200 answer, or the status of any other.
 */
public final class McSimpleHTTPClient {

	/**
	 * Applies to both connecting and reading, so each of the two steps may take up to 30 seconds.
	 */
	private static final int TIMEOUT_MILLIS = 30000;

	public interface ResponseHandler<T> {
		T onOK(String entity, List<String> setCookies) throws IOException;

		T onError(int statusCode) throws IOException;
	}

	private final URI uri;

	public McSimpleHTTPClient(final URI uri) {
		this.uri = uri;
	}

	public <T> T execute(final ResponseHandler<T> handler) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection)this.uri.toURL().openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setInstanceFollowRedirects(true);
			// Sends the request; an IOException propagates when no answer arrives.
			final int status = connection.getResponseCode();
			if(status != HttpURLConnection.HTTP_OK) {
				return handler.onError(status);
			}
			final String body;
			try(InputStream in = connection.getInputStream()) {
				body = new String(in.readAllBytes(), charset(connection.getContentType()));
			}
			return handler.onOK(body, setCookies(connection));
		} finally {
			connection.disconnect();
		}
	}

	private static List<String> setCookies(final HttpURLConnection connection) {
		final List<String> cookies = new ArrayList<>();
		for(final Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			// HttpURLConnection files the status line under a null key, which this skips. Header
			// names are compared ignoring case because servers vary in how they spell them.
			if(header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")) {
				cookies.addAll(header.getValue());
			}
		}
		return cookies;
	}

	private static Charset charset(final String contentType) {
		if(contentType != null) {
			// Example: "text/html; charset=\"ISO-8859-1\"" splits into two parts, and the second
			// yields ISO-8859-1 once the quotes are stripped.
			for(final String part : contentType.split(";")) {
				final String p = part.trim();
				if(p.regionMatches(true, 0, "charset=", 0, 8)) {
					try {
						return Charset.forName(p.substring(8).replace("\"", "").trim());
					} catch(final IllegalArgumentException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	@Override
	public String toString() {
		return "McSimpleHTTPClient [" + this.uri + "]";
	}
}
