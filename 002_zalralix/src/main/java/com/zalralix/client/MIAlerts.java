package com.zalralix.client;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.util.MJDialog.MJDialogForciblyClosed;

/** The alerts of the Swing client. */
public interface MIAlerts extends MDialogAPICallback.Alert {
	/**
	 * Shows an error with a check box that asks to send an error report.
	 * 
	 * @return true if the user checked it
	 */
	boolean showEMailError(String message, String checkBoxText) throws MJDialogForciblyClosed;
}
