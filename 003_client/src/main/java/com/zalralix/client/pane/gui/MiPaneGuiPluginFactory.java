/*
 * Contract a pane plugin implements to build its GUI from the unwrapped pane state.
 */
package com.zalralix.client.pane.gui;

import com.zalralix.client.pane.state.MiPaneState4Gui;

import org.eclipse.swt.widgets.Composite;

public interface MiPaneGuiPluginFactory {
	MiPaneGui4Workspace createPaneGui(MiPaneState4Gui paneState, Composite parent, boolean drawBorder, MiPaneGui4Workspace.MiCallback wsCallback);
}
