/*
 * Shows the web dialog inside an embedded SWT Browser that fills this composite. The constructor
 * sets the dialog definition's base URI from the server's external base URL and registers a
 * location listener. open() then loads the initial location without a local web server port. Each
 * location change is parsed as a URL and passed to the inherited testForCompletionURL check, both
 * while navigation starts and after it finishes; strings that are not valid URLs are skipped.
 */
package com.zalralix.client.main.login;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.security.MiWebDialogDefinition;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McEmbeddedWebDialogBrowser extends McAbstractWebDialogBrowser {

	private static final Logger logger = LoggerFactory.getLogger(McEmbeddedWebDialogBrowser.class);
	/**
	 * Wraps the checked URISyntaxException in McError, so an invalid external base URL makes the
	 * constructor fail.
	 */
	private static URI toUri(URL url) {
		try {
			return url.toURI();
		} catch (URISyntaxException e) {
			throw McError.create("Could not convert URL to URI: " + url, e);
		}
	}

	private final Browser browser;
	private final boolean forceInteractionHint;

	private final RedirectLocationListener redirectListener = new RedirectLocationListener();

	private final class RedirectLocationListener implements LocationListener {
		@Override
		public void changing(LocationEvent event) {
			logger.debug("WebDialog - Changing location: {}", event.location);
			testForCompletionURL(event);
		}

		@Override
		public void changed(LocationEvent event) {
			logger.debug("WebDialog - Changed location: {}", event.location);
			testForCompletionURL(event);
		}
	}

	public McEmbeddedWebDialogBrowser(Composite composite, int style, MiWebDialogDefinition webDialogDefinition, McServerConnectionInfo serverInfo, boolean forceInteractionHint) {
		super(composite, style, webDialogDefinition, false);
		setLayout(new FillLayout());
		this.browser = new Browser(this, SWT.NONE);
		this.forceInteractionHint = forceInteractionHint;
		// Must be set before open(), so the initial location resolves against this server.
		webDialogDefinition.setBaseUri(toUri(serverInfo.getExternalBaseUrl()));
		browser.addLocationListener(redirectListener);
	}

	@Override
	public MiOpt<Integer> getWebServerPort() {
		// No local port is used, because redirects are observed through the browser's location
		// listener instead.
		return McOpt.none();
	}

	@Override
	public void open() {
		String urlString = webDialogDefinition.getInitialLocation(forceInteractionHint, McOpt.<Integer>none()).toExternalForm();
		logger.debug("WebDialog - Open: {}", urlString);
		this.browser.setUrl(urlString);
	}

	private void testForCompletionURL(LocationEvent event) {
		try {
			testForCompletionURL(new URL(event.location));
		} catch (MalformedURLException e) {
			// ignore the location if it is not a valid URL
		}
	}
}
