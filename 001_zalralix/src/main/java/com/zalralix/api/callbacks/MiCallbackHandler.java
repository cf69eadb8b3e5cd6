package com.zalralix.api.callbacks;

import com.zalralix.util.MiOpt;

import java.rmi.RemoteException;

/**
 * Answers the callbacks the server makes while it runs a request.
 */
public interface MiCallbackHandler {

	<T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception;
}
