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
 * Factory interface for creating objects to the Client main application.
 */
public interface MiMainFactory {

	/**
	 * Get the an instance of a field model factory.
	 * 
	 * @return An instance of a field model factory.
	 */
	public MiFieldModelFactory getFieldModelFactory();

	/**
	 * Get the an instance of a field state factory.
	 * 
	 * @return An instance of a field state factory.
	 */
	public MiFieldStateFactory getFieldStateFactory();

	/**
	 * Get the an instance of a field GUI factory.
	 * 
	 * @return An instance of a field GUI factory.
	 */
	public MiFieldGuiFactory getFieldGuiFactory();

	/**
	 * Get the an instance of a Field proxy factory.
	 * 
	 * @return An instance of a field proxy factory.
	 */
	public MiFieldProxyFactory getFieldProxyFactory();

	/**
	 * Get the an instance of a Pane proxy factory.
	 * 
	 * @return An instance of a Pane proxy factory.
	 */
	public MiPaneProxyFactory getPaneProxyFactory();

	/**
	 * Get the an instance of a Pane model factory.
	 * 
	 * @return An instance of a Pane model factory.
	 */
	public MiPaneModelFactory getPaneModelFactory();

	/**
	 * Get the an instance of a Pane state factory.
	 * 
	 * @return An instance of a Pane state factory.
	 */
	public MiPaneStateFactory getPaneStateFactory();

	/**
	 * Get the an instance of a Pane GUI factory.
	 * 
	 * @return An instance of a Pane GUI factory.
	 */
	public MiPaneGuiFactory getPaneGuiFactory();

	/**
	 * Get the an instance of a Pane workspace facade factory.
	 * 
	 * @return An instance of a Pane4Workspace factory.
	 */
	public MiPane4WorkspaceFactory getPane4WorkspaceFactory();

	/**
	 * Get the an instance of a workspace proxy factory.
	 * 
	 * @return An instance of a workspace proxy factory.
	 */
	public MiWorkspaceProxyFactory getWorkspaceProxyFactory();

	/**
	 * Get the an instance of a workspace model factory.
	 * 
	 * @return An instance of a workspace model factory.
	 */
	public MiWorkspaceModelFactory getWorkspaceModelFactory();

	/**
	 * Get the an instance of a workspace state factory.
	 * 
	 * @return An instance of a workspace state factory.
	 */
	public MiWorkspaceStateFactory getWorkspaceStateFactory();

	/**
	 * Get the an instance of a workspace GUI factory.
	 * 
	 * @return An instance of a workspace GUI factory.
	 */
	public MiWorkspaceGuiFactory getWorkspaceGuiFactory();

	/**
	 * Get the an instance of a Window proxy factory.
	 * 
	 * @return An instance of a window proxy factory.
	 */
	public MiWindowProxyFactory getWindowProxyFactory();

	/**
	 * Get the an instance of a Window model factory.
	 * 
	 * @return An instance of a Window model factory.
	 */
	public MiWindowModelFactory getWindowModelFactory();

	/**
	 * Get the an instance of a Window state factory.
	 * 
	 * @return An instance of a Window state factory.
	 */
	public MiWindowStateFactory getWindowStateFactory();

	/**
	 * Get the an instance of a Window GUI factory.
	 * 
	 * @return An instance of a Window GUI factory.
	 */
	public MiWindowGuiFactory getWindowGuiFactory();

	/**
	 * Get the an instance of a Client proxy factory.
	 * 
	 * @return An instance of a Client proxy factory.
	 */
	public MiClientProxyFactory getClientProxyFactory();

	/**
	 * Get the an instance of a Client model factory.
	 * 
	 * @return An instance of a Client model factory.
	 */
	public MiClientModelFactory getClientModelFactory();

	/**
	 * Get the an instance of a Client state factory.
	 * 
	 * @return An instance of a Client state factory.
	 */
	public MiClientStateFactory getClientStateFactory();

	/**
	 * Get the an instance of a Client GUI factory.
	 * 
	 * @return An instance of a Client GUI factory.
	 */
	public MiClientGuiFactory getClientGuiFactory();

	/**
	 * Returns the client formats. McMainNullFactory returns null here and McMainFactoryAdapter
	 * passes on whatever its inner factory gives, so callers cannot assume a non-null result.
	 */
	public MiClientFormats getClientFormats();

	/**
	 * Returns the client theme, with the same null rule as getClientFormats: the null factory
	 * returns null and the adapter forwards its inner factory's result unchanged.
	 */
	public MiClientTheme getClientTheme();

}
