package com.zalralix.client.field.proxy;

/**
 * Reached through MiMainProxyFactory.getFieldProxyFactory; proxies come back as their pane-side
 * facet.
 */
public interface MiFieldProxyFactory {

	/**
	 * This method creates field proxies ( i.e. occurencies)
	 */
	MiFieldProxy4Pane createFieldProxy();

}
