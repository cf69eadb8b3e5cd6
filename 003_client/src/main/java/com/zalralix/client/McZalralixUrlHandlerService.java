/*
 * register builds the handler-protocol property for the zalralix scheme and registers this object
 * as a URLStreamHandlerService in the context of the bundle that loaded the class.
 */
package com.zalralix.client;

import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.service.url.AbstractURLStreamHandlerService;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;

/**
 * Registers the "zalralix" URL scheme with the OSGi URL handler service so java.net.URL accepts
 * such URLs. Opening a connection always throws.
 */
class McZalralixUrlHandlerService extends AbstractURLStreamHandlerService {

	@Override
	public URLConnection openConnection(final URL u) throws IOException {
		throw McError.createNotSupported();
	}

	/**
	 * Each call registers one more service; the returned registration is discarded, so the service
	 * stays until the bundle stops.
	 */
	void register() {
		final Hashtable<String, String[]> properties = new Hashtable<String, String[]>(1);
		properties.put(URLConstants.URL_HANDLER_PROTOCOL, new String[] { "zalralix" });
		final String serviceClass = URLStreamHandlerService.class.getName();
		final BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
		bundleContext.registerService(serviceClass, this, properties);
	}
}
