/*
 * Pane model for single-record components that forwards the caller's empty and hidden flags
 * unchanged to the base pane model, unlike the hidden-component subclass, which fixes them.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

public class McSingleRecordWorkspacePaneModel extends McWorkspacePaneModel {

	public McSingleRecordWorkspacePaneModel(MiWorkspaceModel workspaceModel, MiWorkspaceSemantics.MiComponentAttributes attributes, boolean empty, boolean hidden) {
		super(workspaceModel, attributes, empty, hidden);
	}

}
