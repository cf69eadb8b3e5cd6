/*
 * Result of a new-login-token request: new user name, image bytes and token bytes.
 */
package com.zalralix.client.workspaceclient.messages;

public interface MiGetNewLoginTokenResult extends MIResult {

	String getNewUserName();
	byte[] getNewUserImage();
	byte[] getNewUserToken();

}
