/*
 * Declares the window-facing side of a workspace model, which wraps the state model and drives
 * loading, replacement and link handling. The model receives data and extra pane spec responses
 * from the server, applies workspace links and manages a request queue. Its callback leads back to
 * the window: it gives the metadata context, sends additional pane spec requests, blocks and
 * releases requests, invokes links, runs request carriers, activates the workspace and collects
 * content summaries.
 */
package com.zalralix.client.workspace.model;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataContextProvider;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.dispose.MiDisposeNotifier;

public interface MiWorkspaceModel4Window extends MiCallbackHandler {

	/**
	 * The state model is handed out wrapped, not as a bare reference.
	 */
	MiWrap<MiWorkspaceModel4State> getWorkspaceModel4State();

	/***** Replace workspace *****/

	void replaceDynamicWorkspace(MiWrap<MiWorkspaceProxy4Model> wsProxyWrap, MiWorkspaceSpecResponse respWrap, MiOpt<MiWorkspaceLink> link);

	/************* Server load ****************/

	void acquireData();

	void handleDataResponse(MiWorkspaceDataResponse response);

	MiKey getName();

	MiText getTitle();

	void handlePaneSpecResponse(MiAdditionalWorkspacePaneResponse response);

	void applyLink(MiWorkspaceLink link);

	/**
	 * Returns the same carrier type that the callback's handleRequestRunner accepts, so the runner
	 * can be passed straight back to the window.
	 */
	MiRequestRunner.MiCarrierWorkspace createUnclutterRunner();

	void clearRequestQueue();

	/**
	 * Window services the model depends on; as a dispose notifier it can also report disposal.
	 */
	public interface MiCallback extends MiDisposeNotifier, MiMetadataContextProvider {

		MiMetadataContext getMetadataContext();

		void doAdditionalWorkspacePaneSpecRequest(MiWrap<MiWorkspacePaneSpecRequest> request);

		void blockRequest();

		void releaseRequest();

		void invokeLink(MiLink link);

		void handleRequestRunner(MiRequestRunner.MiCarrierWorkspace carrier);

		void activateWorkspace();

		void contributeContentSummary(MiContentSummary summary);
	}

}
