package com.zalralix.api;

import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MJDialog.MJDialogForciblyClosed;

/** What the dialog API asks of the GUI. */
public interface MDialogAPICallback {
	/** Answer of askUser...: OK or Yes. */
	int ANSWER_OK_YES = 1;
	/** Answer of askUserYesNo: No. */
	int ANSWER_NO = 2;
	/** Answer of askUserOKCancel: Cancel. */
	int ANSWER_CANCEL = 3;

	/** Shows messages and questions to the user. */
	interface Alert {
		MINonNullComponentReference<?> getOwner();

		void showError(String message);

		void showError(String message, Throwable cause);

		void showError(Throwable cause);

		/**
		 * @param details a component shown below the message, or null
		 * @param wait whether to return only when the user has closed the message
		 */
		void showError(String message, javax.swing.JComponent details, boolean wait);

		void showNotification(String message);

		/** @return ANSWER_OK_YES or ANSWER_CANCEL */
		int askUserOKCancel(String message) throws MJDialogForciblyClosed;

		/**
		 * @param defaultAnswer the answer the default button gives (ANSWER_OK_YES or ANSWER_NO; 0 for
		 *          none)
		 * @return ANSWER_OK_YES or ANSWER_NO
		 */
		int askUserYesNo(String message, int defaultAnswer) throws MJDialogForciblyClosed;
	}

	Alert getAlert();
}
