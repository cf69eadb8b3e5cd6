/*
 * Answers a workspace's data request, identified by id. addPane appends pane data responses in
 * call order, each with the id of its workspace pane, and returns this so calls can be chained.
 * Two static factories build the small answers that go with it: a data partition response that
 * pairs an id with a value, and an access-denied response for a workspace id or for none.
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a workspace's panes after a request, and the small answers that go with it.
 */
public final class McWorkspaceDataResponse implements MiWorkspaceDataResponse {

	private static final long serialVersionUID = 1L;

	private final MiIdentifier requestId;
	/**
	 * Kept in the order added; getPaneDataResponses returns a copy, so the list grows only through
	 * addPane.
	 */
	private final List<MiWorkspacePaneDataResponse> panes = new ArrayList<>();

	public McWorkspaceDataResponse(final MiIdentifier requestId) {
		this.requestId = requestId;
	}

	public McWorkspaceDataResponse addPane(final MiIdentifier workspacePaneId, final MiPaneDataResponse response) {
		this.panes.add(new McPane(workspacePaneId, response));
		return this;
	}

	@Override
	public MiIdentifier getRequestId() {
		return this.requestId;
	}

	@Override
	public List<MiWorkspacePaneDataResponse> getPaneDataResponses() {
		return new ArrayList<>(this.panes);
	}

	@Override
	public String toString() {
		// Shows only the number of panes, not their contents: for example "McWorkspaceDataResponse
		// [<id>, 3 panes]".
		return "McWorkspaceDataResponse [" + this.requestId + ", " + this.panes.size() + " panes]";
	}

	private static final class McPane implements MiWorkspacePaneDataResponse {
		private static final long serialVersionUID = 1L;
		private final MiIdentifier paneId;
		private final MiPaneDataResponse response;

		McPane(final MiIdentifier paneId, final MiPaneDataResponse response) {
			this.paneId = paneId;
			this.response = response;
		}

		@Override
		public MiIdentifier getWorkspacePaneId() {
			return this.paneId;
		}

		@Override
		public MiPaneDataResponse getPaneDataResponse() {
			return this.response;
		}
	}

	/**
	 * Builds an immutable pair of a partition id and its value.
	 */
	public static MiDataPartitionResponse partition(final MiIdentifier id, final MiDataPartitionValue value) {
		return new McPartition(id, value);
	}

	private static final class McPartition implements MiDataPartitionResponse {
		private static final long serialVersionUID = 1L;
		private final MiIdentifier id;
		private final MiDataPartitionValue value;

		McPartition(final MiIdentifier id, final MiDataPartitionValue value) {
			this.id = id;
			this.value = value;
		}

		@Override
		public MiIdentifier getId() {
			return this.id;
		}

		@Override
		public MiDataPartitionValue getValue() {
			return this.value;
		}
	}

	/** The user may not open the workspace (none: a workspace still to be opened). */
	public static MiWorkspaceAccessDeniedResponse accessDenied(final MiOpt<MiIdentifier> workspaceId) {
		// The optional is unwrapped into a nullable id, which the anonymous class captures.
		// getWorkspaceId wraps it again, so none put in gives none back.
		final MiIdentifier id = workspaceId.getElse(null);
		return new MiWorkspaceAccessDeniedResponse() {
			private static final long serialVersionUID = 1L;

			@Override
			public MiOpt<MiIdentifier> getWorkspaceId() {
				return McOpt.opt(id);
			}
		};
	}
}
