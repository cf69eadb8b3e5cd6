package com.zalralix.api.workspace.request;

import com.zalralix.api.common.request.MiRequest;
import com.zalralix.util.MiIdentifier;

/**
 * A request of a workspace to the server.
 */
public interface MiWorkspaceRequest extends MiRequest {

	/** Unique per request; the workspace model files pending work under it. */
	MiIdentifier getId();
}
