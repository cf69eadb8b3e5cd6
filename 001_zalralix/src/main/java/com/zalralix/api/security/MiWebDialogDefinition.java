package com.zalralix.api.security;

import com.zalralix.util.MiOpt;

import java.io.Serializable;
import java.net.URI;
import java.net.URL;

/**
 * A login step done in a web page (identity provider): where the browser starts and which URL ends it.
 */
public interface MiWebDialogDefinition extends Serializable {

	/** The server's external base URI, against which relative locations resolve. */
	void setBaseUri(URI baseUri);

	/**
	 * The first page. forceInteraction asks the provider to prompt even with a session; a local port makes the provider
	 * redirect to the client's own web server (external browser).
	 */
	URL getInitialLocation(boolean forceInteraction, MiOpt<Integer> localPort);

	/** True when the browser has reached the end of the dialog. */
	boolean hasCompleted(URL location, boolean ignorePort);
}
