/*
 * Declares a visitor with one method per login callback kind, each receiving the callback and an
 * int index. Supporting a new callback kind means adding a method here, which every visitor
 * implementation must then provide.
 */
package com.zalralix.api.security;

import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;

/**
 * The kinds of login callbacks, see {@link McSecurityCallbacks#dispatch}.
 */
public interface MiSecurityCallbacks {

	/**
	 * Ten kinds are covered: six standard javax.security.auth.callback types and four of this
	 * package's own, each passed in its concrete type.
	 */
	interface MiVisitor {
		void choiceCallback(ChoiceCallback callback, int index);

		void confirmationCallback(ConfirmationCallback callback, int index);

		void languageCallback(McLanguageCallback callback, int index);

		void nameCallback(NameCallback callback, int index);

		void passwordCallback(PasswordCallback callback, int index);

		void textInputCallback(TextInputCallback callback, int index);

		void textOutputCallback(TextOutputCallback callback, int index);

		void hideableTextOutputCallback(McHideableTextOutputCallback callback, int index);

		void zalralixPrincipalCallback(McZalralixPrincipalCallback callback, int index);

		/**
		 * The wildcard lets one method accept web dialog callbacks of any type parameter.
		 */
		void webDialogCallback(McWebDialogCallback<?> callback, int index);
	}
}
