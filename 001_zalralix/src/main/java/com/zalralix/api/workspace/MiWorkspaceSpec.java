package com.zalralix.api.workspace;

import com.zalralix.util.McFileResource;
import com.zalralix.util.MiKey;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import jaxb.mwsl.structure.XWorkspaceBase;

/**
 * The MWSL sources of a workspace and the workspaces it includes, by name.
 */
public interface MiWorkspaceSpec extends Serializable {

	MiKey getPrimaryWorkspaceName();

	McFileResource get(MiKey workspaceName);

	List<Map.Entry<MiKey, McFileResource>> getAll();

	/** The parsed MWSL of the named workspace. */
	XWorkspaceBase getX(MiKey workspaceName);
}
