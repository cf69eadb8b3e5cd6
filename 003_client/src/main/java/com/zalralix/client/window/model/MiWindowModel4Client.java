/*
 * Declares the client side of a window model. Through it the client builds workspace spec
 * requests, feeds back coupling responses and menu specs, opens workspaces and links, and toggles
 * progress indicators. MiWindowModelFactory creates it from a nested MiCallback and a
 * MiWindowFrameworkData. The model uses that callback to reach the framework it lives in: for
 * metadata, for sending spec and pane spec requests, for blocking and releasing requests, for
 * request runners, for content summaries and for window links.
 */
package com.zalralix.client.window.model;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.api.menu.MiMenuSpec;
import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.common.job.MiJobAttributes;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataContextProvider;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;

public interface MiWindowModel4Client extends MiCallbackHandler {

	public MiWrap<MiWindowModel4State> getWindowModel4State();

	/**
	 * Takes the keys of the workspaces to load on open, plus an optional id of the workspace the
	 * request is for.
	 */
	public MiWrap<MiWindowModelRequest> createWorkspaceSpecRequest(Iterable<MiKey> workspaceLoadOnOpen, MiOpt<MiIdentifier> workspaceId);

	public void processResponse(MiWrap<MiWindowCouplingResponse> response);

	public void openWorkspace(MiLink link);

	public void invokeLink(MiLink link);

	public boolean containsWorkspace(MiIdentifier workspaceStateId);

	public void handleMenuResponse(MiMenuSpec menuSpec);

	public void setProgressIndicator(MiOpt<MiIdentifier> workspaceId, boolean visible);

	public void clearRequestQueue();

	/**
	 * Supplies the window name and base title, which the factory documents as needed when a window
	 * state is made from a window spec received from coupling.
	 */
	public static interface MiWindowFrameworkData extends MiFrameworkData {

		MiKey getWindowName();

		MiText getWindowBaseTitle();
	}

	public static interface MiCallback extends MiMetadataContextProvider {

		public MiMetadataContext getMetadataContext();

		public void doRequestSpec(MiWrap<MiWindowModelRequest> request, MiJobAttributes jobAttrs);

		public void doRequestPaneSpec(MiWrap<MiWindowModelRequest> request, MiJobAttributes jobAttrs);

		public void blockRequest();

		public void releaseRequest();

		void handleRequestRunner(MiRequestRunner.MiCarrierWindow carrier);

		public void contributeContentSummary(MiContentSummary summary);

		public void invokeLink(MiWindowLink link);

	}
}
