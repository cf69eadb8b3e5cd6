/*
 * Contract for the client model's state side, which owns the open client windows and the metadata
 * context they resolve against. Windows are opened by key or by link, and registered callbacks
 * hear of each created window and may add to content summaries. Each client window pairs its
 * window state with framework data and takes its own callback for show requests. Callers can also
 * clear the pending request queue, ask whether a response is awaited, and read the server
 * connection details.
 */
package com.zalralix.client.client.model;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.window.model.MiWindowModel4Client;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataContextProvider;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.typesafe.MiList;

public interface MiClientModel4State extends MiMetadataContextProvider {

	@Override
	public MiMetadataContext getMetadataContext();

	public MiList<MiClientWindow> getClientWindowModels();

	public void openWindow(MiKey windowKey);

	public void openWindowLink(MiWindowLink windowLink);

	public void registerCallback(MiCallback callback);

	public void closeClient();

	/**
	 * Listener on the client model as a whole, as opposed to the per-window listener nested in the
	 * client window type.
	 */
	public interface MiCallback extends MiCallbackHandler {

		public void windowCreated(MiClientWindow window);

		public void contributeContentSummary(MiContentSummary summary);

	}

	public interface MiClientWindow {

		public void registerStateCallback(MiCallback callback);

		public MiWrapFW<MiWindowModel4State, MiFrameworkData> getWindowModel4State();

		public MiWindowModel4Client.MiWindowFrameworkData getFrameworkData();

		/**
		 * Window-level listener, registered through registerStateCallback on a single client
		 * window.
		 */
		public interface MiCallback {

			public void show();

		}

	}

	public void clearRequestRunnerQueue();

	public boolean isWaitingForResponse();

	public McServerConnectionInfo getServerConnectionInfo();

}
