/*
 * Singleton that finds the pane GUI plugin factory registered for a pane's plugin identifier and
 * wraps it in a facade that creates the GUI lazily. No lookup match means an error rather than a
 * null result.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.common.plugin.McPanePluginData;
import com.zalralix.client.pane.gui.MiPaneGui4Workspace;
import com.zalralix.client.pane.gui.MiPaneGuiFactory;
import com.zalralix.client.pane.gui.MiPaneGuiPluginFactory;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.swt.widgets.Composite;

public final class McPaneGuiFactory implements MiPaneGuiFactory {

	private static McPaneGuiFactory instance = new McPaneGuiFactory();

	/**
	 * Extension point of MiPaneGuiPluginFactory classes under the pane extension plugin
	 * identifier, queried per pane in createPaneGui.
	 */
	private final MiExtensionPoint<MiPaneGuiPluginFactory> extensionPoint = McExtensionPointManager.createClassExtensionPoint(
			MiPaneGuiPluginFactory.class, McPanePluginData.paneExtensionPluginId, "pane", "gui");

	private McPaneGuiFactory() {}

	public static MiPaneGuiFactory getInstance() {
		return instance;
	}

	@Override
	public MiPaneGui4Workspace createPaneGui(MiKey name, MiWrapFW<MiPaneState4Gui, MiPane4Workspace.MiFrameworkData> paneStateWrap, Composite parent, boolean drawBorder,
			MiPaneGui4Workspace.MiCallback wsCallback) {
		// The plugin identifier comes from the framework side of the wrapper; the facade receives
		// only the unwrapped pane state.
		final MiPluginId pluginId = paneStateWrap.unwrapFW().getPluginId();
		final MiOpt<MiPaneGuiPluginFactory> paneGuiFactoryPtr = extensionPoint.getExtension(pluginId);
		if (paneGuiFactoryPtr.isDefined()) {
			// The plugin factory is not called yet; the facade defers GUI creation until first
			// use.
			return new McPaneGuiFacade(name, paneGuiFactoryPtr.get(), paneStateWrap.unwrap(), parent, drawBorder, wsCallback);
		}
		// A pane whose plugin registered no GUI factory fails here, with its identifier in the
		// message.
		throw McError.create("No pane gui factory found for pane ID '" + pluginId.asString() + "'");
	}

}
