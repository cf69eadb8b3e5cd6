/*
 * Contract for a workspace owned by a window. The window feeds it spec, data and pane-spec
 * responses, sets or replaces its workspace link, and applies that link. It also exposes an auto
 * flag, request-queue clearing and an unclutter runner. As a callback handler it also receives
 * callback methods.
 */
package com.zalralix.client.window.model.local.windowworkspace;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.window.common.windowworkspace.MiGeneralWindowWorkspace;
import com.zalralix.client.window.model.MiWindowModel4State;

public interface MiWindowWorkspaceModel extends MiGeneralWindowWorkspace, MiWindowModel4State.MiWindowWorkspace, MiCallbackHandler {

	void initializeData();
	void applyLink();

	/**
	 * In the implementation shown, this response creates the inner workspace model that the other
	 * handlers and applyLink depend on, so it must come first.
	 */
	void handleSpecResponse(MiWorkspaceSpecResponse specResponse);

	void handleDataResponse(MiWorkspaceDataResponse dataResponse);

	void handlePaneSpecResponse(MiAdditionalWorkspacePaneResponse specResponse);

	void changeWorkspaceLink(MiWorkspaceLink link);

	MiRequestRunner.MiCarrierWorkspace createUnclutterRunner();

	/**
	 * Once markAuto has been called, isAuto stays true for the life of the object.
	 */
	boolean isAuto();

	void markAuto();

	void clearRequestQueue();
}
