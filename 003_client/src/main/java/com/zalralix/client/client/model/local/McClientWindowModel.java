/*
 * Stands between one window and its client model. Requests, link opening, content summaries and
 * request-runner carriers coming up from the window model go to the client model with this
 * window's id attached. Progress, queue clearing and workspace opening go down to the window
 * model. Each instance gets a fresh identifier, which also names its metadata context under the
 * parent context. The window model is created by the factory with this object as its callback.
 */
package com.zalralix.client.client.model.local;

import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiWindowLink;
import com.zalralix.client.client.model.MiClientModel4State;
import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.common.job.MiJobAttributes;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.window.model.MiWindowModel4Client;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.client.window.model.MiWindowModelFactory;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McWrapFW;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.MiWrapFW;

public class McClientWindowModel implements MiWindowModel4Client.MiCallback, MiClientModel4State.MiClientWindow {

	/**
	 * Created per instance, so two windows with the same name still get different ids and
	 * different metadata contexts.
	 */
	private final MiIdentifier windowId = new McIdentifier();
	private final MiClientModel clientModel;
	private final MiKey windowName;
	private final MiWindowModel4Client windowModel;
	private final MiMetadataContext metadataContext;
	/**
	 * Null until registerStateCallback is called; a later call replaces the earlier callback.
	 */
	private MiClientModel4State.MiClientWindow.MiCallback stateCallback;
	private final MiWindowModel4Client.MiWindowFrameworkData frameworkData;

	public McClientWindowModel(final MiClientModel clientModel, final MiWindowModelFactory windowModelFactory,
			final MiWindowModel4Client.MiWindowFrameworkData frameworkData,
			final MiWrap<MiWindowProxy4Model> windowProxy, final MiMetadataContext parentContext) {
		this.windowName = frameworkData.getWindowName();
		this.clientModel = clientModel;
		this.frameworkData = frameworkData;
		// Valid here because the windowId field initializer runs before the constructor body.
		final MiKey windowInstanceName = McKey.key(getWindowId().asString());
		// Qualified first by window name and then by instance name, so the context belongs to this
		// one window instance.
		this.metadataContext = McMetadataContext.createQualified(parentContext, this.windowName, windowInstanceName);
		// Done last so that every other field is assigned before this object is handed to the
		// factory as the callback.
		this.windowModel = windowModelFactory.createWindowModel(this, frameworkData, windowProxy);
	}

	@Override
	public void doRequestSpec(final MiWrap<MiWindowModelRequest> windowRequest, final MiJobAttributes jobAttributes) {
		this.clientModel.doWindowSpecRequest(windowId, windowRequest, jobAttributes);
	}

	@Override
	public void doRequestPaneSpec(final MiWrap<MiWindowModelRequest> windowRequest, final MiJobAttributes jobAttributes) {
		// Same as doRequestSpec, but routed to the client model's additional workspace pane path.
		this.clientModel.doAdditionalWorkspacePaneSpecRequest(windowId, windowRequest, jobAttributes);
	}

	public MiIdentifier getWindowId() {
		return windowId;
	}

	public MiWindowModel4Client getWindowModel() {
		return windowModel;
	}

	@Override
	public MiWrapFW<MiWindowModel4State, MiFrameworkData> getWindowModel4State() {
		// Pairs the window model's state with this window's framework data in a single wrapper.
		final MiWrap<MiWindowModel4State> windowModel4StateWrapped = windowModel.getWindowModel4State();
		return new McWrapFW<>(windowModel4StateWrapped, getFrameworkData());
	}

	@Override
	public MiWindowModel4Client.MiWindowFrameworkData getFrameworkData() {
		return this.frameworkData;
	}

	@Override
	public void blockRequest() {
		this.clientModel.blockRequest();
	}

	@Override
	public void releaseRequest() {
		this.clientModel.releaseRequest();
	}

	public MiKey getName() {
		return windowName;
	}

	@Override
	public MiMetadataContext getMetadataContext() {
		return metadataContext;
	}

	@Override
	public void handleRequestRunner(final MiRequestRunner.MiCarrierWindow runner) {
		// Adds this window's id so the client model can tag the whole carrier chain with it.
		clientModel.handleRequestRunner(runner, windowId);
	}

	@Override
	public void registerStateCallback(final MiClientModel4State.MiClientWindow.MiCallback callback) {
		this.stateCallback = callback;
	}

	public void show() {
		// Until a state callback is registered, show does nothing.
		if (stateCallback != null) {
			stateCallback.show();
		}
	}

	void setProgressIndicator(final MiOpt<MiIdentifier> windowWorkspaceModelId, final boolean busy) {
		windowModel.setProgressIndicator(windowWorkspaceModelId, busy);
	}

	void clearRequestQueue() {
		windowModel.clearRequestQueue();
	}

	@Override
	public void contributeContentSummary(final MiContentSummary contentSummary) {
		this.clientModel.contributeContentSummary(contentSummary);
	}

	@Override
	public void invokeLink(final MiWindowLink link) {
		this.clientModel.openWindowLink(link);
	}

	public void openWorkspace(final MiLink link) {
		windowModel.openWorkspace(link);
	}

}
