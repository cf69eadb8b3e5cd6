package com.zalralix.api.parsers.workspace;

import com.zalralix.util.MiKey;

import java.io.Serializable;

/**
 * The name of a pane in a workspace: the name it is known by and the name the workspace gives it.
 */
public interface MiWorkspacePaneName extends Serializable {

	MiKey getName();

	MiKey getGivenName();
}
