package com.zalralix.widgets.tabs;

/** Told when the user minimizes or maximizes a tab folder. */
public interface PTabFolderListener {

	void minimize(PTabFolderEvent event);

	void maximize(PTabFolderEvent event);
}
