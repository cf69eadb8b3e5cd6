package com.zalralix.coupling;

import com.zalralix.api.callbacks.MiCallbackHandler;

import java.io.Closeable;
import java.io.Serializable;

/**
 * An open link to the server over which the client sends its requests.
 */
public interface MiCouplingService extends Closeable {

	boolean isConnected();

	/**
	 * Sends one request and waits for its answer; the server's callbacks meanwhile go to the handler. The server's
	 * exception is thrown here.
	 */
	Object call(Serializable request, MiCallbackHandler callbackHandler) throws Exception;
}
