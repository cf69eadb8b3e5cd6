package com.zalralix.coupling.rmi;

import com.zalralix.api.callbacks.MiCallbackMethod;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote objects of the RMI coupling: the server's entry (bound in its registry), a session per client, and the
 * client's callback handler.
 */
public interface MiRemoteCoupling extends Remote {

	String BINDING_NAME = "coupling";

	MiRemoteSession openSession() throws RemoteException;

	interface MiRemoteSession extends Remote {
		Object call(Serializable request, MiRemoteCallbackHandler callbackHandler) throws RemoteException, Exception;

		void close() throws RemoteException;
	}

	interface MiRemoteCallbackHandler extends Remote {
		/** The answer, null for none. */
		Object handleCallback(MiCallbackMethod<?> callback) throws RemoteException, Exception;
	}
}
