/*
 * Callbacks that app-call code uses to read login data, end the session, manage the pinger, log in
 * again and report callbacks.
 */
package com.zalralix.api.appcall;

import com.zalralix.api.env.MLoginData;
import com.zalralix.util.MExternalError;

public interface MCallBackAppCall {
	MLoginData getLoginData();

	void setLoggedOff();

	void stopPinger();

	void startNewPingPeriod();

	void reloginCRAnalyzer() throws MLoginData.LoginFailedException, MExternalError;

	void reloginCR() throws MLoginData.LoginFailedException, MExternalError;

	void callbackReceived(String pingText);

	void callbackHandled();
}
