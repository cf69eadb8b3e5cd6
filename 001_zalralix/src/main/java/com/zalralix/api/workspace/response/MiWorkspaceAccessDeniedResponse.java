package com.zalralix.api.workspace.response;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * The user may not open (or no longer use) a workspace.
 */
public interface MiWorkspaceAccessDeniedResponse extends Serializable {

	MiOpt<MiIdentifier> getWorkspaceId();
}
