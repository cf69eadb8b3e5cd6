/*
 * Single-record pane model for card panes, which forwards the workspace model and attributes and
 * fixes both base flags to false.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

public class McCardWorkspacePaneModel extends McSingleRecordWorkspacePaneModel {

	public McCardWorkspacePaneModel(MiWorkspaceModel workspaceModel, MiWorkspaceSemantics.MiComponentAttributes attributes) {
		/* card pane, not empty, not hidden */
		super(workspaceModel, attributes, false, false);
	}

}
