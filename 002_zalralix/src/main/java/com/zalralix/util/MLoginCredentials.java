package com.zalralix.util;

/** What a user logs in with; the subclasses say which login the server is asked for. */
public abstract class MLoginCredentials {
	public abstract String getUserName();
}
