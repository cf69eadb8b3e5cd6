/*
 * Implements both folder callbacks as no-ops, so subclasses override only one.
 */
package com.zalralix.widgets.tabs;

public class PTabFolderAdapter implements PTabFolderListener {

	@Override
	public void minimize(final PTabFolderEvent event) {
	}

	@Override
	public void maximize(final PTabFolderEvent event) {
	}
}
