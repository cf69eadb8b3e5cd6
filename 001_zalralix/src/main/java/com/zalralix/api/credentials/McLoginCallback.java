package com.zalralix.api.credentials;

import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import javax.security.auth.callback.Callback;

/**
 * The server's login questions (JAAS callbacks); the client answers by filling them in and sending them back. An optional
 * timeout (seconds) closes the login dialog.
 */
public final class McLoginCallback extends McCallbackMethod<Callback[]> {

	private static final long serialVersionUID = 1L;

	private final Callback[] callbacks;
	private final MiOpt<Integer> timeout;

	public McLoginCallback(final Callback[] callbacks, final MiOpt<Integer> timeout) {
		this.callbacks = callbacks;
		this.timeout = timeout;
	}

	public Callback[] getCallbacks() {
		return this.callbacks;
	}

	public MiOpt<Integer> getTimeout() {
		return this.timeout;
	}

	/** Login callbacks are answered by the login callback handler, not by a visitor. */
	@Override
	public void accept(final MiVisitor visitor) {
		throw McError.createNotSupported("login callbacks are answered by the login handler");
	}
}
