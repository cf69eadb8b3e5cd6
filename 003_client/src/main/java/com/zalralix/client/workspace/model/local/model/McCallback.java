/*
 * Serves as one workspace pane's callback into its workspace: most methods forward to the
 * workspace model, adding this pane's identifier, pane model or parent branch where the workspace
 * needs to know which pane is calling. The metadata context is derived once in the constructor
 * from the parent context and the pane name. Several methods call getParentBranch().get() and so
 * require the pane to already sit in a branch. Cross-pane references become outgoing connections
 * from this pane's branch, and clearExternalReferences drops all outgoing connections of that
 * branch.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.api.callbacks.McRequestContext;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategyFactory;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.requestrunner.MiLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierPane;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MePaneUpdateType;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiLaunchHandler;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiPaneReferencePath;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.client.workspace.model.local.model.path.McPaneReferencePathParser;
import com.zalralix.coupling.protocol.pane.response.McPaneDataResponse;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.dispose.MiDisposeNotifier;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.rmi.RemoteException;

import jaxb.mwsl.structure.XeComponentType;

public class McCallback implements MiPaneModel4Workspace.MiCallback {
	/**
	 * Identifier of this pane in the workspace, passed along when request runners are handled and
	 * when local requests are granted.
	 */
	private final MiIdentifier						workspacePaneId;
	private final MiWorkspaceModel					wsModel;
	private final MiMetadataContext					metadataContext;
	private final MiWorkspacePane					workspacePaneModel;

	public McCallback(
			final MiKey paneName,
			final MiWorkspaceModel workspaceModel,
			final MiIdentifier workspacePaneId,
			final MiMetadataContext parentContext,
			final MiWorkspacePane workspacePaneModel) {
		this.workspacePaneId = workspacePaneId;
		wsModel = workspaceModel;
		// Child metadata context scoped under the pane name; getMetadataContext returns this same
		// instance on every call.
		metadataContext = McMetadataContext.create(parentContext, paneName);
		this.workspacePaneModel = workspacePaneModel;
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// The callback is given an empty request context before the workspace handles it.
		callback.setContext(McRequestContext.empty());
		return wsModel.handleCallback(callback);
	}

	@Override
	public MiList<MiFocusStrategy> getFallbackFocusStrategies(final MiFocusStrategyFactory focusStrategyFactory) {
		return workspacePaneModel.getFallbackFocusStrategies(focusStrategyFactory);
	}

	@Override
	public MiSet<MiForeignKeyDescriptor> getSubPaneBindingForeignKeys() {
		return workspacePaneModel.getSubPaneBindingForeignKeys();
	}

	@Override
	public MiCollection<MiKey> getExternalFieldReferences() {
		// The pane's registered field references are what the pane model sees as its external
		// field references.
		return workspacePaneModel.getRegisteredFieldReferences();
	}

	@Override
	public MiOpt<MiPaneModel4Workspace> getExternalReference(
			final MiPaneReferencePath path, final boolean looseConnection) {
		// The path is resolved relative to this pane, not from the workspace root.
		final MiWorkspacePane targetWorkspacePane = wsModel.getRelativePaneReference(workspacePaneModel, path);
		
		// A path that resolves back to this pane gives none and adds no connection; otherwise this
		// pane's branch gains an outgoing connection to the target's branch, loose or not as
		// asked, and the target's pane model is returned, e.g. a path from a pane in branch A to
		// one in branch B calls A.connectOutgoing(B, looseConnection).
		if (!targetWorkspacePane.equalsTS(workspacePaneModel)) {
			// Both get() calls require the target pane and this pane to have parent branches.
			final MiBranch targetBranch = targetWorkspacePane.getParentBranch().get();
			final MiBranch sourceBranch = workspacePaneModel.getParentBranch().get();
			sourceBranch.connectOutgoing(targetBranch, looseConnection);
			return McOpt.opt(targetWorkspacePane.getPaneModel());
		}
		return McOpt.none();
	}

	@Override
	public void clearExternalReferences() {
		// Counterpart of getExternalReference: removes every outgoing connection from this pane's
		// branch, including those added for other panes of the same branch.
		final MiBranch branch = workspacePaneModel.getParentBranch().get();
		branch.disconnectAllOutgoing();
	}

	@Override
	public void doRequestPaneSpec(
			final MiWrap<MiPaneRequest> paneRequest,
			final XeComponentType paneType,
			final MiKey paneName, final MiContainerPaneName containerPaneName, final MiLayoutView viewName,
			final MiLaunchHandler launchHandler, final MeLaunchType launchType) {
		// The launch is reported to the workspace with this pane as its origin.
		wsModel.launch(workspacePaneModel, paneRequest, paneType, paneName, containerPaneName, viewName, launchHandler, launchType);
	}

	@Override
	public void invokeLink(final MiLink link) {
		wsModel.invokeLink(link);
	}

	@Override
	public MiMetadataContext getMetadataContext() {
		return metadataContext;
	}

	@Override
	public void handleRequestRunner(final MiCarrierPane runner, final MeRequestType request, final boolean closeForEdit) {
		// Refresh flags are read from the pane model at call time and passed with this pane's
		// identifier.
		wsModel.handleRequestRunnerPane(runner, workspacePaneId, request, workspacePaneModel.getPaneModel().getRefreshFlags(), closeForEdit);
	}

	@Override
	public MiLocalRequestGrant grantLocallyPerformedRequest(final MeRequestType requestType, final MiVariableResolver desiredCurrentRowResolver) {
		// The grant is decided for this pane's parent branch and identifier, so the pane must be
		// attached to a branch.
		return wsModel.grantLocallyPerformedRequest(requestType, desiredCurrentRowResolver, workspacePaneModel.getParentBranch().get(), workspacePaneId);
	}

	@Override
	public MiPaneReferencePath parsePaneReferencePath(final MiKey paneReferencePath) {
		return McPaneReferencePathParser.getInstance().parse(paneReferencePath);
	}

	@Override
	public void requestFocus() {
		wsModel.requestFocus();
	}

	@Override
	public boolean isWorkspaceActive() {
		return wsModel.isWorkspaceActive();
	}

	@Override
	public boolean showDeleteDialog(final MiText text) {
		return wsModel.showDeleteDialog(text);
	}

	@Override
	public void hasNavigatedLocally() {
		// After local navigation the root's appearance is updated first, then the whole workspace
		// is brought up to date, unlike ensureUpToDateData below, which covers only this pane's
		// branch.
		wsModel.getRoot().updateAppearance();
		wsModel.ensureUpToDateData();
	}

	@Override
	public void ensureUpToDateData() {
		// Limited to this pane's parent branch; other branches are not touched.
		workspacePaneModel.getParentBranch().get().ensureUpToDateData();
	}

	@Override
	public void showErrorDialog(final MiText text) {
		wsModel.showErrorDialog(text);
	}

	@Override
	public void showNotificationDialog(final MiText text) {
		wsModel.showNotificationDialog(text);
	}

	@Override
	public void requestRefreshedDataReception(final MiPaneDataValue paneDataValue) {
		// The given value is wrapped as a data response and applied as a REFRESH with update type
		// ALL.
		final McPaneDataResponse dataResponse = new McPaneDataResponse(paneDataValue);
		workspacePaneModel.handleDataResponse(dataResponse, MeRequestType.REFRESH, MePaneUpdateType.ALL);
		
		// Set up pane as having up to date data...
		workspacePaneModel.markDataUpToDate();
		// Completion is signalled only after the data has been applied and the pane marked up to
		// date.
		workspacePaneModel.dataUpdateComplete(MeRequestType.REFRESH);
	}

	@Override
	public void contributeContentSummary(final MiContentSummary contentSummary) {
		wsModel.contributeContentSummary(contentSummary);
	}

	@Override
	public MiDisposeNotifier getWorkspaceDisposeNotifier() {
		// The workspace's window callback doubles as the dispose notifier handed to the pane.
		return wsModel.getWindowCallback();
	}

}
