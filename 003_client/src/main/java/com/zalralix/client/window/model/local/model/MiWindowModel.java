/*
 * Declares the client window model contract, combining the general window, state and client views
 * with workspace pane requests, request blocking, workspace handling, request queue clearing and
 * content summaries.
 */
package com.zalralix.client.window.model.local.model;

import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.window.common.window.MiGeneralWindow;
import com.zalralix.client.window.model.MiWindowModel4Client;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.client.window.model.local.windowworkspace.MiWindowWorkspaceModel;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;

public interface MiWindowModel extends MiGeneralWindow<MiWindowWorkspaceModel>, MiWindowModel4State, MiWindowModel4Client {

	public void doAdditionalWorkspacePaneSpecRequest(MiWrap<MiWorkspacePaneSpecRequest> request, MiIdentifier workspaceId);

	public void blockRequest();

	public void releaseRequest();

	public void closeWorkspace(MiWindowWorkspaceModel workspaceModel);

	/**
	 * Takes a workspace-level runner carrier together with the id of the workspace it belongs to.
	 */
	public void handleRequestRunnerWorkspace(MiRequestRunner.MiCarrierWorkspace carrierWorkspace, MiIdentifier workspaceId);

	public void activateWorkspace(MiIdentifier workspaceIdentifier);

	/**
	 * Redeclares a method inherited from one of the parent interfaces.
	 */
	@Override
	public void clearRequestQueue();

	public void contributeContentSummary(MiContentSummary contentSummary);
}
