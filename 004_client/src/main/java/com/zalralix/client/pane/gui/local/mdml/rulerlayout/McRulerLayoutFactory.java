/*
 * Builds an McRulerLayout from a card element's layout description, adding no caching or further
 * setup.
 */
package com.zalralix.client.pane.gui.local.mdml.rulerlayout;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;

public final class McRulerLayoutFactory {

	public static McRulerLayout createSWTRulerLayout(MiZalralixPaneState4Gui.MiCardElementLayout layoutElement) {
		return new McRulerLayout(layoutElement);
	}

}
