package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;

/**
 *
 * Just a marker class for a special kind of workspace pane models: an empty
 * single record pane, which may be hidden.
 */
public class McEmptyWorkspacePaneModel extends McSingleRecordWorkspacePaneModel {

	/**
	 * The empty flag is always true here; only the hidden state comes from the caller.
	 */
	public McEmptyWorkspacePaneModel(MiWorkspaceModel workspaceModel, MiWorkspaceSemantics.MiComponentAttributes attributes, boolean isHidden) {
		super(workspaceModel, attributes, true, isHidden);
	}

}
