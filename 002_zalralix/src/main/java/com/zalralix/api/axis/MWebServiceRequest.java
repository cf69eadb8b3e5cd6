package com.zalralix.api.axis;

/**
 * Bundles an action code, an argument and the receiver for a web service call.
 */
public class MWebServiceRequest {

	private final int action;
	private final Object argument;
	/**
	 * Package-visible and not final, unlike the other fields.
	 */
	MWebServiceCallReceiver receiver;

	public MWebServiceRequest(int action, Object argument, MWebServiceCallReceiver receiver) {
		this.action = action;
		this.argument = argument;
		this.receiver = receiver;
	}

	/**
	 * Stores the enum's ordinal, so reordering the constants changes the code sent.
	 */
	public MWebServiceRequest(Enum action, Object argument, MWebServiceCallReceiver receiver) {
		this(action.ordinal(), argument, receiver);
	}

	public Object getArgument() {
		return argument;
	}

	public MWebServiceCallReceiver getReceiver() {
		return receiver;
	}

	public int getAction() {
		return this.action;
	}

}
