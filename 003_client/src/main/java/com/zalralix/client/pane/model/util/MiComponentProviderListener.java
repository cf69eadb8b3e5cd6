package com.zalralix.client.pane.model.util;

public interface MiComponentProviderListener {
	/**
	 * Called after provider data changes. The flag tells whether the update is to be delivered immediately.
	 */
	void dataChanged(boolean updateImmediately);
}
