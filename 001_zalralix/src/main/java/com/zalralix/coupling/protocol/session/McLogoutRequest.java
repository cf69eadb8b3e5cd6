/*
 * Has no fields: the type of the object is the whole message.
 */
package com.zalralix.coupling.protocol.session;

import java.io.Serializable;

/**
 * Ends the session's login.
 */
public final class McLogoutRequest implements Serializable {

	private static final long serialVersionUID = 1L;
}
