/*
 * Request creator for the workspace case whose createRequest returns none on every call, so no
 * workspace request is ever produced.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorWorkspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

final class McEmptyCreatorWorkspace implements MiCreatorWorkspace {

	@Override
	public MiOpt<MiWrap<MiWorkspaceRequest>> createRequest() {
		return McOpt.none();
	}

	@Override
	public String toString() {
		return "Empty creator workspace";
	}

}
