/*
 * Exposes one constant setting through a static getter that always returns true.
 */
package com.zalralix.client.workspace.gui.local;

class McClumpGuiSettings {

	// Constants

	private static final boolean MAXIMIZE_TO_TOP = true;

	// Interface

	public static boolean isMaximizeToTop() {
		return MAXIMIZE_TO_TOP;
	}

}
