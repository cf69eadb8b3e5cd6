/*
 * Answers one request, identified by id, with its include layouts and a list of pane
 * specifications, each tied to the id of the workspace pane that waits for it. addPane appends in
 * call order and returns this, so calls can be chained. getPaneSpecResponses hands out a copy, so
 * the stored list grows only through addPane.
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.api.dialog.MiLayoutMap;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.util.MiIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The specifications of panes added to an open workspace, each for the workspace pane that waits for it.
 */
public final class McAdditionalWorkspacePaneResponse implements MiAdditionalWorkspacePaneResponse {

	private static final long serialVersionUID = 1L;

	private final MiIdentifier requestId;
	private final MiLayoutMap includeLayouts;
	private final ArrayList<MiPaneSpec> panes = new ArrayList<>();

	public McAdditionalWorkspacePaneResponse(final MiIdentifier requestId, final MiLayoutMap includeLayouts) {
		this.requestId = requestId;
		this.includeLayouts = includeLayouts;
	}

	public McAdditionalWorkspacePaneResponse addPane(final MiIdentifier workspacePaneId, final MiPaneSpecResponse response) {
		// Duplicate workspace pane ids are not merged: both entries are kept, in the order they
		// were added.
		this.panes.add(new McPaneSpec(workspacePaneId, response));
		return this;
	}

	@Override
	public MiIdentifier getRequestId() {
		return this.requestId;
	}

	@Override
	public MiLayoutMap getIncludeLayoutMap() {
		return this.includeLayouts;
	}

	@Override
	public List<MiPaneSpec> getPaneSpecResponses() {
		return new ArrayList<>(this.panes);
	}

	/**
	 * Pairs a workspace pane id with its specification; it is serialized along with the response.
	 */
	private static final class McPaneSpec implements MiPaneSpec {
		private static final long serialVersionUID = 1L;
		private final MiIdentifier paneId;
		private final MiPaneSpecResponse response;

		McPaneSpec(final MiIdentifier paneId, final MiPaneSpecResponse response) {
			this.paneId = paneId;
			this.response = response;
		}

		@Override
		public MiIdentifier getWorkspacePaneId() {
			return this.paneId;
		}

		@Override
		public MiPaneSpecResponse getPaneSpecResponse() {
			return this.response;
		}
	}
}
