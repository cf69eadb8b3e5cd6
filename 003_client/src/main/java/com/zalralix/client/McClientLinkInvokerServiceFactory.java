/*
 * Supplies the McClientLinkInvoker singleton to the Eclipse service locator for the
 * MiClientLinkInvoker interface and returns null for every other requested interface, so all
 * locators share one invoker.
 */
package com.zalralix.client;

import com.zalralix.api.links.MiClientLinkInvoker;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

public class McClientLinkInvokerServiceFactory extends AbstractServiceFactory {
	@Override
	public Object create(@SuppressWarnings("rawtypes") final Class serviceInterface, final IServiceLocator parentLocator, final IServiceLocator locator) {
		if (serviceInterface.equals(MiClientLinkInvoker.class)) {
			return McClientLinkInvoker.getInstance();
		} else {
			return null;
		}
	}
}
