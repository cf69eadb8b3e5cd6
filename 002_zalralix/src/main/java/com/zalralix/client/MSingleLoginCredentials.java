package com.zalralix.client;

import com.zalralix.api.appcall.MAppCall;
import com.zalralix.util.MLoginCredentials;

/** A single sign-on ticket and the method that made it; the server tells the user name. */
public class MSingleLoginCredentials extends MLoginCredentials implements MAppCall.SingleLoginCredentials {
	/** A ticket from outside the client (Kerberos on the user's behalf). */
	public static final int SSO_External = 1;

	private final String ticket;
	private final int method;

	public MSingleLoginCredentials(final String ticket, final int method) {
		this.ticket = ticket;
		this.method = method;
	}

	@Override
	public String getTicket() {
		return this.ticket;
	}

	@Override
	public int getMethod() {
		return this.method;
	}

	/** Not known until the server has read the ticket. */
	@Override
	public String getUserName() {
		return null;
	}
}
