package com.zalralix.api.credentials;

import java.io.Serializable;

/**
 * What a user logs in with. Complete credentials can be sent to the server without asking the user.
 */
public interface MiUserCredentials extends Serializable {

	String getLoginName();

	boolean isComplete();
}
