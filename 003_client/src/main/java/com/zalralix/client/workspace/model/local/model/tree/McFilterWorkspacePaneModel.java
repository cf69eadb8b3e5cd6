/*
 * Multi-record pane model for filter panes, which forwards the workspace model and attributes with
 * the base boolean flag fixed to false.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

public class McFilterWorkspacePaneModel extends McMultiRecordWorkspacePaneModel {

	public McFilterWorkspacePaneModel(MiWorkspaceModel workspaceModel, MiWorkspaceSemantics.MiComponentAttributes attributes) {
		super(workspaceModel, attributes, false);
	}

}
