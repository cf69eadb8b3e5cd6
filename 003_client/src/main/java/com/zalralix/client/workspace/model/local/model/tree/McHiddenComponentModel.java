/*
 * Pane model for a hidden single-record component: it passes false for the empty flag and true for
 * the hidden flag to its parent.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

public class McHiddenComponentModel extends McSingleRecordWorkspacePaneModel {

	public McHiddenComponentModel(MiWorkspaceModel workspaceModel, MiWorkspaceSemantics.MiComponentAttributes attributes) {
		super(workspaceModel, attributes, false, true);
	}
}
