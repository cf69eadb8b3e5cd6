/*
 * Message carrying date, time and number formatting preferences plus an error-alert flag, answered
 * with an MIUpdatePreferencesResult.
 */
package com.zalralix.client.workspaceclient.messages;

public interface MIUpdatePreferencesMessage<T> extends MIMessage<T, MIUpdatePreferencesResult> {
	public String getDateFormat();
	public String getTimeFormat();
	public char getDecimalSymbol();
	public int getNoOfDecimals();
	public char getThousandSeparator();
	public boolean getMayShowErrorAlert();
}
