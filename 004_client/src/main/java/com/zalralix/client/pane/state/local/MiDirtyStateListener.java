package com.zalralix.client.pane.state.local;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiDirtyStateListener {

	/**
	 * Takes no arguments, so a listener must query the current dirty state itself.
	 */
	void dirtyStateChanged();

}
