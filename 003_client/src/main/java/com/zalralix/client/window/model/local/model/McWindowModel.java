/*
 * Keeps the client-side model of one window: a list of window workspace models held by the
 * McGeneralWindow base, the parsed menu, and the workspace metadata. Workspaces are opened from
 * links, from the menu's auto-start links, or from metadata left by an earlier session; each
 * opening registers a model and sends a spec request through the client callback. Responses
 * arriving through processResponse are dispatched to an inner handler, which finds the target
 * workspace by id and feeds it spec, data or pane data, or closes it. The state callback is read
 * without a null check in most methods, so registerCallback must be called before menu, spec,
 * access-denied or callback traffic arrives.
 */
package com.zalralix.client.window.model.local.model;

import com.zalralix.api.callbacks.McReturnValue;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.callbacks.MiRequestContext;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.links.McWindowLink;
import com.zalralix.api.links.McWorkspaceLink;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.menu.McZalralixMenuUtil;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.api.menu.MiMenuSpec;
import com.zalralix.api.parsers.menu.McMenuParser;
import com.zalralix.api.parsers.menu.MiMenuParser;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.client.McClientApplication;
import com.zalralix.client.common.action.McAbstractAction;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.job.McJobAttributes;
import com.zalralix.client.common.job.MeProgressVisualization;
import com.zalralix.client.common.job.MiJobAttributes;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.window.common.window.McGeneralWindow;
import com.zalralix.client.window.common.window.MiGeneralWindow;
import com.zalralix.client.window.model.MiWindowModel4Client;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.client.window.model.local.windowworkspace.McWindowWorkspaceModel;
import com.zalralix.client.window.model.local.windowworkspace.MiWindowWorkspaceModel;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own base-class callback, so additions, removals and replacements in the inherited
 * workspace list are forwarded to the state callback.
 */
public final class McWindowModel extends McGeneralWindow<MiWindowWorkspaceModel> implements MiGeneralWindow.MiCallback<MiWindowWorkspaceModel>, MiWindowModel {

	// Static:

	static private final Logger logger = LoggerFactory.getLogger(McWindowModel.class);

	// Members:

	private final McWorkspaceResponseHandler workspaceResponseHandler = new McWorkspaceResponseHandler();
	/**
	 * Builds the protocol requests for spec and pane spec, supplies the workspace proxy handed to
	 * every new workspace model, and is returned by getAdapter.
	 */
	private final MiWindowProxy4Model windowProxy;
	/**
	 * Request sending, blocking, the metadata context, foreign link invocation and request runners
	 * are all delegated through this callback.
	 */
	private final MiWindowModel4Client.MiCallback clientCallback;
	/**
	 * Null until registerCallback; only the three windowWorkspace* callbacks guard against null.
	 */
	private MiWindowModel4State.MiCallback stateCallback = null;
	private final McWindowModelMetadataManager metadataManager;
	/**
	 * Empty until the first handleMenuResponse and replaced on each one; metadata restore looks up
	 * menu nodes in it, so it must be parsed first.
	 */
	private MiOpt<MiZalralixMenuNode> menuData = McOpt.none();
	private final MiKey name;
	private final McWindowModelRequestRunnerHandler requestRunnerHandler;
	/**
	 * Collects workspace definitions during handleMenuResponse so that duplicates can be merged
	 * before anything is opened.
	 */
	private final McWorkspaceLauncher launcher = new McWorkspaceLauncher();

	// Constructor:

	public McWindowModel(final MiWindowModel4Client.MiCallback clientCallback, final MiKey windowName, final MiText baseTitle, final MiWindowProxy4Model windowProxy) {
		super(baseTitle);
		this.clientCallback = clientCallback;
		this.name = windowName;
		this.windowProxy = windowProxy;
		// The metadata manager reads and writes through the client's shared metadata context.
		metadataManager = new McWindowModelMetadataManager(clientCallback.getMetadataContext());
		requestRunnerHandler = new McWindowModelRequestRunnerHandler(this);
		// The super prefix selects the base-class registration of the window callback; this
		// class's own registerCallback only stores the state callback.
		super.registerCallback(this);
	}

	// Public:

	@Override
	public Iterable<MiWindowModel4State.MiWindowWorkspace> allWindowWorkspaceModels() {
		// Exposes the inherited workspace list under the element type the state layer expects.
		return McClassUtil.convertIterable(getWindowWorkspaces());
	}

	@Override
	public MiWrap<MiWindowModel4State> getWindowModel4State() {
		return new McWrap<>(this);
	}

	@Override
	public void handleMenuResponse(final MiMenuSpec menuSpec) {
		// A new parser per response; its auto-start links are read after parsing, so the same
		// instance must be kept.
		final MiMenuParser menuParser = McMenuParser.create();
		final MiEvaluationContext evaluationContext = McEvaluationContext.outermostContext();
		// Parsing comes first because attemptFindMenuNodeFromMetadata, reached from
		// autoOpenMetadataWorkspaces, searches menuData.
		this.menuData = menuParser.parse(menuSpec, evaluationContext);
		stateCallback.updateMenuStructure();
		// Auto-start links are queued before metadata entries so that a restored entry for the
		// same link can merge into the queued one instead of opening twice.
		for(final MiWorkspaceLink workspaceLink : menuParser.getAutoStartLinks()) {
			launcher.openAutoWorkspace(workspaceLink);
		}
		autoOpenMetadataWorkspaces();
		// Launch then clear: without clear the queue would be opened again on the next menu
		// response.
		launcher.launch();
		launcher.clear();
		// Runs only after every queued workspace has been opened and sent its spec request.
		stateCallback.activateDefaultWorkspace();
	}

	private void autoOpenMetadataWorkspaces() {
		// Instance names recorded as open are restored only when a workspace link can still be
		// pulled for them; others are skipped.
		for(final MiKey instanceName : metadataManager.getOpenWorkspaceInstanceNames()) {
			final MiOpt<MiWorkspaceLink> workspaceLinkPtr = metadataManager.pullWorkspaceLink(instanceName);
			if(workspaceLinkPtr.isDefined()) {
				restoreWorkspace(instanceName, workspaceLinkPtr.get());
			}
		}
	}

	private void restoreWorkspace(final MiKey instanceName, final MiWorkspaceLink workspaceLink) {
		// No replace id, so the restored workspace gets a new model; the saved instance name is
		// kept so it reuses its earlier metadata.
		final MiOpt<MiIdentifier> replaceIdPtr = McOpt.none();
		final MiOpt<MiKey> instanceNamePtr = McOpt.opt(instanceName);
		final MiOpt<MiZalralixMenuNode> menuNodePtr = attemptFindMenuNodeFromMetadata(instanceName);
		final boolean isAuto = metadataManager.pullIsAutoMetadata(instanceName);
		// Only queued here; opening happens later in launcher.launch.
		launcher.openWorkspace(workspaceLink, replaceIdPtr, instanceNamePtr, menuNodePtr, isAuto);
	}

	private MiOpt<MiZalralixMenuNode> attemptFindMenuNodeFromMetadata(final MiKey instanceName) {
		final MiKey menuNodeName = metadataManager.pullMenuNodeMetadata(instanceName);
		// The lookup result is a MiOpt, so a saved node name that no longer exists in the menu
		// yields no node rather than an error.
		return McZalralixMenuUtil.lookupMenuNodeByMenuNodeName(menuData, menuNodeName);
	}

	@Override
	public void processResponse(final MiWrap<MiWindowCouplingResponse> response) {
		if(logger.isDebugEnabled()) {
			logger.debug("Process Response on event thread <{}>", response);
		}

		final MiWindowCouplingResponse windowResponse = response.unwrap();
		// The response calls back into the matching method of workspaceResponseHandler, which
		// routes to the private handle* methods below.
		windowResponse.dispatch(workspaceResponseHandler);

		if(logger.isDebugEnabled()) {
			logger.debug("Process Response leaving event thread");
		}

		if(logger.isDebugEnabled(McStandardMarkers.CLIENT_PERFORMANCE)) {
			logger.debug(McStandardMarkers.CLIENT_PERFORMANCE, "Response handled by the client.");
		}
	}

	private void handleDataResponse(final MiIdentifier id, final MiWorkspaceDataResponse response) {
		// The workspace may have been closed after its request was sent; such data is logged and
		// dropped.
		final MiOpt<MiWindowWorkspaceModel> windowWorkspaceModel = lookup(id);
		if(windowWorkspaceModel.isDefined()) {
			windowWorkspaceModel.get().handleDataResponse(response);
			if(logger.isDebugEnabled()) {
				logger.debug("Workspace with id: {} gets dataresponse", id);
			}
		} else {
			if(logger.isWarnEnabled()) {
				logger.warn("Workspace with id: {} no longer exists - ignoring data", id);
			}
		}
	}

	private void handleAccessDeniedResponse(final MiWorkspaceAccessDeniedResponse response) {
		// A response without a workspace id, or with an id no longer registered, is ignored.
		final MiOpt<MiIdentifier> workspaceId = response.getWorkspaceId();
		if(workspaceId.isDefined()) {
			final MiOpt<MiWindowWorkspaceModel> modelPtr = lookup(workspaceId.get());
			if(modelPtr.isDefined()) {
				final MiWindowWorkspaceModel model = modelPtr.get();
				// The state layer is told before closeWorkspace removes the model, so it still
				// receives a registered workspace.
				stateCallback.workspaceAccessDenied(model);
				closeWorkspace(model);
			}
		}
	}

	@Override
	public void blockRequest() {
		clientCallback.blockRequest();
	}

	@Override
	public void releaseRequest() {
		clientCallback.releaseRequest();
	}

	@Override
	public MiWrap<MiWindowModelRequest> createWorkspaceSpecRequest(final Iterable<MiKey> workspaceNames, final MiOpt<MiIdentifier> replaceWorkspaceId) { // protocol handling
		// Also used by sendWorkspaceSpecRequest, so all spec requests are built by the window
		// proxy.
		return windowProxy.createSpecRequest(workspaceNames, replaceWorkspaceId);
	}

	// Properties:

	@Override
	public String toString() {
		// 500 is only an initial capacity; the builder grows for longer output.
		final StringBuilder sb = new StringBuilder(500);
		sb.append("Window Model: ").append(getBaseTitle()).append(" (").append(getId()).append(")\n");
		sb.append("WindowWorkspaces: [\n");
		for(final MiWindowWorkspaceModel workspaceModel : getWindowWorkspaces()) {
			sb.append('\t').append(workspaceModel.toString()).append('\n');
		}
		sb.append("]\n");
		return sb.toString();
	}

	@Override
	public void registerCallback(final MiWindowModel4State.MiCallback callback) {
		// Replaces any earlier state callback; only one is kept.
		stateCallback = callback;
	}

	// MiWindowModel4WindowWorkspaceModel:

	@Override
	public void doAdditionalWorkspacePaneSpecRequest(final MiWrap<MiWorkspacePaneSpecRequest> wsRequest, final MiIdentifier workspaceId) {
		// Pane spec loading shows subtle progress tied to the requesting workspace's id.
		final MiJobAttributes jobAttributes = new McJobAttributes(McClientText.obtainingDataProcessDescription(), MeProgressVisualization.SUBTLE, McOpt.opt(workspaceId));

		final MiWrap<MiWindowModelRequest> request = windowProxy.createPaneSpecRequest(workspaceId, wsRequest);

		clientCallback.doRequestPaneSpec(request, jobAttributes);
	}

	@Override
	public void invokeLink(final MiLink link) {
		// Workspace links open in this window; any other link is wrapped as a window link and
		// handed to the client.
		final MiOpt<MiWorkspaceLink> adapter = McTypeSafeAdapter.getAdapter(MiWorkspaceLink.class, link);
		if(adapter.isDefined()) {
			openWorkspace(link);
		} else {
			clientCallback.invokeLink(new McWindowLink.Builder(link).build());
		}
	}

	@Override
	public void openWorkspace(final MiLink workspaceLink) {
		// A plain open: no workspace is replaced and no menu node is attached.
		openWorkspace(workspaceLink, McOpt.<MiIdentifier> none(), McOpt.<MiZalralixMenuNode> none());
	}

	@Override
	public boolean containsWorkspace(final MiIdentifier windowWorkspaceId) {
		return lookup(windowWorkspaceId).isDefined();
	}

	@Override
	public void openWorkspace(final MiLink workspaceLink, final MiOpt<MiIdentifier> replaceWorkspaceId, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		// A link that does not adapt to a workspace link is silently ignored here.
		final Object adaptable = workspaceLink.getAdapter(MiWorkspaceLink.class);
		if(adaptable != null) {
			final MiWorkspaceLink adapted = (MiWorkspaceLink)adaptable;
			// No instance name, so createAndRegisterWindowWorkspaceModel generates a fresh
			// metadata instance name.
			final MiOpt<MiKey> nullInstance = McOpt.none();
			openWorkspace(adapted, replaceWorkspaceId, nullInstance, menuNodePtr);
		}
	}

	private MiWindowWorkspaceModel openWorkspace(final MiWorkspaceLink workspaceLink, final MiOpt<MiIdentifier> replaceWorkspaceId, final MiOpt<MiKey> metadataInstanceNamePtr, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		// Returns no model only when a replace id is given but no longer registered; that case
		// throws below.
		final MiOpt<MiWindowWorkspaceModel> windowWorkspaceModelPtr = replaceOrCreateWindowWorkspaceModel(replaceWorkspaceId, workspaceLink, metadataInstanceNamePtr, menuNodePtr);
		if(windowWorkspaceModelPtr.isDefined()) {
			final MiWindowWorkspaceModel windowWorkspaceModel = windowWorkspaceModelPtr.get();
			final MiList<MiKey> workspaceNames = McTypeSafe.singletonList(workspaceLink.getWorkspaceName());
			// The model's own id goes out as the replace id, so handleWorkspaceSpecResponse finds
			// this model by lookup instead of creating a second one.
			final MiOpt<MiIdentifier> workspaceIdPtr = McOpt.opt(windowWorkspaceModel.getId());
			sendWorkspaceSpecRequest(workspaceNames, workspaceIdPtr);
			return windowWorkspaceModel;
		} else {
			throw McError.create("The window workspace model for '" + workspaceLink.getWorkspaceName().asString() + "' could not be found.");
		}
	}

	private MiOpt<MiWindowWorkspaceModel> replaceOrCreateWindowWorkspaceModel(final MiOpt<MiIdentifier> replaceWorkspaceIdPtr, final MiWorkspaceLink workspaceLink, final MiOpt<MiKey> metadataInstanceNamePtr, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		// With a replace id the given metadata instance name is not used;
		// createAndReplaceWindowWorkspaceModel generates a fresh one.
		if(replaceWorkspaceIdPtr.isDefined()) {
			final MiIdentifier replaceWorkspaceId = replaceWorkspaceIdPtr.get();
			final MiOpt<MiWindowWorkspaceModel> windowWorkspaceToReplacePtr = lookup(replaceWorkspaceId);
			if(windowWorkspaceToReplacePtr.isDefined()) {
				final MiWindowWorkspaceModel windowWorkspaceToReplace = windowWorkspaceToReplacePtr.get();
				final MiWindowWorkspaceModel replacementWindowWorkspace = createAndReplaceWindowWorkspaceModel(windowWorkspaceToReplace, workspaceLink, menuNodePtr);
				return McOpt.opt(replacementWindowWorkspace);
			} else {
				// The workspace to replace is gone, so nothing is created.
				return McOpt.none();
			}
		} else {
			final MiWindowWorkspaceModel windowWorkspaceModel = createAndRegisterWindowWorkspaceModel(workspaceLink, metadataInstanceNamePtr, menuNodePtr);
			return McOpt.opt(windowWorkspaceModel);
		}
	}

	private MiOpt<MiWindowWorkspaceModel> lookupOrCreateWindowWorkspaceModel(final MiOpt<MiIdentifier> replaceWorkspaceIdPtr, final MiWorkspaceLink workspaceLink) {
		// Used for spec responses: with a replace id it only looks up and never creates, so a
		// response for a workspace closed meanwhile is dropped.
		if(replaceWorkspaceIdPtr.isDefined()) {
			final MiIdentifier replaceWorkspaceId = replaceWorkspaceIdPtr.get();
			return lookup(replaceWorkspaceId);
		} else {
			// Without a replace id a model is created with a generated instance name and no menu
			// node.
			final MiOpt<MiKey> metadataInstanceNamePtr = McOpt.none();
			final MiOpt<MiZalralixMenuNode> menuNodePtr = McOpt.none();
			final MiWindowWorkspaceModel windowWorkspaceModel = createAndRegisterWindowWorkspaceModel(workspaceLink, metadataInstanceNamePtr, menuNodePtr);
			return McOpt.opt(windowWorkspaceModel);
		}
	}

	private MiWindowWorkspaceModel createAndRegisterWindowWorkspaceModel(final MiWorkspaceLink workspaceLink, final MiOpt<MiKey> metadataInstanceNamePtr, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		// A given instance name wins; otherwise the metadata manager generates a new one.
		final MiKey metadataInstanceName = metadataInstanceNamePtr.isDefined() ? metadataInstanceNamePtr.get() : metadataManager.generateMetadataInstanceName();
		final MiWindowWorkspaceModel windowWorkspaceModel = createWindowWorkspaceModel(workspaceLink, metadataInstanceName, menuNodePtr);
		addWindowWorkspace(windowWorkspaceModel);
		return windowWorkspaceModel;
	}

	private MiWindowWorkspaceModel createAndReplaceWindowWorkspaceModel(final MiWindowWorkspaceModel windowWorkspaceToReplace, final MiWorkspaceLink workspaceLink, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		final MiWindowWorkspaceModel replacementWindowWorkspaceModel = createWindowWorkspaceModel(workspaceLink, metadataManager.generateMetadataInstanceName(), menuNodePtr);
		// The old model is disposed only after it has been swapped out of the base list.
		replaceWindowWorkspaces(windowWorkspaceToReplace, replacementWindowWorkspaceModel);
		windowWorkspaceToReplace.dispose();
		return replacementWindowWorkspaceModel;
	}

	private MiWindowWorkspaceModel createWindowWorkspaceModel(final MiWorkspaceLink workspaceLink, final MiKey metadataInstanceName, final MiOpt<MiZalralixMenuNode> menuNodePtr) {
		// Each new model gets this window as parent, the window proxy's workspace proxy and the
		// shared metadata context.
		return new McWindowWorkspaceModel(this, windowProxy.getWorkspaceProxy4Model(), workspaceLink, clientCallback.getMetadataContext(), metadataInstanceName, menuNodePtr);
	}

	@Override
	public Collection<MiAction> getActions() {
		final MiList<MiAction> actions = McTypeSafe.createArrayList();
		// The reload action is only offered in test mode; otherwise the list is empty.
		if(McClientApplication.isTestMode()) {
			actions.add(new McAbstractAction(new McTitleExpression(McClientText.reloadAll().asString()), "com.zalralix.reload.all") {
				@Override
				public void execute() {
					reloadAllWorkspaces();
				}

				@Override
				public boolean isEnabled() {
					// Always enabled, even with no open workspaces, where reloading does nothing.
					return true;
				}
			});
		}
		return actions;
	}

	// callback:

	@Override
	public void windowWorkspaceAdded(final MiWindowWorkspaceModel windowWorkspace) {
		// The null check lets workspaces change before a state callback is registered.
		if(stateCallback != null) {
			stateCallback.workspaceCreated(windowWorkspace);
		}
	}

	@Override
	public void windowWorkspaceRemoved(final MiWindowWorkspaceModel windowWorkspace) {
		if(stateCallback != null) {
			stateCallback.workspaceRemoved(windowWorkspace);
		}
	}

	/**
	 * Writes the current list of open workspaces to metadata; called after each applied spec
	 * response and, by default, after closing.
	 */
	void updateMetadataWorkspaceList() {
		final MiList<MiWindowWorkspaceModel> workspaces = getWindowWorkspaces();
		metadataManager.pushMetadataForOpenWorkspaces(workspaces);
	}

	@Override
	public void windowWorkspaceReplace(final MiWindowWorkspaceModel oldWindowWorkspace, final MiWindowWorkspaceModel newWindowWorkspace) {
		if(stateCallback != null) {
			stateCallback.workspaceReplace(oldWindowWorkspace, newWindowWorkspace);
		}
	}

	// Accessors:

	@Override
	public MiOpt<MiZalralixMenuNode> getMenu() {
		// The returned MiOpt is empty until a menu response has been handled.
		return menuData;
	}

	// Private:

	private void handleAdditionalworkspacePaneResponse(final MiIdentifier workspaceId, final MiAdditionalWorkspacePaneResponse specResponse) {
		// A pane spec response for a workspace closed meanwhile is logged and dropped.
		final MiOpt<MiWindowWorkspaceModel> workspaceModel = lookup(workspaceId);
		if(workspaceModel.isDefined()) {
			workspaceModel.get().handlePaneSpecResponse(specResponse);
		} else {
			if(logger.isWarnEnabled()) {
				logger.warn("No workspace for spec response of workspace id {} - ignoring", workspaceId);
			}
		}
	}

	private void handleWorkspaceSpecResponse(final MiWorkspaceSpecResponse specResponse) {
		final MiOpt<MiIdentifier> replaceWorkspaceId = specResponse.getReplaceWorkspaceId();
		final MiKey workspaceName = specResponse.getWorkspaceName();
		// The link is rebuilt from the workspace name alone.
		final MiWorkspaceLink workspaceLink = new McWorkspaceLink.Builder(workspaceName).build();
		// When the response carries a replace id it resolves to the model created in
		// openWorkspace; otherwise a new model is registered here.
		final MiOpt<MiWindowWorkspaceModel> windowWorkspaceModelPtr = lookupOrCreateWindowWorkspaceModel(replaceWorkspaceId, workspaceLink);
		if(windowWorkspaceModelPtr.isDefined()) {
			final MiWindowWorkspaceModel windowWorkspaceModel = windowWorkspaceModelPtr.get();
			applyWorkspaceSpecResponse(windowWorkspaceModel, specResponse);
			// Metadata is written after the spec is applied, so a newly created model is included
			// in the open list.
			updateMetadataWorkspaceList();
		}
	}

	private void applyWorkspaceSpecResponse(final MiWindowWorkspaceModel windowWorkspaceModel, final MiWorkspaceSpecResponse specResponse) {
		// Order: the spec is applied, the state is created for the model, the link is applied, and
		// data is initialized last.
		windowWorkspaceModel.handleSpecResponse(specResponse);
		stateCallback.createWorkspaceState(windowWorkspaceModel);
		windowWorkspaceModel.applyLink();
		windowWorkspaceModel.initializeData();
	}

	private void reloadAllWorkspaces() {
		// A copy is iterated because openWorkspace replaces entries in the base list during the
		// loop.
		final Iterable<MiWindowWorkspaceModel> workspaces = new ArrayList<MiWindowWorkspaceModel>(getWindowWorkspaces());
		for(final MiWindowWorkspaceModel workspace : workspaces) {
			// Each workspace passes its own id as the replace id, so it is replaced in place by a
			// new model and a fresh spec request is sent.
			final MiWindowWorkspaceModel newWorkspace = openWorkspace(workspace.getWorkspaceLink(), McOpt.opt(workspace.getId()), McOpt.opt(workspace.getMetadataInstanceName()), workspace.getMenuNode());
			// The auto flag is carried over to the replacement, which otherwise starts unmarked.
			if(workspace.isAuto()) {
				newWorkspace.markAuto();
			}
		}
	}

	@Override
	public void closeWorkspace(final MiWindowWorkspaceModel workspace) {
		// The public close always rewrites the open-workspace metadata.
		closeWorkspace(workspace, true);
	}

	/**
	 * Closing a workspace that is not registered does nothing; passing false skips the metadata
	 * write.
	 */
	void closeWorkspace(final MiWindowWorkspaceModel workspace, final boolean updateWorkspacesListMetadata) {
		if(isWorkspaceOpen(workspace)) {
			if(logger.isDebugEnabled()) {
				logger.debug("Close workspace: {} ", workspace.getName());
			}
			removeWindowWorkspace(workspace);
			if(updateWorkspacesListMetadata) {
				updateMetadataWorkspaceList();
			}
		}
	}

	private boolean isWorkspaceOpen(final MiWindowWorkspaceModel workspace) {
		// Open means registered under its id in the base list, not just a live object.
		final MiIdentifier workspaceId = workspace.getId();
		final MiOpt<MiWindowWorkspaceModel> workspacePtr = lookup(workspaceId);

		return workspacePtr.isDefined();
	}

	/**
	 * Sends a workspace spec request through the client callback.
	 *
	 * @param workspaceNames
	 *          The names of the workspaces we are requesting a spec for.
	 * @param replaceWorkspaceId
	 *          the id of the window workspace the spec is requested for.
	 */
	private void sendWorkspaceSpecRequest(final Iterable<MiKey> workspaceNames, final MiOpt<MiIdentifier> replaceWorkspaceId) {
		final MiWrap<MiWindowModelRequest> windowRequest = createWorkspaceSpecRequest(workspaceNames, replaceWorkspaceId);
		// Loading progress is attached to the workspace id when one is given, otherwise to no
		// workspace.
		final MiJobAttributes jobAttributes = new McJobAttributes(McClientText.loadingWorkspaceProcessDescription(), MeProgressVisualization.SUBTLE, replaceWorkspaceId);
		clientCallback.doRequestSpec(windowRequest, jobAttributes);
	}

	// Inner classes:

	private class McWorkspaceResponseHandler implements MiWindowCouplingResponse.MiDispatcher {

		/**
		 * Each dispatcher method forwards unchanged to the outer class's matching private handler,
		 * so response handling lives in the outer model.
		 */
		@Override
		public void specResponse(final MiWorkspaceSpecResponse response) {
			handleWorkspaceSpecResponse(response);
		}

		@Override
		public void dataResponse(final MiIdentifier id, final MiWorkspaceDataResponse response) {
			handleDataResponse(id, response);
		}

		@Override
		public void additionalPaneResponse(final MiIdentifier id, final MiAdditionalWorkspacePaneResponse response) {
			handleAdditionalworkspacePaneResponse(id, response);
		}

		@Override
		public void accessDeniedResponse(final MiWorkspaceAccessDeniedResponse response) {
			handleAccessDeniedResponse(response);
		}

	}

	/**
	 * Queues workspace definitions so the menu's auto-start links and metadata restores can be
	 * merged and opened together in queue order.
	 */
	private class McWorkspaceLauncher {

		private final class McWorkspaceDefinition {

			private final MiWorkspaceLink workspaceLink;
			private final MiOpt<MiIdentifier> replaceIdPtr;
			private final MiOpt<MiZalralixMenuNode> menuNodePtr;
			/**
			 * Not final because a later metadata restore may fill it in on a queued auto entry.
			 */
			private MiOpt<MiKey> instanceNamePtr;
			private final boolean isAuto;

			private McWorkspaceDefinition(final MiWorkspaceLink workspaceLink, final MiOpt<MiIdentifier> replaceIdPtr, final MiOpt<MiKey> instanceNamePtr, final MiOpt<MiZalralixMenuNode> menuNodePtr, final boolean isAuto) {
				this.workspaceLink = workspaceLink;
				this.replaceIdPtr = replaceIdPtr;
				this.instanceNamePtr = instanceNamePtr;
				this.menuNodePtr = menuNodePtr;
				this.isAuto = isAuto;
			}

			private MiWindowWorkspaceModel open() {
				// Goes through the outer private openWorkspace, so opening also sends the spec
				// request.
				return McWindowModel.this.openWorkspace(workspaceLink, replaceIdPtr, instanceNamePtr, menuNodePtr);
			}

		}

		private final MiList<McWorkspaceDefinition> workspaces = McTypeSafe.createArrayList();

		public void openAutoWorkspace(final MiWorkspaceLink workspaceLink) {
			// Auto entries start with no replace id, no instance name and no menu node.
			workspaces.add(new McWorkspaceDefinition(workspaceLink, McOpt.<MiIdentifier> none(), McOpt.<MiKey> none(), McOpt.<MiZalralixMenuNode> none(), true));
		}

		/**
		 * Example: auto link L is queued with no instance name; a restore of L with isAuto true
		 * and instance name x sets x on that entry and adds nothing. If the new link is view-based
		 * and any queued entry is view-based, the new link is dropped.
		 */
		public void openWorkspace(final MiWorkspaceLink workspaceLink, final MiOpt<MiIdentifier> replaceIdPtr, final MiOpt<MiKey> instanceNamePtr, final MiOpt<MiZalralixMenuNode> menuNodePtr, final boolean isAuto) {
			for(final McWorkspaceDefinition workspaceDefinition : workspaces) {
				// Only an auto restore merges, and only into an entry whose instance name is still
				// unset, so two restores of one link do not share an entry.
				if(isAuto && workspaceDefinition.workspaceLink.equals(workspaceLink) && workspaceDefinition.instanceNamePtr.isNone()) {
					workspaceDefinition.instanceNamePtr = instanceNamePtr;
					return;
				}
				// at most one view based workspace is queued
				if(workspaceLink.getWorkspacePluginId().equalsTS(McWorkspaceLink.getViewBasedPluginId())
						&& workspaceDefinition.workspaceLink.getWorkspacePluginId().equalsTS(McWorkspaceLink.getViewBasedPluginId())) {
					return;
				}
			}
			// Appended entries open in the order they were queued.
			workspaces.add(new McWorkspaceDefinition(workspaceLink, replaceIdPtr, instanceNamePtr, menuNodePtr, isAuto));
		}

		public void launch() {
			for(final McWorkspaceDefinition workspaceDefinition : workspaces) {
				final MiWindowWorkspaceModel workspace = workspaceDefinition.open();
				// Marked after opening because the model only exists once open returns.
				if(workspaceDefinition.isAuto) {
					workspace.markAuto();
				}
			}
		}

		public void clear() {
			// Empties the queue; definitions are not kept between menu responses.
			workspaces.clear();
		}
	}

	@Override
	public MiKey getName() {
		return name;
	}

	// Metadata:

	@Override
	public MiMetadataContext getMetadataContext(final MiMetadataQualifier qualifier) {
		final MiMetadataContext metadataContext = this.clientCallback.getMetadataContext();
		// Wraps the client's metadata context so access is scoped by the given qualifier.
		return McMetadataContext.createQualifyingContext(metadataContext, qualifier);
	}

	// Save and Close Editors:

	@Override
	public void saveAllEditorsAndCloseClient(final MiList<MiIdentifier> dirtyWorkspaceModelIdList, final MiList<MiIdentifier> cleanWorkspaceModelIdList) {
		// Nothing is sent when both id lists are empty.
		if(!dirtyWorkspaceModelIdList.isEmpty() || !cleanWorkspaceModelIdList.isEmpty()) {
			final MiRequestRunner.MiCarrierWindow carrier = requestRunnerHandler.createEditorsSaverAndClientCloserCarrier(dirtyWorkspaceModelIdList, cleanWorkspaceModelIdList);
			this.clientCallback.handleRequestRunner(carrier);
		}
	}

	@Override
	public void handleRequestRunnerWorkspace(final MiRequestRunner.MiCarrierWorkspace runner, final MiIdentifier workspaceId) {
		// The workspace runner is wrapped into a window-level carrier before the client handles
		// it.
		final MiRequestRunner.MiCarrierWindow carrier = requestRunnerHandler.createCarrierWindowFromWs(runner, workspaceId);
		this.clientCallback.handleRequestRunner(carrier);
	}

	@Override
	public void activateWorkspace(final MiIdentifier windowWorkspaceModelId) {
		this.stateCallback.activateWorkspaceById(windowWorkspaceModelId);
	}

	@Override
	public void handleRequestRunnerWindow(final MiRequestRunner.MiBuilderWindow builderWindow, final MiIdentifier dirtyWindowWsId) {
		// As for workspace runners, the builder becomes a window carrier for the client.
		final MiRequestRunner.MiCarrierWindow carrier = requestRunnerHandler.createCarrierWindowFromWin(builderWindow, dirtyWindowWsId);
		this.clientCallback.handleRequestRunner(carrier);
	}

	@Override
	public void setProgressIndicator(final MiOpt<MiIdentifier> windowWorkspaceModelId, final boolean busy) {
		// An empty workspace id is passed through unchanged to the state layer.
		this.stateCallback.setProgressIndicator(windowWorkspaceModelId, busy);
	}

	@Override
	public void clearRequestQueue() {
		// Each open workspace clears its own queue; the window keeps no queue of its own.
		for(final MiWindowWorkspaceModel windowWorkspaceModel : getWindowWorkspaces()) {
			windowWorkspaceModel.clearRequestQueue();
		}
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		final MiRequestContext context = callback.getContext();
		// Routing: a registered workspace id goes to that workspace, an unknown id is answered
		// silently, and no id goes to the state layer.
		final MiOpt<MiIdentifier> workspaceIdPtr = context.getWorkspaceId();
		if(workspaceIdPtr.isDefined()) {
			final MiIdentifier workspaceId = workspaceIdPtr.get();
			final MiOpt<MiWindowWorkspaceModel> windowWorkspaceModel = lookup(workspaceId);
			if(windowWorkspaceModel.isDefined()) {
				return windowWorkspaceModel.get().handleCallback(callback);
			} else {
				if(logger.isWarnEnabled()) {
					logger.warn("Workspace id {} no longer exists - ignoring callback", workspaceIdPtr.get());
				}
				// The workspace is gone, so no dialog or progress is shown; fixed answers are
				// returned instead.
				return handleCallbackSilently(callback);
			}
		} else {
			return stateCallback.handleCallback(callback);
		}
	}

	/**
	 * Answers callbacks for a workspace that no longer exists, without raising dialogs or updating progress indicators.
	 */
	@SuppressWarnings("unchecked")
	private <T> MiOpt<T> handleCallbackSilently(final MiCallbackMethod<T> callback) {
		try {
			// Visitor methods that do not set it leave the return value unset.
			final McReturnValue<T> returnValue = new McReturnValue<>();

			// Fixed answers: a file request gets an empty list, progress updates and warnings get
			// true, entry-in-use gets false; the rest set nothing.
			callback.accept(new MiCallbackMethod.MiVisitor() {

				@Override
				public void fileRequestedCallback(final MiCallbackMethod.MiFileRequestedCallback cb) {
					// The unchecked casts rely on each callback kind's T matching the value set
					// here.
					returnValue.set((T)McTypeSafe.<String> emptyList());
				}

				// Progress handling: just returns

				@Override
				public void updateProgressCallback(final MiCallbackMethod.MiUpdateProgressCallback cb) {
					returnValue.set((T)Boolean.TRUE);
				}

				@Override
				public void notificationCallback(final MiCallbackMethod.MiNotificationCallback cb) {
				}

				@Override
				public void showProgressCallback(final MiCallbackMethod.MiShowProgressCallback cb) {
				}

				@Override
				public void removeProgressCallback(final MiCallbackMethod.MiRemoveProgressCallback cb) {
				}

				@Override
				public void warningCallback(final MiCallbackMethod.MiWarningCallback cb) {
					returnValue.set((T)Boolean.TRUE);
				}

				@Override
				public void errorCallback(final MiCallbackMethod.MiErrorCallback cb) {
				}

				@Override
				public void entryInUseCallback(final MiCallbackMethod.MiEntryInUseCallback cb) {
					returnValue.set((T)Boolean.FALSE);
				}

				// un-handled callbacks

				@Override
				public void fileCreatedCallback(final MiCallbackMethod.MiFileCreatedCallback cb) {
				}

				@Override
				public void setTestSystemMode(final MiCallbackMethod.MiSetTestSystemModeCallback callback) {
				}

			});

			return returnValue.get();
		} catch(final Exception e) {
			// Any exception from the visitor is rethrown wrapped in McError.
			throw McError.create(e);
		}
	}

	// Public:

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter) {
		// The model itself and the window proxy are the only adapters offered; any other class
		// gets null.
		if(adapter.equals(MiWindowModel4Client.class)) {
			return this;
		} else if(adapter.equals(MiWindowProxy4Model.class)) {
			return windowProxy;
		}
		return null;
	}

	@Override
	public void contributeContentSummary(final MiContentSummary contentSummary) {
		// The content summary is filled in by the client callback, not by this window.
		clientCallback.contributeContentSummary(contentSummary);
	}

}
