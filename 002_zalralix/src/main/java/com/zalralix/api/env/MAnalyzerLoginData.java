package com.zalralix.api.env;

/** The login of the Java analyzer, made with the token the workspace client handed over. */
public final class MAnalyzerLoginData extends MLoginData {
	MAnalyzerLoginData(final String userName, final String clientId, final String clientTicket, final int pingInterval) {
		super(userName, clientId, clientTicket, pingInterval, VU_NoError);
		this.loggedIn = true;
	}
}
