/*
 * Holds one workspace inside a window model. It keeps the workspace link, a qualified metadata
 * context and the menu node, and builds the inner workspace model only when a spec response
 * arrives. Outgoing work goes to the window model tagged with this workspace's id, such as request
 * runners, pane spec requests and activation. Incoming responses and callbacks are passed on to
 * the inner model. handleSpecResponse must run before initializeData, handleDataResponse,
 * handlePaneSpecResponse, applyLink, createUnclutterRunner and getWorkspaceModel4State, because
 * those use workspaceModel without a null check; after dispose, initializeData and
 * handleRequestRunner do nothing.
 */
package com.zalralix.client.window.model.local.windowworkspace;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.McZalralixMenuUtil;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.window.common.windowworkspace.McGeneralWindowWorkspace;
import com.zalralix.client.window.model.local.model.MiWindowModel;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.model.MiWorkspaceModel4Window;
import com.zalralix.client.workspace.model.MiWorkspaceModelFactory;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.MeMetadataRemovePolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;

import java.rmi.RemoteException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McWindowWorkspaceModel extends McGeneralWindowWorkspace implements MiWindowWorkspaceModel, MiWorkspaceModel4Window.MiCallback {

	private static final Logger logger = LoggerFactory.getLogger(McWindowWorkspaceModel.class);
	/**
	 * Set only when debug logging is on, in handleRequestRunner; handleDataResponse measures
	 * elapsed time from it, so it stays 0 until a request has been timed.
	 */
	private long startTime = 0L;
	/**
	 * Fetched once for the class from the main factory and used by every instance to build its
	 * inner workspace model.
	 */
	private static final MiWorkspaceModelFactory workspaceModelFactory = McMainFactory.getInstance().getWorkspaceModelFactory();

	private final MiWindowModel windowModel;
	private final MiWrap<MiWorkspaceProxy4Model> workspaceProxy;
	/**
	 * Null until the first spec response; each later spec response replaces it with a freshly
	 * created model.
	 */
	private MiWorkspaceModel4Window workspaceModel;
	/**
	 * Mutable: changeWorkspaceLink replaces it, and getWorkspaceLink fills it on first use if it
	 * is empty.
	 */
	private MiOpt<MiWorkspaceLink> workspaceLink;
	private final MiMetadataContext metadataContext;
	private final MiKey metadataInstanceName;
	private final MiOpt<MiZalralixMenuNode> menuNodePtr;
	/**
	 * Set only by markAuto; nothing in this class resets it.
	 */
	private boolean isAuto = false;
	private boolean isDisposed = false;

	public McWindowWorkspaceModel(
		MiWindowModel windowModel, MiWrap<MiWorkspaceProxy4Model> workspaceProxy,
		MiWorkspaceLink workspaceLink,
		MiMetadataContext parentContext, MiKey metadataInstanceName, MiOpt<MiZalralixMenuNode> menuNodePtr) {
		this.windowModel = windowModel;
		this.workspaceProxy = workspaceProxy;
		this.workspaceLink = McOpt.opt(workspaceLink);
		this.metadataInstanceName = metadataInstanceName;

		// The constructor reads the name here, so workspaceLink must not be null even though it is
		// wrapped in an optional just above.
		final MiKey workspaceName = workspaceLink.getWorkspaceName();
		// The context is qualified by both the workspace name and the instance name, so two
		// instances of one workspace keep separate metadata.
		this.metadataContext = McMetadataContext.createQualified(parentContext, workspaceName, metadataInstanceName);

		// An explicitly given menu node wins; otherwise it is looked up in the window's menu by
		// workspace name, and that lookup may also come back empty.
		this.menuNodePtr = (menuNodePtr.isDefined() ? menuNodePtr : McZalralixMenuUtil.lookupMenuNodeByWorkspaceName(windowModel.getMenu(), workspaceName));
	}

	// --------------------------------
	// MetadataContext
	//---------------------------------

	@Override
	public void dispose() {
		// Metadata is cleared before super.dispose, but defaults are kept; the flag set afterwards
		// is what makes initializeData and handleRequestRunner ignore later calls.
		metadataContext.removeAllMetadata(MeMetadataRemovePolicy.KEEP_DEFAULTS);
		super.dispose();
		this.isDisposed = true;
	}

	/**
	 * Requires the inner model to exist, meaning a spec response has already been handled.
	 */
	@Override
	public MiWrap<MiWorkspaceModel4State> getWorkspaceModel4State() {
		return workspaceModel.getWorkspaceModel4State();
	}

	// --------------------------------
	// Request handling
	//----------------------------------

	@Override
	public void initializeData() {
		if (!isDisposed) {
			workspaceModel.acquireData();
		}
	}

	@Override
	public void handleSpecResponse(MiWorkspaceSpecResponse specResponse) {
		// The model is created with this object as its callback, then given the spec to build its
		// dynamic content from the current link.
		this.workspaceModel = workspaceModelFactory.createWorkspaceModel(this, this.workspaceProxy, this.workspaceLink);
		this.workspaceModel.replaceDynamicWorkspace(this.workspaceProxy, specResponse, this.workspaceLink);
	}

	@Override
	public void handleDataResponse(MiWorkspaceDataResponse dataResponse) {

		// For example, with startTime 1000, endTime 1250 and endTime2 1400, the log shows 250 ms
		// before the update, then 400 ms in total and 150 ms spent in the update.
		long endTime = Calendar.getInstance().getTimeInMillis();
		if (logger.isDebugEnabled()) {
			logger.debug("RequestTime (without ws-update):, {} ms", endTime - startTime);
		}

		this.workspaceModel.handleDataResponse(dataResponse);
		if (logger.isDebugEnabled()) {
			long endTime2 = Calendar.getInstance().getTimeInMillis();
			logger.debug("RequestTime (with ws-update):, {} ms, ({} ms)", endTime2 - startTime, endTime2 - endTime);

		}
	}

	@Override
	public void handlePaneSpecResponse(MiAdditionalWorkspacePaneResponse specResponse) {
		this.workspaceModel.handlePaneSpecResponse(specResponse);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Window Workspace: ");
		sb.append(getTitle());
		sb.append(" (");
		sb.append(getId().toString());
		sb.append(")");
		return sb.toString();
	}

	@Override
	public void doAdditionalWorkspacePaneSpecRequest(MiWrap<MiWorkspacePaneSpecRequest> wsPaneRequest) {
		// This workspace's id is added so the window model can route the resulting pane response
		// back here.
		this.windowModel.doAdditionalWorkspacePaneSpecRequest(wsPaneRequest, getId());
	}

	@Override
	public MiKey getName() {
		// Before any spec response there is no model, so the name is undefined.
		if (this.workspaceModel == null) {
			return McKey.undefined();
		}
		return this.workspaceModel.getName();
	}

	/**
	 * Order of precedence is the link title, then the model title, then undefined; with no link at
	 * all the result is undefined even if the model exists.
	 */
	@Override
	public MiText getTitle() {
		if (!this.workspaceLink.isDefined()) {
			return McText.undefined();
		}
		else {
			if (this.workspaceLink.get().getTitle().isDefined()) {
				return this.workspaceLink.get().getTitle();
			}
			else {
				if (this.workspaceModel != null) {
					return this.workspaceModel.getTitle();
				}
				else {
					return McText.undefined();
				}
			}
		}
	}

	@Override
	public MiWorkspaceLink getWorkspaceLink() {
		if (this.workspaceLink.isDefined()) {
			return this.workspaceLink.get();
		}
		// With no link, one is built from the current name and title and stored, so later calls
		// return that same link. getTitle yields undefined at this point because the link is still
		// empty.
		final MiWorkspaceLink link = new McWorkspaceLink.Builder(getName()).setTitle(getTitle()).build();
		changeWorkspaceLink(link);
		return link;
	}

	@Override
	public void changeWorkspaceLink(MiWorkspaceLink link) {
		this.workspaceLink = McOpt.opt(link);
	}

	@Override
	public void requestClose() {
		// The window model does the closing and receives this instance to know which workspace to
		// remove.
		this.windowModel.closeWorkspace(this);
	}

	/**
	 * Delegates the callback to the workspace model; fails if the model has not been created yet.
	 */
	@Override
	public <T> MiOpt<T> handleCallback(MiCallbackMethod<T> callback) throws RemoteException, Exception {
		if (this.workspaceModel != null) {
			return this.workspaceModel.handleCallback(callback);
		}
		// Reached when a callback arrives before any spec response has created the model.
		throw McError.createNullPointerException("Callback sent to window workspace model stub");
	}

	// --------------------------------
	// Request queue
	//----------------------------------

	@Override
	public void blockRequest() {
		// Blocking and releasing requests act on the window model, not on this workspace.
		this.windowModel.blockRequest();
	}

	@Override
	public void releaseRequest() {
		this.windowModel.releaseRequest();
	}

	@Override
	public void applyLink() {
		// Does nothing without a link; with one, the inner model must already exist.
		if (this.workspaceLink.isDefined()) {
			this.workspaceModel.applyLink(this.workspaceLink.get());
		}
	}

	@Override
	public void invokeLink(MiLink aLink) {
		this.windowModel.invokeLink(aLink);
	}

	@Override
	public MiOpt<MiZalralixMenuNode> getMenuNode() {
		return this.menuNodePtr;
	}

	@Override
	public MiMetadataContext getMetadataContext() {
		return this.metadataContext;
	}

	@Override
	public MiKey getMetadataInstanceName() {
		return this.metadataInstanceName;
	}

	@Override
	public void handleRequestRunner(MiRequestRunner.MiCarrierWorkspace runner) {
		// A disposed workspace drops runners. The start time is recorded only under debug logging,
		// matching the debug-only timing logs in handleDataResponse.
		if (!this.isDisposed) {
			if (logger.isDebugEnabled()) {
				this.startTime = Calendar.getInstance().getTimeInMillis();
			}
			this.windowModel.handleRequestRunnerWorkspace(runner, getId());
		}
	}

	@Override
	public void activateWorkspace() {
		this.windowModel.activateWorkspace(getId());
	}

	@Override
	public MiRequestRunner.MiCarrierWorkspace createUnclutterRunner() {
		// Requires the inner model; unlike clearRequestQueue, there is no null check here.
		return this.workspaceModel.createUnclutterRunner();
	}

	@Override
	public boolean isAuto() {
		return isAuto;
	}

	@Override
	public void markAuto() {
		isAuto = true;
	}

	@Override
	public void clearRequestQueue() {
		// Safe to call before the spec response, when there is no queue to clear.
		if (this.workspaceModel != null) {
			this.workspaceModel.clearRequestQueue();
		}
	}

	@Override
	public void contributeContentSummary(MiContentSummary contentSummary) {
		// The window model produces the summary; this workspace adds nothing of its own.
		this.windowModel.contributeContentSummary(contentSummary);
	}
}
