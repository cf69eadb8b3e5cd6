package com.zalralix.api.security;

import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A login page that, once the user has logged in, sends the browser to a redirect address with a code and this dialog's
 * state: the server's own address for the embedded browser, the client's web server on 127.0.0.1 for the external one.
 */
public final class McWebDialogDefinition implements MiWebDialogDefinition {

	private static final long serialVersionUID = 1L;
	private static final URI LOCAL_REDIRECT = URI.create("http://127.0.0.1/");

	private final URI location;
	private final URI redirect;
	private final String state;
	private URI baseUri;

	public McWebDialogDefinition(final URI location, final URI redirect, final String state) {
		this.location = location;
		this.redirect = redirect;
		this.state = state;
	}

	@Override
	public void setBaseUri(final URI baseUri) {
		this.baseUri = baseUri;
	}

	@Override
	public URL getInitialLocation(final boolean forceInteraction, final MiOpt<Integer> localPort) {
		final String redirectUri = localPort.isDefined() ? "http://127.0.0.1:" + localPort.get() + "/" : resolve(this.redirect).toString();
		final String page = resolve(this.location).toString();
		try {
			return new URL(page + (page.contains("?") ? "&" : "?") + "state=" + encode(this.state) + "&redirect_uri=" + encode(redirectUri)
					+ (forceInteraction ? "&prompt=login" : ""));
		} catch(final MalformedURLException e) {
			throw McError.create("Invalid login page: " + page, e);
		}
	}

	/** The redirect address (any port when ignorePort: the client's web server) with this dialog's state and a code. */
	@Override
	public boolean hasCompleted(final URL location, final boolean ignorePort) {
		final URI expected = ignorePort ? LOCAL_REDIRECT : resolve(this.redirect);
		return location.getProtocol().equals(expected.getScheme()) && location.getHost().equals(expected.getHost())
				&& (ignorePort || port(location.getPort(), location.getDefaultPort()) == port(expected.getPort(), location.getDefaultPort()))
				&& location.getPath().equals(expected.getPath()) && this.state.equals(parameter(location, "state")) && parameter(location, "code") != null;
	}

	/** A parameter of the URL's query, decoded; null when it has none. */
	public static String parameter(final URL url, final String name) {
		if(url.getQuery() != null) {
			for(final String pair : url.getQuery().split("&")) {
				final int eq = pair.indexOf('=');
				if(eq > 0 && pair.substring(0, eq).equals(name)) {
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	private URI resolve(final URI uri) {
		return this.baseUri == null ? uri : this.baseUri.resolve(uri);
	}

	private static int port(final int port, final int defaultPort) {
		return port < 0 ? defaultPort : port;
	}

	private static String encode(final String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
