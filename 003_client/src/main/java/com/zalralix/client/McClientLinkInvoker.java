/*
 * Singleton implementing the MiClientLinkInvoker contract that McClientInstanceGuard can export
 * over RMI. invokeLink turns a URI into a window link, opens it through the client model on the
 * display executor and then activates the client window. canAcceptLink decides whether a link's
 * server matches the connection the client currently holds.
 */
package com.zalralix.client;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.links.McClientLink;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiClientLinkInvoker;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.main.McClientMain;
import com.zalralix.eclipse.ui.McDisplayExecutor;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McClientLinkInvoker implements MiClientLinkInvoker {
	private static final Logger logger = LoggerFactory.getLogger(McClientLinkInvoker.class);

	private static final MiClientLinkInvoker INSTANCE = new McClientLinkInvoker();

	public static MiClientLinkInvoker getInstance() {
		return INSTANCE;
	}

	private McClientLinkInvoker() {
	}

	@Override
	public void invokeLink(final URI uri) throws RemoteException {
		if (logger.isDebugEnabled()) {
			logger.debug("Received link invocation via RMI");
		}

		final McDisplayExecutor displayExecutor = new McDisplayExecutor();
		// Opening the link goes to syncExec first; activation is submitted to asyncExec only after
		// that call has returned.
		displayExecutor.syncExec(new Runnable() {
			@Override
			public void run() {
				if (logger.isTraceEnabled()) {
					logger.trace("Dispatching link invocation on GUI thread");
				}

				final MiClientLink clientLink = new McClientLink.Builder(uri).build();
				final MiWindowLink windowLink = clientLink.getWindowLink();
				McClientMain.getInstance().getClientModel().openWindowLink(windowLink);
			}
		});
		displayExecutor.asyncExec(new Runnable() {
			@Override
			public void run() {
				McClientMain.getInstance().getClientGui().activateClient();
			}
		});
	}

	@Override
	public boolean canAcceptLink(final URI uri) throws RemoteException {
		try {
			final MiClientLink clientLink = new McClientLink.Builder(uri).build();
			// Both sides become http URLs with an empty path, so equals compares only host and
			// port; e.g. a link to host:8080 matches a session on host:8080 but not one on
			// host:9090.
			final URL newCandidate = new URL("http", clientLink.getServerAddress(), clientLink.getServerPort(), "");

			if (logger.isDebugEnabled()) {
				logger.debug("New candidate: {}", newCandidate);
			}
			final McServerConnectionInfo connectionInfo = McClientMain.getInstance().getClientProxy().getServerConnectionInfo();
			final URL currentlyLoggedIn = new URL("http", connectionInfo.getServerAddress().asString(), connectionInfo.getServerPort(), "");
			if (logger.isDebugEnabled()) {
				logger.debug("Currently logged in: {}", currentlyLoggedIn);
			}

			// A link without a port is accepted whatever server is current; one with a port needs
			// a matching host and port.
			return !clientLink.hasPort() || currentlyLoggedIn.equals(newCandidate);
		} catch (final MalformedURLException e) {
			// A host or port the URL constructor rejects makes the link unacceptable.
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage());
			}
			return false;
		}
	}

}
