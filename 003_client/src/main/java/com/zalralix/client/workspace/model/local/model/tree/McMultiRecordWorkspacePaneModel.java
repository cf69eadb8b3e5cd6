/*
 * Abstract base for pane models that show several records; its constructor passes false for both
 * the empty and the hidden flag to the base pane model.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

public abstract class McMultiRecordWorkspacePaneModel extends McWorkspacePaneModel {

	public McMultiRecordWorkspacePaneModel(MiWorkspaceModel workspaceModel, MiWorkspaceSemantics.MiComponentAttributes attributes, boolean isDualPane) {
		super(workspaceModel, attributes, false, false);
	}

}
