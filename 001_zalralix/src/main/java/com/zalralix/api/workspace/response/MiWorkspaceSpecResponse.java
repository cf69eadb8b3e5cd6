package com.zalralix.api.workspace.response;

import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MiWorkspaceLayout;
import com.zalralix.api.workspace.MiWorkspaceSpec;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * A workspace's specification, layout and pane specifications; it may replace an open workspace.
 */
public interface MiWorkspaceSpecResponse extends Serializable {

	MiKey getWorkspaceName();

	MiWorkspaceSpec getWorkspaceSpec();

	MiWorkspaceLayout getWorkspaceLayout();

	/** The layouts the workspace includes by name and the global definitions it includes by default. */
	MiIncludeLayouts.MiNameMap getIncludeLayoutMap();

	Iterable<MiPaneSpecResponse> getPaneSpecResponses();

	MiOpt<MiPaneSpecResponse> getPaneSpecResponse(MiContainerPaneName containerPaneName);

	MiOpt<MiIdentifier> getReplaceWorkspaceId();
}
