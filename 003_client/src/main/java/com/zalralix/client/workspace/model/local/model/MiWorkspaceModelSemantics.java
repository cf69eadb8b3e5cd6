/*
 * Binds the generic workspace semantics to this model's root, clump, branch, pane and connection
 * types under one name.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;

public interface MiWorkspaceModelSemantics extends
	MiWorkspaceSemantics<MiWorkspaceModel.MiRoot, MiWorkspaceModel.MiClump, MiWorkspaceModel.MiBranch, MiWorkspaceModel.MiWorkspacePane, MiConnection> {
}
