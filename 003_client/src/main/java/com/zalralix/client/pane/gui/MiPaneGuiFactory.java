/*
 * Contract for building a pane GUI from a key, a wrapped pane state carrying framework data, a
 * parent composite, border flag and callback.
 */
package com.zalralix.client.pane.gui;

import com.zalralix.client.pane.common.MiPane4Workspace;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrapFW;

import org.eclipse.swt.widgets.Composite;

public interface MiPaneGuiFactory {
	MiPaneGui4Workspace createPaneGui(MiKey name, MiWrapFW<MiPaneState4Gui, MiPane4Workspace.MiFrameworkData> paneStateWrap, Composite parent, boolean drawBorder,
			MiPaneGui4Workspace.MiCallback wsCallback);
}
