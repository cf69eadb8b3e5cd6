package com.zalralix.api.security;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.tuples.MiPair;

import java.io.Serializable;
import java.net.URL;

import javax.security.auth.callback.Callback;

/**
 * Asks the client to run a web dialog, in the embedded or an external browser, and to send back the URL that completed it
 * (and the local port the external browser was answered on).
 */
public final class McWebDialogCallback<T extends MiWebDialogDefinition> implements Callback, Serializable {

	private static final long serialVersionUID = 1L;

	private final MiText message;
	private final T webDialogDefinition;
	private final boolean externalBrowser;
	private final MiOpt<MiPair<Integer, Integer>> externalBrowserPortRange;
	private final MiOpt<Integer> widthHint;
	private final MiOpt<Integer> heightHint;
	private final boolean autoClose;
	private MiOpt<URL> completionURL = McOpt.none();
	private MiOpt<Integer> localPort = McOpt.none();

	public McWebDialogCallback(final MiText message, final T webDialogDefinition, final boolean externalBrowser,
			final MiOpt<MiPair<Integer, Integer>> externalBrowserPortRange, final MiOpt<Integer> widthHint, final MiOpt<Integer> heightHint,
			final boolean autoClose) {
		this.message = message;
		this.webDialogDefinition = webDialogDefinition;
		this.externalBrowser = externalBrowser;
		this.externalBrowserPortRange = externalBrowserPortRange;
		this.widthHint = widthHint;
		this.heightHint = heightHint;
		this.autoClose = autoClose;
	}

	public MiText getMessage() {
		return this.message;
	}

	public T getWebDialogDefinition() {
		return this.webDialogDefinition;
	}

	public boolean getExternalBrowser() {
		return this.externalBrowser;
	}

	public MiOpt<MiPair<Integer, Integer>> getExternalBrowserPortRange() {
		return this.externalBrowserPortRange;
	}

	public MiOpt<Integer> getWidthHint() {
		return this.widthHint;
	}

	public MiOpt<Integer> getHeightHint() {
		return this.heightHint;
	}

	/** Close the login dialog as soon as the web dialog completes. */
	public boolean autoClose() {
		return this.autoClose;
	}

	public MiOpt<URL> getCompletionURL() {
		return this.completionURL;
	}

	public MiOpt<Integer> getLocalPort() {
		return this.localPort;
	}

	public void setCompletionURL(final MiOpt<URL> completionURL, final MiOpt<Integer> localPort) {
		this.completionURL = completionURL;
		this.localPort = localPort;
	}
}
