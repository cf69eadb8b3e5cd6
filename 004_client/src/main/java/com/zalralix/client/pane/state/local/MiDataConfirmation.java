package com.zalralix.client.pane.state.local;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiDataConfirmation {

	/**
	 * Returns whether data handling may go ahead; false is meant to stop it.
	 */
	boolean isDataHandlingAllowed();

}
