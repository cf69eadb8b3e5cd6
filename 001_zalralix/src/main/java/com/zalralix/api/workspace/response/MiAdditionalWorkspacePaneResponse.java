/*
 * Each added pane's spec is paired with its workspace pane id, under the id of the request it
 * answers, together with the include layouts.
 */
package com.zalralix.api.workspace.response;

import com.zalralix.api.dialog.MiLayoutMap;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.util.MiIdentifier;

import java.io.Serializable;
import java.util.List;

/**
 * The specifications of panes added to an open workspace.
 */
public interface MiAdditionalWorkspacePaneResponse extends Serializable {

	MiIdentifier getRequestId();

	MiLayoutMap getIncludeLayoutMap();

	List<MiPaneSpec> getPaneSpecResponses();

	interface MiPaneSpec extends Serializable {
		MiIdentifier getWorkspacePaneId();

		MiPaneSpecResponse getPaneSpecResponse();
	}
}
