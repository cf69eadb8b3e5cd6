/*
 * Answers a JAAS login's callbacks from the name and password given at construction. Each name
 * callback gets the user name and each password callback gets a new char array of the password.
 * Text messages are printed to standard out only in debug mode.
 */
package com.zalralix.gss;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/** Answers the JAAS login's questions with a given user name and password. */
public class LoginCallBackHandler implements CallbackHandler {
	private final String username;
	private final String password;
	private final boolean debug;

	public LoginCallBackHandler(final String username, final String password, final boolean debug) {
		this.username = username;
		this.password = password;
		this.debug = debug;
	}

	@Override
	public void handle(final Callback[] callbacks) throws UnsupportedCallbackException {
		for (final Callback c : callbacks) {
			if (c instanceof NameCallback) {
				((NameCallback) c).setName(this.username);
			} else if (c instanceof PasswordCallback) {
				((PasswordCallback) c).setPassword(this.password.toCharArray());
			} else if (c instanceof TextOutputCallback) {
				if (this.debug) {
					System.out.println(((TextOutputCallback) c).getMessage());
				}
			} else {
				// Any other kind of callback aborts the whole handle call, but callbacks earlier
				// in the array have already been answered.
				throw new UnsupportedCallbackException(c);
			}
		}
	}
}
