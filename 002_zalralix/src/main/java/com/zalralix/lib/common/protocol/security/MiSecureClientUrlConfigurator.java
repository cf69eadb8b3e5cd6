/*
 * Contract for objects that prepare a URLConnection before use and may fail with
 * GeneralSecurityException.
 */
package com.zalralix.lib.common.protocol.security;

import java.net.URLConnection;
import java.security.GeneralSecurityException;

public interface MiSecureClientUrlConfigurator {

	public void configureURLConnection(URLConnection connection) throws GeneralSecurityException;

}
