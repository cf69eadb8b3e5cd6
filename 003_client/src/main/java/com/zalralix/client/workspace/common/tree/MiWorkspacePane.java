/*
 * Pane data held by a workspace branch: its id, several name forms and its workspace path, plus a
 * settable link back to the owning branch.
 */
package com.zalralix.client.workspace.common.tree;

import com.zalralix.api.parsers.workspace.MiWorkspacePaneName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MiWorkspacePath;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public interface MiWorkspacePane<B extends MiWorkspaceBranch> {
	MiIdentifier getId();

	MiContainerPaneName getContainerPaneName();

	MiKey getName();

	MiWorkspacePaneName getWorkspacePaneName();

	MiWorkspacePath getWorkspacePath();

	void setParentBranch(B parentBranch);

	MiOpt<B> getParentBranch();

}
