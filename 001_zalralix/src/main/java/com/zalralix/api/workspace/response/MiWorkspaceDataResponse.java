/*
 * Pairs each pane's data response with the workspace pane id it belongs to, under the id of the
 * request it answers.
 */
package com.zalralix.api.workspace.response;

import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.util.MiIdentifier;

import java.io.Serializable;
import java.util.List;

/**
 * The data of a workspace's panes after a request.
 */
public interface MiWorkspaceDataResponse extends Serializable {

	MiIdentifier getRequestId();

	List<MiWorkspacePaneDataResponse> getPaneDataResponses();

	interface MiWorkspacePaneDataResponse extends Serializable {
		MiIdentifier getWorkspacePaneId();

		MiPaneDataResponse getPaneDataResponse();
	}
}
