/*
 * Routes JAAS login callbacks to a visitor by their concrete type, passing each one's array index
 * so the visitor can tie its answers back to positions.
 */
package com.zalralix.api.security;

import com.zalralix.util.errorhandling.McError;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;

public final class McSecurityCallbacks {

	private McSecurityCallbacks() {
	}

	/**
	 * Hands each callback, in order, with its index to the visitor method of its kind. An unknown kind is an error.
	 */
	public static void dispatch(final Callback[] callbacks, final MiSecurityCallbacks.MiVisitor visitor) {
		// An empty array visits nothing.
		for(int i = 0; i < callbacks.length; i++) {
			final Callback callback = callbacks[i];
			// Subclasses must be tested before their superclasses: McHideableTextOutputCallback
			// extends TextOutputCallback, so swapping these branches would send hideable texts to
			// textOutputCallback.
			if(callback instanceof McHideableTextOutputCallback) {
				visitor.hideableTextOutputCallback((McHideableTextOutputCallback)callback, i);
			} else if(callback instanceof TextOutputCallback) {
				visitor.textOutputCallback((TextOutputCallback)callback, i);
			} else if(callback instanceof McZalralixPrincipalCallback) {
				// This branch also takes the change-password, Kerberos ticket and password-verify
				// callbacks, which extend McZalralixPrincipalCallback.
				visitor.zalralixPrincipalCallback((McZalralixPrincipalCallback)callback, i);
			} else if(callback instanceof McLanguageCallback) {
				visitor.languageCallback((McLanguageCallback)callback, i);
			} else if(callback instanceof McWebDialogCallback) {
				visitor.webDialogCallback((McWebDialogCallback<?>)callback, i);
			} else if(callback instanceof NameCallback) {
				visitor.nameCallback((NameCallback)callback, i);
			} else if(callback instanceof PasswordCallback) {
				// McOneTimePasswordCallback extends PasswordCallback and so arrives here.
				visitor.passwordCallback((PasswordCallback)callback, i);
			} else if(callback instanceof TextInputCallback) {
				visitor.textInputCallback((TextInputCallback)callback, i);
			} else if(callback instanceof ChoiceCallback) {
				visitor.choiceCallback((ChoiceCallback)callback, i);
			} else if(callback instanceof ConfirmationCallback) {
				visitor.confirmationCallback((ConfirmationCallback)callback, i);
			} else {
				// An unknown type stops the loop: earlier callbacks have already been visited,
				// later ones are not.
				throw McError.create("Unsupported login callback: " + callback);
			}
		}
	}
}
