/*
 * Holds an immutable record of where a server callback came from. Each id is optional, so a
 * callback tied to no window, workspace or pane can still carry a context. empty() builds the
 * variant with every id none and request type NONE, which McCallbackMethod uses as its starting
 * context.
 */
package com.zalralix.api.callbacks;

import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

public final class McRequestContext implements MiRequestContext {

	private static final long serialVersionUID = 1L;

	private final MiOpt<MiIdentifier> windowId;
	private final MiOpt<MiIdentifier> workspaceId;
	private final MiOpt<MiIdentifier> workspaceRequestId;
	private final MiOpt<MiIdentifier> paneId;
	private final MiOpt<Integer> rowNumber;
	/**
	 * Unlike the ids, this is not optional; the empty context uses MeRequestType.NONE in its
	 * place.
	 */
	private final MeRequestType requestType;

	public McRequestContext(final MiOpt<MiIdentifier> windowId, final MiOpt<MiIdentifier> workspaceId, final MiOpt<MiIdentifier> workspaceRequestId,
			final MiOpt<MiIdentifier> paneId, final MiOpt<Integer> rowNumber, final MeRequestType requestType) {
		this.windowId = windowId;
		this.workspaceId = workspaceId;
		this.workspaceRequestId = workspaceRequestId;
		this.paneId = paneId;
		this.rowNumber = rowNumber;
		this.requestType = requestType;
	}

	/** A context tied to no window, workspace or pane. */
	public static MiRequestContext empty() {
		return new McRequestContext(McOpt.none(), McOpt.none(), McOpt.none(), McOpt.none(), McOpt.none(), MeRequestType.NONE);
	}

	@Override
	public MiOpt<MiIdentifier> getWindowId() {
		return this.windowId;
	}

	@Override
	public MiOpt<MiIdentifier> getWorkspaceId() {
		return this.workspaceId;
	}

	@Override
	public MiOpt<MiIdentifier> getWorkspaceRequestId() {
		return this.workspaceRequestId;
	}

	@Override
	public MiOpt<MiIdentifier> getPaneId() {
		return this.paneId;
	}

	@Override
	public MiOpt<Integer> getRowNumber() {
		return this.rowNumber;
	}

	@Override
	public MeRequestType getRequestType() {
		return this.requestType;
	}

	@Override
	public String toString() {
		// Leaves out workspaceRequestId, so two contexts that differ only in that id print the
		// same.
		return "McRequestContext [window=" + this.windowId + ", workspace=" + this.workspaceId + ", pane=" + this.paneId + ", row=" + this.rowNumber
				+ ", type=" + this.requestType + "]";
	}
}
