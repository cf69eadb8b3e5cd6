package com.zalralix.api.credentials;

import com.zalralix.api.security.McZalralixUserInformation;

/**
 * Credentials the server hands out after a login, to log in again (restart, change role) without a password.
 */
public interface MiReconnectCredentials extends MiUserCredentials {

	McZalralixUserInformation getUserInformation();
}
