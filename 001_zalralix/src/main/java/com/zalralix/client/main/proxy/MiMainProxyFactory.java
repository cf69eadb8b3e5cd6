package com.zalralix.client.main.proxy;

import com.zalralix.client.client.proxy.MiClientProxyFactory;
import com.zalralix.client.field.proxy.MiFieldProxyFactory;
import com.zalralix.client.pane.proxy.MiPaneProxyFactory;
import com.zalralix.client.window.proxy.MiWindowProxyFactory;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxyFactory;

/**
 * This interface contains the factory facets of all proxies. These factories are accessed by going through this
 * interface
 */
public interface MiMainProxyFactory {

	/**
	 * A decorator replaces this whole object, so it must return all five facets and delegate the
	 * ones it leaves alone.
	 */
	MiFieldProxyFactory getFieldProxyFactory();

	MiPaneProxyFactory getPaneProxyFactory();

	MiWorkspaceProxyFactory getWorkspaceProxyFactory();

	MiWindowProxyFactory getWindowProxyFactory();

	MiClientProxyFactory getClientProxyFactory();
}
