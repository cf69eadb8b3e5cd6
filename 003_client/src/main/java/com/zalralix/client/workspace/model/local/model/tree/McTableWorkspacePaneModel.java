/*
 * Table pane model: a multi-record pane built with isDualPane set to true, so like other
 * multi-record panes it is neither empty nor hidden.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

public class McTableWorkspacePaneModel extends McMultiRecordWorkspacePaneModel {

	public McTableWorkspacePaneModel(MiWorkspaceModel workspaceModel, MiWorkspaceSemantics.MiComponentAttributes attributes) {
		super(workspaceModel, attributes, true);
	}
}
