/*
 * Picks the window GUI to build for a window state. It reads the plugin id from the framework data
 * wrapped with the state and looks for a factory contributed for that id through an extension
 * point. If one exists, the call is delegated to it; otherwise the local default window GUI is
 * built. Callers share one instance through getInstance, and the private constructor stops other
 * code from creating more.
 */
package com.zalralix.client.window.gui.local;

import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.window.common.plugin.McWindowPluginData;
import com.zalralix.client.window.gui.MiWindowGui4Client;
import com.zalralix.client.window.gui.MiWindowGuiFactory;
import com.zalralix.client.window.gui.local.gui.McWindowGui;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.eclipse.MiPluginId;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

public final class McWindowGuiFactory implements MiWindowGuiFactory {

	private static final MiWindowGuiFactory instance = new McWindowGuiFactory();
	/**
	 * Looks up contributed factory classes registered under the window extension plugin id. It is
	 * created once per instance, so all lookups go through the singleton's extension point.
	 */
	private final MiExtensionPoint<MiWindowGuiFactory> extensionPoint = McExtensionPointManager.createClassExtensionPoint(
			MiWindowGuiFactory.class,
			McWindowPluginData.windowExtensionPluginId,
			"window",
			"gui");

	private McWindowGuiFactory() {}

	private MiOpt<MiWindowGuiFactory> getGuiFactory(MiPluginId pluginId) {
		return extensionPoint.getExtension(pluginId);
	}

	@Override
	public MiWindowGui4Client createWindowGui(MiWrapFW<MiWindowState4Gui, MiFrameworkData> windowState4GuiWrapped, IWorkbenchWindowConfigurer windowConfigurer) {
		MiFrameworkData unwrapFW = windowState4GuiWrapped.unwrapFW();
		MiPluginId pluginId = unwrapFW.getPluginId();
		// An empty result means no factory was contributed for this plugin id, so the local GUI
		// below is used.
		MiOpt<MiWindowGuiFactory> windowGuiFactoryPtr = getGuiFactory(pluginId);
		if(windowGuiFactoryPtr.isDefined()) {
			return windowGuiFactoryPtr.get().createWindowGui(windowState4GuiWrapped, windowConfigurer);
		} else {
			// The default GUI takes the unwrapped state, not the wrapper passed to contributed
			// factories.
			return new McWindowGui(windowState4GuiWrapped.unwrap(), windowConfigurer);
		}
	}

	public static MiWindowGuiFactory getInstance() {
		return instance;
	}

}
