package com.zalralix.api.axis;

/** Receives the outcome of a web service request, on the web service's thread. */
public interface MWebServiceCallReceiver {
	void handleResult(Object result);

	void handleException(String userFriendlyErrorMessage, Exception e);

	void handleOutOfMemoryError(String userFriendlyErrorMessage, OutOfMemoryError e);
}
