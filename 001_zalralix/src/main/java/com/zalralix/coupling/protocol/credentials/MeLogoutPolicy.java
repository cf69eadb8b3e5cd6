package com.zalralix.coupling.protocol.credentials;

/**
 * Which session ends when the credentials of a running client are replaced: the old one, or the new one (used only to
 * change a password).
 */
public enum MeLogoutPolicy {
	LOGOUT_OLD, LOGOUT_NEW
}
