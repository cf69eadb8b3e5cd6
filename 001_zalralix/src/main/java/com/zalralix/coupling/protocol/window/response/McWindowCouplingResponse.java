/*
 * Gathers the server's workspace answers for one window in one list, in the order the add methods
 * are called, and replays them through dispatch. Each add method returns this, so calls can be
 * chained. Spec and access-denied answers are stored without a workspace id; data and
 * additional-pane answers carry the id of their workspace, which dispatch passes on with them.
 */
package com.zalralix.coupling.protocol.window.response;

import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.util.MiIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class McWindowCouplingResponse implements MiWindowCouplingResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * All kinds share one list, so dispatch keeps the order in which answers were added, even
	 * across kinds.
	 */
	private final List<McEntry> entries = new ArrayList<>();

	public McWindowCouplingResponse addSpec(final MiWorkspaceSpecResponse response) {
		this.entries.add(new McEntry(null, response));
		return this;
	}

	public McWindowCouplingResponse addData(final MiIdentifier workspaceId, final MiWorkspaceDataResponse response) {
		this.entries.add(new McEntry(workspaceId, response));
		return this;
	}

	public McWindowCouplingResponse addAdditionalPanes(final MiIdentifier workspaceId, final MiAdditionalWorkspacePaneResponse response) {
		this.entries.add(new McEntry(workspaceId, response));
		return this;
	}

	public McWindowCouplingResponse addAccessDenied(final MiWorkspaceAccessDeniedResponse response) {
		this.entries.add(new McEntry(null, response));
		return this;
	}

	public boolean isEmpty() {
		return this.entries.isEmpty();
	}

	@Override
	public void dispatch(final MiDispatcher dispatcher) {
		for(final McEntry entry : this.entries) {
			// The type checks run in this order, so a response that implements more than one of
			// these types goes to the first that matches. Only the four add methods fill the list,
			// so whatever reaches the final else was added through addAccessDenied.
			if(entry.response instanceof MiWorkspaceSpecResponse) {
				dispatcher.specResponse((MiWorkspaceSpecResponse)entry.response);
			} else if(entry.response instanceof MiWorkspaceDataResponse) {
				dispatcher.dataResponse(entry.workspaceId, (MiWorkspaceDataResponse)entry.response);
			} else if(entry.response instanceof MiAdditionalWorkspacePaneResponse) {
				dispatcher.additionalPaneResponse(entry.workspaceId, (MiAdditionalWorkspacePaneResponse)entry.response);
			} else {
				dispatcher.accessDeniedResponse((MiWorkspaceAccessDeniedResponse)entry.response);
			}
		}
	}

	@Override
	public String toString() {
		return "McWindowCouplingResponse " + this.entries;
	}

	private static final class McEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Null for spec and access-denied entries.
		 */
		private final MiIdentifier workspaceId;
		private final Serializable response;

		McEntry(final MiIdentifier workspaceId, final Serializable response) {
			this.workspaceId = workspaceId;
			this.response = response;
		}

		@Override
		public String toString() {
			// For example, a data entry prints as its class's simple name followed by "@" and the
			// workspace id; an entry with no id prints the name alone.
			return this.response.getClass().getSimpleName() + (this.workspaceId != null ? "@" + this.workspaceId : "");
		}
	}
}
