/*
 * Collects the requests for one window's workspaces in the order they are added. Each request is
 * paired with the id of its workspace, or with none for a workspace not yet opened.
 */
package com.zalralix.coupling.protocol.window.request;

import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class McWindowModelRequest implements MiWindowModelRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * No merging takes place, so the same workspace may appear in several entries.
	 */
	private final List<Map.Entry<MiOpt<MiIdentifier>, MiWorkspaceRequest>> workspaceRequests = new ArrayList<>();

	/** A request of the workspace with the id; none for a workspace still to be opened. */
	public void addWorkspaceRequest(final MiOpt<MiIdentifier> workspaceId, final MiWorkspaceRequest request) {
		// An immutable entry means a pair cannot be changed through a list returned by
		// getWorkspaceRequests.
		this.workspaceRequests.add(new AbstractMap.SimpleImmutableEntry<>(workspaceId, request));
	}

	public List<Map.Entry<MiOpt<MiIdentifier>, MiWorkspaceRequest>> getWorkspaceRequests() {
		return new ArrayList<>(this.workspaceRequests);
	}

	@Override
	public String toString() {
		return "McWindowModelRequest " + this.workspaceRequests;
	}
}
