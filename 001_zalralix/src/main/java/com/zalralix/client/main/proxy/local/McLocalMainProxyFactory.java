/*
 * Wires the client's local proxy chain. The client factory opens windows through the window
 * factory, each window gets the workspace factory, each workspace gets the pane factory, and each
 * pane gets the model view of a new field proxy. All five factories are created once per instance,
 * and the getters return those same objects, so every caller shares one chain.
 */
package com.zalralix.client.main.proxy.local;

import com.zalralix.client.client.proxy.MiClientProxyFactory;
import com.zalralix.client.client.proxy.local.McClientProxyFactory;
import com.zalralix.client.field.proxy.MiFieldProxyFactory;
import com.zalralix.client.field.proxy.local.McFieldProxy;
import com.zalralix.client.main.proxy.MiMainProxyFactory;
import com.zalralix.client.pane.proxy.MiPaneProxyFactory;
import com.zalralix.client.pane.proxy.local.McPaneProxy;
import com.zalralix.client.window.proxy.MiWindowProxyFactory;
import com.zalralix.client.window.proxy.local.McWindowProxy;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxyFactory;
import com.zalralix.client.workspace.proxy.local.McWorkspaceProxy;

/**
 * The proxies of the client's own coupling (contributed to com.zalralix.client.extension.proxy).
 */
public final class McLocalMainProxyFactory implements MiMainProxyFactory {

	private final MiFieldProxyFactory fieldProxyFactory = McFieldProxy::new;
	/**
	 * Each pane made here asks the field factory for a new field proxy, so no two panes share one.
	 */
	private final MiPaneProxyFactory paneProxyFactory = () -> new McPaneProxy(this.fieldProxyFactory.createFieldProxy().getFieldProxy4Model());
	private final MiWorkspaceProxyFactory workspaceProxyFactory = () -> new McWorkspaceProxy(this.paneProxyFactory);
	private final MiWindowProxyFactory windowProxyFactory = () -> new McWindowProxy(this.workspaceProxyFactory);
	/**
	 * Unlike the lambdas above, this constructor call reads windowProxyFactory at once, so it must
	 * stay below that field. Java runs field initializers in textual order, and a field declared
	 * later would still be null here.
	 */
	private final MiClientProxyFactory clientProxyFactory = new McClientProxyFactory(this.windowProxyFactory);

	@Override
	public MiFieldProxyFactory getFieldProxyFactory() {
		return this.fieldProxyFactory;
	}

	@Override
	public MiPaneProxyFactory getPaneProxyFactory() {
		return this.paneProxyFactory;
	}

	@Override
	public MiWorkspaceProxyFactory getWorkspaceProxyFactory() {
		return this.workspaceProxyFactory;
	}

	@Override
	public MiWindowProxyFactory getWindowProxyFactory() {
		return this.windowProxyFactory;
	}

	@Override
	public MiClientProxyFactory getClientProxyFactory() {
		return this.clientProxyFactory;
	}
}
