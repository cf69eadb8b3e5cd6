/*
 * Creates an McAnalyzerWindowGui for each window it is asked for, passing on the wrapped state and
 * configurer, which that GUI does not use.
 */
package com.zalralix.client.analyzer;

import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.window.gui.MiWindowGui4Client;
import com.zalralix.client.window.gui.MiWindowGuiFactory;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.util.MiWrapFW;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

public class McAnalyzerWindowGuiPluginFactory implements MiWindowGuiFactory {

	@Override
	public MiWindowGui4Client createWindowGui(MiWrapFW<MiWindowState4Gui, MiFrameworkData> windowState4GuiWrapped, IWorkbenchWindowConfigurer windowConfigurer) {
		// A new instance is made for every window; none are cached.
		return new McAnalyzerWindowGui(windowState4GuiWrapped, windowConfigurer);
	}

}
