package com.zalralix.api.security;

import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;

import java.util.Locale;

/**
 * Asks for the principal of the login: database, language and, for a user, credentials.
 */
public class McZalralixPrincipalCallback extends McAbstractLocaleCallback {

	private static final long serialVersionUID = 1L;

	private final MiText message;
	private MiOpt<McZalralixPrincipal> principal;

	public McZalralixPrincipalCallback(final MiText message, final MiList<Locale> supportedLocales, final MiOpt<McZalralixPrincipal> principal) {
		super(supportedLocales);
		this.message = message;
		this.principal = principal;
	}

	/** A callback with the message and languages of the given one, and no principal. */
	protected McZalralixPrincipalCallback(final McZalralixPrincipalCallback callback) {
		this(callback.getMessage(), callback.getSupportedLocales(), McOpt.none());
	}

	public MiText getMessage() {
		return this.message;
	}

	public MiOpt<McZalralixPrincipal> getPrincipal() {
		return this.principal;
	}

	/** null clears the principal. */
	public void setPrincipal(final McZalralixPrincipal principal) {
		this.principal = McOpt.opt(principal);
	}

	@Override
	public MiOpt<Locale> getLocale() {
		return this.principal.isDefined() ? McOpt.opt(this.principal.get().getLocale()) : McOpt.none();
	}

	/** A system principal, or a user principal with complete credentials. */
	public boolean isComplete() {
		if(this.principal.isNone()) {
			return false;
		}
		if(this.principal.get() instanceof McZalralixUserPrincipal) {
			final MiOpt<MiUserCredentials> credentials = ((McZalralixUserPrincipal)this.principal.get()).getCredentials();
			return credentials.isDefined() && credentials.get().isComplete();
		}
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + this.principal + "]";
	}
}
