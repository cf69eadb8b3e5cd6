/*
 * Creates pane GUIs for the workspace by adapting a generic pane state to the Zalralix pane state
 * and building a McPaneGui on the given parent composite.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.client.pane.gui.MiPaneGui4Workspace;
import com.zalralix.client.pane.gui.MiPaneGuiPluginFactory;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import org.eclipse.swt.widgets.Composite;

/**
 * Only pane states that adapt to MiZalralixPaneState4Gui are supported. For any other state,
 * createPaneGui throws instead of returning null.
 */
public class McPaneGuiPluginFactory implements MiPaneGuiPluginFactory {

	@Override
	public MiPaneGui4Workspace createPaneGui(MiPaneState4Gui paneState, Composite parent, boolean drawBorder, MiPaneGui4Workspace.MiCallback wsCallback) {
		// Adaptation goes through McTypeSafeAdapter and yields an option; drawBorder and the
		// workspace callback are passed straight to the new McPaneGui.
		MiOpt<MiZalralixPaneState4Gui> paneZalralixState = McTypeSafeAdapter.getAdapter(MiZalralixPaneState4Gui.class, paneState);
		if (paneZalralixState.isDefined()) {
			return new McPaneGui(parent, paneZalralixState.get(), drawBorder, wsCallback);
		} else {
			throw McError.create("Pane state cannot be adapted to a Zalralix pane: " + paneState);
		}
	}
}
