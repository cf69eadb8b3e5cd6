package com.zalralix.api.env;

/** What is left of a login after the session ended: the user, no longer logged in. */
public final class MLoggedOffLoginData extends MLoginData {
	private MLoggedOffLoginData(final MLoginData before) {
		super(before.userName, before.clientId, before.clientTicket, before.pingInterval, before.returnCode);
	}

	public static MLoginData of(final MLoginData before) {
		return new MLoggedOffLoginData(before);
	}

	@Override
	public boolean isLoggedOff() {
		return true;
	}

	@Override
	public boolean isServerLogoutNeeded() {
		return false;
	}
}
