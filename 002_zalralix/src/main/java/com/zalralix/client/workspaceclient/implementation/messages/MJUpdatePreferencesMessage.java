/*
 * Wraps an incoming preferences-update request as a message whose getters each read the matching
 * field of the wrapped request on every call. The result starts unset; whoever handles the message
 * may set it exactly once through setResult, and a second call throws IllegalStateException.
 */
package com.zalralix.client.workspaceclient.implementation.messages;

import com.zalralix.client.analyzer.protocol.requests.McUpdatePreferencesRequest;
import com.zalralix.client.workspaceclient.messages.MIUpdatePreferencesMessage;
import com.zalralix.client.workspaceclient.messages.MIUpdatePreferencesResult;

public class MJUpdatePreferencesMessage extends MJAbstractMessage<McUpdatePreferencesRequest, MIUpdatePreferencesResult> implements
		MIUpdatePreferencesMessage<McUpdatePreferencesRequest> {

	public MJUpdatePreferencesMessage(McUpdatePreferencesRequest request) {
		super(request);
	}

	@Override
	public String getDateFormat() {
		return getRequest().getDateFormat();
	}

	@Override
	public String getTimeFormat() {
		return getRequest().getTimeFormat();
	}

	@Override
	public char getDecimalSymbol() {
		// The decimal symbol and thousand separator are single chars taken straight from the
		// request, not strings.
		return getRequest().getDecimalSymbol();
	}

	@Override
	public int getNoOfDecimals() {
		return getRequest().getNoOfDecimals();
	}

	@Override
	public char getThousandSeparator() {
		return getRequest().getThousandSeparator();
	}

	@Override
	public boolean getMayShowErrorAlert() {
		return getRequest().getMayShowErrorAlert();
	}

}
