package com.zalralix.api.workspace.request;

import java.io.Serializable;

/**
 * The panes of a workspace request, as a tree.
 */
public interface MiWorkspaceRequestTree extends Serializable {

	/** The number of panes. */
	int size();
}
