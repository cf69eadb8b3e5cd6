/*
 * Decides whether an internal error report may be sent, asking the user only when the ini enables
 * asking and supplies a non-empty message.
 */
package com.zalralix.client.internalerror;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.client.MJAlerts;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MJDialog;
import com.zalralix.util.MStringUtil;

import javax.annotation.Nonnull;

public class MJInternalErrorAskUser {

	public static boolean askUserBeforeSendingInternalErrorReport(@Nonnull MINonNullComponentReference<?> owner, MZalralixIni ini, MGlobalDataModel.MBeforeLoginInfo gpi) {
		// With no ini, asking disabled, or no before-login info, sending goes ahead without a
		// question; an empty message has the same result.
		if (ini == null || !ini.isDebugLog_AskUserEnabled() || gpi == null) {
			return true;
		} else {
			String askUserMessage = ini.getDebugLog_AskUserMessage();
			if (!MStringUtil.isStringEmpty(askUserMessage)) {
				MJAlerts alerts = new MJAlerts(owner, true);
				try {
					// Only a Yes answer allows sending; a No or a forcibly closed prompt returns
					// false.
					return alerts.askUserYesNo(askUserMessage, 0) == MDialogAPICallback.ANSWER_OK_YES;
				} catch (MJDialog.MJDialogForciblyClosed e) {
					return false;
				}
			} else {
				return true;
			}
		}
	}

}
