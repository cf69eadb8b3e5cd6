/*
 * Carries the two results of building a pane layout: the resolved element tree and the pane
 * references.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.parsers.mdml.references.MiPaneReferences;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;

/**
 * <b>System layer:</b> Zalralix
 */

public interface MiMdmlBuildLayoutResult {
	MiZalralixPaneState4Gui.MiBasicElementLayout getElementTree();

	MiPaneReferences getReferences();
}
