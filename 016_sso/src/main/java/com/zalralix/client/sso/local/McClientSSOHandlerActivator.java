/*
 * Bundle activator that, on start, loads a Kerberos handler class by name from its own bundle and
 * keeps the instance in a static field, falling back to the base handler; stop clears the field.
 */
package com.zalralix.client.sso.local;

import com.zalralix.api.security.McKerberosAuthentication;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class McClientSSOHandlerActivator extends AbstractUIPlugin {

	private static McKerberosAuthentication kerberosHandlingInstance;

	@Override
	public void start(final BundleContext context) throws Exception {
		kerberosHandlingInstance= loadHandlingInstance(context);
	}

	private McKerberosAuthentication loadHandlingInstance(final BundleContext context) {
		try {
			final Class<?> clientHandler= context.getBundle().loadClass("com.zalralix.client.ssohandler.McClientKerberosAuthentication");
			return (McKerberosAuthentication)clientHandler.newInstance();
		} catch (final Exception e) {
			return new McKerberosAuthentication();
		}
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// After this, handlerForClient returns null.
		kerberosHandlingInstance= null;
	}

	public static McKerberosAuthentication handlerForClient() {
		return kerberosHandlingInstance;
	}
}
