/*
 * Plugin factory that builds a notification pane GUI. Only the pane state and the parent composite
 * are passed to the new pane; the border flag and workspace callback are accepted but not used.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.gui.MiPaneGui4Workspace;
import com.zalralix.client.pane.gui.MiPaneGuiPluginFactory;
import com.zalralix.client.pane.state.MiPaneState4Gui;

import org.eclipse.swt.widgets.Composite;

public class McNotificationPaneGuiPluginFactory implements MiPaneGuiPluginFactory {

	public MiPaneGui4Workspace createPaneGui(final MiPaneState4Gui paneState, final Composite parent,
			final boolean drawBorder, final MiPaneGui4Workspace.MiCallback wsCallback) {
		return new McPaneGuiNotification(paneState, parent);
	}

}
