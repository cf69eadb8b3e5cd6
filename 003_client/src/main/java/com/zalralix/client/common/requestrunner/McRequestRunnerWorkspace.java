/*
 * Workspace variant of the request runner segment that also stores workspace settings: pane id,
 * request type, optional request id and three flags. The constructor installs empty creators for
 * both branches, and getThis methods return this, so the object is its own builder, carrier and
 * inspector.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderWorkspace;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierWorkspace;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorWorkspace;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiInspectorWorkspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

public final class McRequestRunnerWorkspace extends McAbstractRequestRunnerSegment<MiBuilderWorkspace, MiCarrierWorkspace, MiInspectorWorkspace, MiCreatorWorkspace, MiWorkspaceRequest> implements MiBuilderWorkspace, MiCarrierWorkspace, MiInspectorWorkspace {

	/**
	 * Null until setWsPaneId is called; the same holds for requestType.
	 */
	private MiIdentifier wsPaneId;
	private MeRequestType requestType;
	/**
	 * None until setWsRequestId wraps an id; it is never cleared afterwards.
	 */
	private MiOpt<MiIdentifier> wsRequestId;
	/**
	 * Progress is shown by default until setShowProgress(false) is called.
	 */
	private boolean isProgressShown = true;
	/**
	 * Starts false; markAsNextRunner only sets it, and no method here resets it.
	 */
	private boolean isNextRunner = false;
	/**
	 * The waiting state is on by default; skipWaitingState turns it off, and nothing here turns it
	 * back on.
	 */
	private boolean isEnablingWaitingState = true;

	public McRequestRunnerWorkspace() {
		this.createYesRequestCreator(new McEmptyCreatorWorkspace());
		this.createNoRequestCreator(new McEmptyCreatorWorkspace(), new McEmptyRunnable());
		this.wsRequestId = McOpt.none();
	}

	@Override
	MiBuilderWorkspace getThisBuilder() {
		return this;
	}

	@Override
	MiInspectorWorkspace getThisInspector() {
		return this;
	}

	@Override
	MiCarrierWorkspace getThisCarrier() {
		return this;
	}

	@Override
	public MiIdentifier getWsPaneId() {
		return wsPaneId;
	}

	@Override
	public MeRequestType getRequestType() {
		return requestType;
	}

	@Override
	public void setWsPaneId(MiIdentifier id) {
		wsPaneId = id;
	}

	@Override
	public void setRequestType(MeRequestType type) {
		requestType = type;
	}

	@Override
	public void setWsRequestId(MiIdentifier id) {
		wsRequestId = McOpt.opt(id);
	}

	@Override
	public MiOpt<MiIdentifier> getWsRequestId() {
		return wsRequestId;
	}

	@Override
	public void setShowProgress(boolean show) {
		isProgressShown = show;
	}

	@Override
	public boolean isProgressShown() {
		return isProgressShown;
	}

	@Override
	public void markAsNextRunner() {
		isNextRunner = true;
	}

	@Override
	public boolean isNextRunner() {
		return isNextRunner;
	}

	@Override
	public void skipWaitingState() {
		isEnablingWaitingState = false;
	}

	@Override
	public boolean isWaitingStateRunner() {
		return isEnablingWaitingState;
	}

}
