package com.zalralix.api.workspace;

import java.io.Serializable;

import com.zalralix.util.MiKey;

/**
 * The workspaces a pane is nested in, outermost first.
 */
public interface MiWorkspacePath extends Serializable {

	boolean hasWorkspace(MiKey workspaceName);
}
