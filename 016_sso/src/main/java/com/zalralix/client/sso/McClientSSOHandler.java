/*
 * Static entry point that hands callers the Kerberos handler held by the bundle activator.
 */
package com.zalralix.client.sso;

import com.zalralix.api.security.McKerberosAuthentication;
import com.zalralix.client.sso.local.McClientSSOHandlerActivator;

public class McClientSSOHandler {

	private McClientSSOHandler() {
		// Just a static utility
	}

	public static McKerberosAuthentication getHandler() {
		// Yields null before the bundle starts or after it stops.
		return McClientSSOHandlerActivator.handlerForClient();
	}
}
