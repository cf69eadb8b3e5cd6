package com.zalralix.client.pane.model.util;

public interface MiComponentProviderListener {
	/**
	 * Called after provider data changes. The flag tells whether all errors are to be cleared.
	 */
	void dataChanged(boolean clearAllErrors);
}
