package com.zalralix.client.pane.proxy;

/**
 * Reached through MiMainProxyFactory.getPaneProxyFactory; proxies come back as their
 * workspace-side facet.
 */
public interface MiPaneProxyFactory {

	/**
	 * This method creates pane proxies ( i.e. occurencies)
	 * */
	public MiPaneProxy4Workspace createPaneProxy();
}
