package com.zalralix.api.workspace;

import com.zalralix.util.McFileResource;

import java.io.Serializable;

/**
 * The layout source of a workspace.
 */
public interface MiWorkspaceLayout extends Serializable {

	McFileResource get();
}
