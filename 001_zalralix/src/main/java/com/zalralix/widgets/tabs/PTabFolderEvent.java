package com.zalralix.widgets.tabs;

/** What a tab folder tells its listeners about. */
public class PTabFolderEvent {

	public final PTabFolder folder;

	public PTabFolderEvent(final PTabFolder folder) {
		this.folder = folder;
	}
}
