package com.zalralix.coupling.protocol;

import com.zalralix.api.callbacks.MiCallbackHandler;

import java.io.Serializable;

/**
 * The server side of one client connection: answers the client's requests one at a time, calling the client back
 * through the handler while it works.
 */
public interface MiCouplingSession {

	Object handle(Serializable request, MiCallbackHandler clientCallbacks) throws Exception;

	/** The connection is gone. */
	void close();

	interface MiFactory {
		MiCouplingSession openSession();
	}
}
