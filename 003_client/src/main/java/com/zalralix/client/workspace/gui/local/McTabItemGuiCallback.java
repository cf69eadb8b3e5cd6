/*
 * Adapts one PTabItem to the branch's tab-item callback by forwarding focus and selection requests
 * straight to the widget. Focus moves are logged under the FOCUS marker when debug logging is
 * enabled for it.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.MiText;
import com.zalralix.widgets.tabs.PTabItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McTabItemGuiCallback implements MiWorkspaceState4Gui.MiBranch.MiTabItemGuiCallback {

	private final PTabItem tabItem;
	private final MiText title;

	private final static Logger logger = LoggerFactory.getLogger(McTabItemGuiCallback.class);

	McTabItemGuiCallback(PTabItem tabItem, MiText title) {
		this.tabItem = tabItem;
		this.title = title;
	}

	@Override
	public void applyFocus(boolean parentHasFocus) {
		// Focus goes into the tab only when its parent already holds focus; otherwise the call
		// does nothing.
		if (parentHasFocus) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) logger.debug(McStandardMarkers.FOCUS, "Focus is put in tab item {}.", title.asString());
			tabItem.setFocus();
		}
	}

	@Override
	public void retrieveFocus() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) logger.debug(McStandardMarkers.FOCUS, "Retrieve focus from tab item {}.", title.asString());
		// Unlike applyFocus, this is unconditional.
		tabItem.retrieveFocus();
	}

	@Override
	public void selectTabItem() {
		tabItem.select();
	}
}
