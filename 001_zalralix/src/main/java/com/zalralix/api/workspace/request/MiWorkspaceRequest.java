package com.zalralix.api.workspace.request;

import com.zalralix.api.common.request.MiRequest;
import com.zalralix.util.MiKey;

/**
 * A request of a workspace to the server.
 */
public interface MiWorkspaceRequest extends MiRequest {

	MiKey getId();
}
