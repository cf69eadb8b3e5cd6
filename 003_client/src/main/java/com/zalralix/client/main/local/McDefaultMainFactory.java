/*
 * Supplies the client's default factories for fields, panes, workspaces, windows and the client
 * itself, each as a proxy, model, state and GUI factory, plus the client formats and theme. Proxy
 * factories are fetched through McMainProxyFactory.getMainProxyFactory() on every call. Every
 * other factory, and the formats and theme, comes from its class's static getInstance accessor.
 * The class has no fields, so every instance gives the same answers and nothing is cached here.
 */
package com.zalralix.client.main.local;

import com.zalralix.client.client.gui.MiClientGuiFactory;
import com.zalralix.client.client.gui.local.McClientGuiFactory;
import com.zalralix.client.client.model.MiClientModelFactory;
import com.zalralix.client.client.model.local.McClientModelFactory;
import com.zalralix.client.client.proxy.MiClientProxyFactory;
import com.zalralix.client.client.state.MiClientStateFactory;
import com.zalralix.client.client.state.local.McClientStateFactory;
import com.zalralix.client.field.gui.MiFieldGuiFactory;
import com.zalralix.client.field.gui.local.McFieldGuiFactory;
import com.zalralix.client.field.model.MiFieldModelFactory;
import com.zalralix.client.field.model.local.McFieldModelFactory;
import com.zalralix.client.field.proxy.MiFieldProxyFactory;
import com.zalralix.client.field.state.MiFieldStateFactory;
import com.zalralix.client.field.state.local.McFieldStateFactory;
import com.zalralix.client.layer.gui.format.McClientFormats;
import com.zalralix.client.main.MiMainFactory;
import com.zalralix.client.main.proxy.McMainProxyFactory;
import com.zalralix.client.pane.common.MiPane4WorkspaceFactory;
import com.zalralix.client.pane.common.local.McPane4WorkspaceFactory;
import com.zalralix.client.pane.gui.MiPaneGuiFactory;
import com.zalralix.client.pane.gui.local.McPaneGuiFactory;
import com.zalralix.client.pane.model.MiPaneModelFactory;
import com.zalralix.client.pane.model.local.McPaneModelFactory;
import com.zalralix.client.pane.proxy.MiPaneProxyFactory;
import com.zalralix.client.pane.state.MiPaneStateFactory;
import com.zalralix.client.pane.state.local.McPaneStateFactory;
import com.zalralix.client.window.gui.MiWindowGuiFactory;
import com.zalralix.client.window.gui.local.McWindowGuiFactory;
import com.zalralix.client.window.model.MiWindowModelFactory;
import com.zalralix.client.window.model.local.McWindowModelFactory;
import com.zalralix.client.window.proxy.MiWindowProxyFactory;
import com.zalralix.client.window.state.MiWindowStateFactory;
import com.zalralix.client.window.state.local.McWindowStateFactory;
import com.zalralix.client.workspace.gui.MiWorkspaceGuiFactory;
import com.zalralix.client.workspace.gui.local.McWorkspaceGuiFactory;
import com.zalralix.client.workspace.model.MiWorkspaceModelFactory;
import com.zalralix.client.workspace.model.local.McWorkspaceModelFactory;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxyFactory;
import com.zalralix.client.workspace.state.MiWorkspaceStateFactory;
import com.zalralix.client.workspace.state.local.McWorkspaceStateFactory;
import com.zalralix.lib.themes.McDefaultClientTheme;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.ui.formats.MiClientFormats;

public final class McDefaultMainFactory implements MiMainFactory {

	@Override
	public MiFieldProxyFactory getFieldProxyFactory() {
		// Not cached: each call asks McMainProxyFactory for its current main proxy factory and
		// takes the field proxy factory from it.
		return McMainProxyFactory.getMainProxyFactory().getFieldProxyFactory();
	}

	@Override
	public MiFieldModelFactory getFieldModelFactory() {
		// Returns whatever McFieldModelFactory.getInstance() yields; this class creates no factory
		// objects itself.
		return McFieldModelFactory.getInstance();
	}

	@Override
	public MiFieldStateFactory getFieldStateFactory() {
		// Field state factories come from the local package's static accessor, as models do.
		return McFieldStateFactory.getInstance();
	}
	
	@Override
	public MiFieldGuiFactory getFieldGuiFactory() {
		// The GUI factory is obtained the same way, with no extra setup done here.
		return McFieldGuiFactory.getInstance();
	}

	@Override
	public MiPaneProxyFactory getPaneProxyFactory() {
		// Same lookup as the field proxy factory, so both always come from the same main proxy
		// factory at that moment.
		return McMainProxyFactory.getMainProxyFactory().getPaneProxyFactory();
	}

	@Override
	public MiPaneModelFactory getPaneModelFactory() {
		// Pane model, state and GUI factories all come from their own classes' getInstance
		// accessors.
		return McPaneModelFactory.getInstance();
	}
	
	@Override
	public MiPaneStateFactory getPaneStateFactory() {
		return McPaneStateFactory.getInstance();
	}

	@Override
	public MiPaneGuiFactory getPaneGuiFactory() {
		return McPaneGuiFactory.getInstance();
	}

	@Override
	public MiPane4WorkspaceFactory getPane4WorkspaceFactory() {
		// Supplies the factory for panes used within workspaces, from its own getInstance
		// accessor.
		return McPane4WorkspaceFactory.getInstance();
	}
	
	@Override
	public MiWorkspaceProxyFactory getWorkspaceProxyFactory() {
		// Workspace proxies also go through the main proxy factory rather than a local class.
		return McMainProxyFactory.getMainProxyFactory().getWorkspaceProxyFactory();
	}

	@Override
	public MiWorkspaceModelFactory getWorkspaceModelFactory() {
		// Workspace model, state and GUI factories follow the getInstance pattern.
		return McWorkspaceModelFactory.getInstance();
	}

	@Override
	public MiWorkspaceStateFactory getWorkspaceStateFactory() {
		return McWorkspaceStateFactory.getInstance();
	}
	
	@Override
	public MiWorkspaceGuiFactory getWorkspaceGuiFactory() {
		return McWorkspaceGuiFactory.getInstance();
	}
	
	
	@Override
	public MiWindowProxyFactory getWindowProxyFactory() {
		// Window proxies are looked up through the main proxy factory on each call.
		return McMainProxyFactory.getMainProxyFactory().getWindowProxyFactory();
	}

	@Override
	public MiWindowModelFactory getWindowModelFactory() {
		// The remaining window factories come from the local window packages.
		return McWindowModelFactory.getInstance();
	}

	@Override
	public MiWindowStateFactory getWindowStateFactory() {
		return McWindowStateFactory.getInstance();
	}

	@Override
	public MiWindowGuiFactory getWindowGuiFactory() {
		return McWindowGuiFactory.getInstance();
	}
	
	@Override
	public MiClientProxyFactory getClientProxyFactory() {
		// The client proxy factory also goes through the main proxy factory.
		return McMainProxyFactory.getMainProxyFactory().getClientProxyFactory();
	}

	@Override
	public MiClientModelFactory getClientModelFactory() {
		// Client model, state and GUI factories come from their getInstance accessors.
		return McClientModelFactory.getInstance();
	}

	@Override
	public MiClientStateFactory getClientStateFactory() {
		return McClientStateFactory.getInstance();
	}

	@Override
	public MiClientGuiFactory getClientGuiFactory() {
		return McClientGuiFactory.getInstance();
	}

	@Override
	public MiClientFormats getClientFormats() {
		// Formats come from the GUI layer's McClientFormats accessor rather than from a factory.
		return McClientFormats.getInstance();
	}

	@Override
	public MiClientTheme getClientTheme() {
		// The theme is always the default client theme, from McDefaultClientTheme.getInstance().
		return McDefaultClientTheme.getInstance();
	}

}
