package com.zalralix.api.callbacks;

import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.credentials.MiChangePasswordCredentials;
import com.zalralix.api.security.McZalralixChangePasswordCallback;
import com.zalralix.api.security.McZalralixPrincipalCallback;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.rmi.RemoteException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;

/**
 * Answers the login callbacks of a password change with the given change-password credentials, without asking the user,
 * and records whether the server asked for the new password. Other callbacks go to the login callback handler when
 * delegateOthers is set, else they stay unanswered.
 */
public final class McChangePasswordCallbackHandler implements MiCallbackHandler {

	private final MiChangePasswordCredentials credentials;
	private final MiCallbackHandler loginCallbackHandler;
	private final MiKey databaseShortname;
	private final boolean delegateOthers;
	private volatile boolean passwordChanged;

	public McChangePasswordCallbackHandler(final MiChangePasswordCredentials credentials, final MiCallbackHandler loginCallbackHandler,
			final MiKey databaseShortname, final boolean delegateOthers) {
		this.credentials = credentials;
		this.loginCallbackHandler = loginCallbackHandler;
		this.databaseShortname = databaseShortname;
		this.delegateOthers = delegateOthers;
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		if(!(callback instanceof McLoginCallback)) {
			return this.delegateOthers ? this.loginCallbackHandler.handleCallback(callback) : McOpt.none();
		}
		final Callback[] callbacks = ((McLoginCallback)callback).getCallbacks();
		for(final Callback cb : callbacks) {
			if(cb instanceof McZalralixChangePasswordCallback) {
				((McZalralixChangePasswordCallback)cb).setPrincipal(new McZalralixUserPrincipal(this.credentials, this.databaseShortname));
				this.passwordChanged = true;
			} else if(cb instanceof McZalralixPrincipalCallback) {
				((McZalralixPrincipalCallback)cb).setPrincipal(new McZalralixUserPrincipal(this.credentials, this.databaseShortname));
			} else if(cb instanceof NameCallback) {
				((NameCallback)cb).setName(this.credentials.getUserName());
			}
		}
		final McReturnValue<T> answer = new McReturnValue<>();
		answer.set(callbacks);
		return answer.get();
	}

	/** True when the server asked for the new password and got it. */
	public boolean passwordWasChanged() {
		return this.passwordChanged;
	}
}
