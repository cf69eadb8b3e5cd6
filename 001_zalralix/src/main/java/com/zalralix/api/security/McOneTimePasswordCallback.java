package com.zalralix.api.security;

import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import javax.security.auth.callback.PasswordCallback;

/**
 * Asks for a one-time password. When the server names an account reset method, the user may ask for a reset instead; the
 * reset credentials then go back in place of the password.
 */
public final class McOneTimePasswordCallback extends PasswordCallback {

	private static final long serialVersionUID = 1L;

	private final McZalralixUserInformation userInformation;
	private final MiOpt<String> accountResetMethod;
	private boolean interactive;
	private MiOpt<MiUserCredentials> passwordResetCredentials = McOpt.none();

	public McOneTimePasswordCallback(final String prompt, final McZalralixUserInformation userInformation, final MiOpt<String> accountResetMethod) {
		super(prompt, false);
		this.userInformation = userInformation;
		this.accountResetMethod = accountResetMethod;
	}

	public McZalralixUserInformation getUserInformation() {
		return this.userInformation;
	}

	public MiOpt<String> getAccountResetMethod() {
		return this.accountResetMethod;
	}

	public boolean isInteractive() {
		return this.interactive;
	}

	public void setInteractive(final boolean interactive) {
		this.interactive = interactive;
	}

	public void setPasswordResetCredentials(final MiUserCredentials credentials) {
		this.passwordResetCredentials = McOpt.opt(credentials);
	}

	public MiOpt<MiUserCredentials> getPasswordResetCredentials() {
		return this.passwordResetCredentials;
	}
}
