package com.zalralix.client.window.gui;

import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.util.MiWrapFW;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 * Builds window GUIs from the wrapped window state and the workbench window configurer.
 */
public interface MiWindowGuiFactory {
	/** Create the window GUI corresponding to a given window state.
	 * */
	MiWindowGui4Client createWindowGui(MiWrapFW<MiWindowState4Gui, MiFrameworkData> frameworkWrapper, IWorkbenchWindowConfigurer configurer);
}
