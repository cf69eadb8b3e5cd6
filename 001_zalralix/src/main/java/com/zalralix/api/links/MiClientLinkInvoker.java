package com.zalralix.api.links;

import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Opens client links in a running client, also for other client processes (RMI).
 */
public interface MiClientLinkInvoker extends Remote {

	boolean canAcceptLink(URI uri) throws RemoteException;

	void invokeLink(URI uri) throws RemoteException;
}
