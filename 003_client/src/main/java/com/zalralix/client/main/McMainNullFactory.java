/*
 * MiMainFactory whose every getter, for factories, formats and theme alike, returns null without
 * creating anything. It holds no state, so any two instances behave the same. Code that receives
 * it must check each result before use, because calling a method on any returned value throws
 * NullPointerException.
 */
package com.zalralix.client.main;

import com.zalralix.client.client.gui.MiClientGuiFactory;
import com.zalralix.client.client.model.MiClientModelFactory;
import com.zalralix.client.client.proxy.MiClientProxyFactory;
import com.zalralix.client.client.state.MiClientStateFactory;
import com.zalralix.client.field.gui.MiFieldGuiFactory;
import com.zalralix.client.field.model.MiFieldModelFactory;
import com.zalralix.client.field.proxy.MiFieldProxyFactory;
import com.zalralix.client.field.state.MiFieldStateFactory;
import com.zalralix.client.pane.common.MiPane4WorkspaceFactory;
import com.zalralix.client.pane.gui.MiPaneGuiFactory;
import com.zalralix.client.pane.model.MiPaneModelFactory;
import com.zalralix.client.pane.proxy.MiPaneProxyFactory;
import com.zalralix.client.pane.state.MiPaneStateFactory;
import com.zalralix.client.window.gui.MiWindowGuiFactory;
import com.zalralix.client.window.model.MiWindowModelFactory;
import com.zalralix.client.window.proxy.MiWindowProxyFactory;
import com.zalralix.client.window.state.MiWindowStateFactory;
import com.zalralix.client.workspace.gui.MiWorkspaceGuiFactory;
import com.zalralix.client.workspace.model.MiWorkspaceModelFactory;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxyFactory;
import com.zalralix.client.workspace.state.MiWorkspaceStateFactory;
import com.zalralix.lib.themes.MiClientTheme;
import com.zalralix.ui.formats.MiClientFormats;

/**
 * A subclass of McMainFactoryAdapter can wrap this factory and override chosen getters, giving a
 * factory that supplies only those and null everywhere else.
 */
public class McMainNullFactory implements MiMainFactory {

	/**
	 * The field, pane, workspace, window and client groups follow in that order. The order carries
	 * no meaning, because each getter stands alone.
	 */
	@Override
	public MiFieldProxyFactory getFieldProxyFactory(){
		return null;
	}

	@Override
	public MiFieldModelFactory getFieldModelFactory(){
		return null;
	}

	@Override
	public MiFieldStateFactory getFieldStateFactory(){
		return null;
	}

	@Override
	public MiFieldGuiFactory getFieldGuiFactory(){
		return null;
	}

	@Override
	public MiPaneProxyFactory getPaneProxyFactory(){
		return null;
	}

	@Override
	public MiPaneModelFactory getPaneModelFactory(){
		return null;
	}

	@Override
	public MiPaneStateFactory getPaneStateFactory(){
		return null;
	}

	@Override
	public MiPaneGuiFactory getPaneGuiFactory(){
		return null;
	}

	/**
	 * This is null as well, so code that reaches the pane facade through this factory gets no
	 * factory object to call.
	 */
	@Override
	public MiPane4WorkspaceFactory getPane4WorkspaceFactory() {
		return null;
	}

	@Override
	public MiWorkspaceProxyFactory getWorkspaceProxyFactory() {
		return null;
	}

	@Override
	public MiWorkspaceModelFactory getWorkspaceModelFactory() {
		return null;
	}

	@Override
	public MiWorkspaceStateFactory getWorkspaceStateFactory(){
		return null;
	}

	@Override
	public MiWorkspaceGuiFactory getWorkspaceGuiFactory(){
		return null;
	}

	@Override
	public MiWindowProxyFactory getWindowProxyFactory(){
		return null;
	}

	@Override
	public MiWindowModelFactory getWindowModelFactory(){
		return null;
	}

	@Override
	public MiWindowStateFactory getWindowStateFactory(){
		return null;
	}

	@Override
	public MiWindowGuiFactory getWindowGuiFactory(){
		return null;
	}

	/**
	 * The client-level getters also return null, including the proxy factory.
	 */
	@Override
	public MiClientModelFactory getClientModelFactory(){
		return null;
	}

	@Override
	public MiClientStateFactory getClientStateFactory(){
		return null;
	}

	@Override
	public MiClientGuiFactory getClientGuiFactory(){
		return null;
	}

	@Override
	public MiClientProxyFactory getClientProxyFactory(){
		return null;
	}

	/**
	 * Formats and theme are null too, so callers that read formatting or theming from the main
	 * factory get nothing to apply.
	 */
	@Override
	public MiClientFormats getClientFormats() {
		return null;
	}

	@Override
	public MiClientTheme getClientTheme() {
		return null;
	}
}
