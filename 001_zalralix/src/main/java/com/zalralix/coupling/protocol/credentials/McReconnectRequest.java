package com.zalralix.coupling.protocol.credentials;

import com.zalralix.api.MiClientRequest;
import com.zalralix.api.credentials.McChangePasswordCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Asks the server for new reconnect credentials: for other user information (e.g. another role) of the logged-in user, or
 * after changing the user's password. The answer is the new credentials.
 */
public final class McReconnectRequest implements MiClientRequest<MiUserCredentials> {

	private static final long serialVersionUID = 1L;

	private final MiOpt<McZalralixUserInformation> userInformation;
	private final MiOpt<McChangePasswordCredentials> changePassword;

	public McReconnectRequest(final McZalralixUserInformation userInformation) {
		this.userInformation = McOpt.opt(userInformation);
		this.changePassword = McOpt.none();
	}

	public McReconnectRequest(final MiUserCredentials credentials, final String oldPassword, final String newPassword) {
		this.userInformation = McOpt.none();
		this.changePassword = McOpt.opt(new McChangePasswordCredentials(credentials, oldPassword, newPassword));
	}

	public MiOpt<McZalralixUserInformation> getUserInformation() {
		return this.userInformation;
	}

	public MiOpt<McChangePasswordCredentials> getChangePassword() {
		return this.changePassword;
	}
}
