/*
 * Window GUI with no behaviour: an empty title, a new empty action list on each call, and
 * lifecycle hooks that do nothing.
 */
package com.zalralix.client.analyzer;

import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.window.gui.MiWindowGui4Client;
import com.zalralix.client.window.state.MiWindowState4Gui;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.typesafe.McTypeSafe;

import java.util.Collection;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

/**
 * Window GUI for the Analyzer-window; it has an empty title and no actions.
 */
public class McAnalyzerWindowGui implements MiWindowGui4Client {

	/**
	 * Both arguments are ignored; the constructor only matches the signature the factory calls.
	 */
	public McAnalyzerWindowGui(MiWrapFW<MiWindowState4Gui, MiFrameworkData> windowState4GuiWrapped, IWorkbenchWindowConfigurer windowConfigurer) {
		// empty
	}

	@Override
	public MiText getTitle() { return McText.empty(); }

	/**
	 * Returns a new list on each call, so callers never share or change a common collection.
	 */
	@Override
	public Collection<MiAction> getActions() { return McTypeSafe.createArrayList(); }

	@Override
	public void preWindowClose() {
		// Empty
	}

	@Override
	public void closeAllWorkspaces() {
		// Empty
	}

	@Override
	public void windowOpened() {
		// Empty
	}

}
