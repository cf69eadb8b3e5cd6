package com.zalralix.coupling.protocol.window.response;

import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.util.MiIdentifier;

import java.io.Serializable;

/**
 * The server's answers for one window; dispatch hands each to the dispatcher method of its kind, in order.
 */
public interface MiWindowCouplingResponse extends Serializable {

	void dispatch(MiDispatcher dispatcher);

	interface MiDispatcher {
		void specResponse(MiWorkspaceSpecResponse response);

		void dataResponse(MiIdentifier workspaceId, MiWorkspaceDataResponse response);

		void additionalPaneResponse(MiIdentifier workspaceId, MiAdditionalWorkspacePaneResponse response);

		void accessDeniedResponse(MiWorkspaceAccessDeniedResponse response);
	}
}
