/*
 * Keeps the client-side model of one workspace: a tree of branches, clumps and workspace panes
 * under a root. The model builds data request trees from that tree, applies the server's data and
 * pane-spec responses back onto the panes, launches extra card or filter panes on demand, and
 * routes callbacks and dialogs to the registered state callback. Several maps carry state from one
 * request to its answer. pendingPaneRequests is keyed by pane-spec request id.
 * outdateDataForRequestMap is keyed by workspace request id. The readyForData flag is set by
 * acquireData. getRoot asserts that replaceDynamicWorkspace (or static creation) has put a root in
 * place before any request or response is handled.
 */
package com.zalralix.client.workspace.model.local.model;

import static com.zalralix.util.errorhandling.McAssert.assertDefined;
import static com.zalralix.util.errorhandling.McAssert.assertFalse;
import static com.zalralix.util.errorhandling.McAssert.assertNotNull;
import static com.zalralix.util.errorhandling.McAssert.assertTrue;

import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.callbacks.MiRequestContext;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.McLayoutMap;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.dialog.MiLayoutMap;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.messages.McMsg;
import com.zalralix.api.messages.MiMsg;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.parsers.workspace.McComponentAttributes;
import com.zalralix.api.parsers.workspace.McWorkspacePaneName;
import com.zalralix.api.parsers.workspace.McWorkspaceParser;
import com.zalralix.api.parsers.workspace.MiWorkspacePaneName;
import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.MeClumpType;
import com.zalralix.api.workspace.MiWorkspaceLayout;
import com.zalralix.api.workspace.MiWorkspaceSpec;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiGenericForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiRestrictionDescriptor;
import com.zalralix.api.workspace.request.connection.MiReversedForeignKeyDescriptor;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse.MiWorkspacePaneDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.client.common.action.McAbstractAction;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.layout.McGlobalDefinitionsResource;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.property.MePropertyConstants;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.requestrunner.McLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.summary.MiContentSummary;
import com.zalralix.client.layer.gui.messagedialog.McMessageDialog;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MePaneUpdateType;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiLaunchHandler;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiPaneReferencePath;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiDataPartitionList;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneDescriptor;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State;
import com.zalralix.client.workspace.model.MiWorkspaceModel4Window;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiForeignKeyConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiMountConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiRestrictionConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiTransparentConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiWithConnection;
import com.zalralix.client.workspace.model.local.model.semantics.McNamePaneMap;
import com.zalralix.client.workspace.model.local.model.tree.McBranchPaneIsInInitMode;
import com.zalralix.client.workspace.model.local.model.tree.McCardWorkspacePaneModel;
import com.zalralix.client.workspace.model.local.model.tree.McFilterWorkspacePaneModel;
import com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModel;
import com.zalralix.client.workspace.model.local.model.tree.McWorkspaceBranchModelUtil;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.analysis.McExpressionAnalyzer;
import com.zalralix.expression.contexts.McParentResolver;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;
import com.zalralix.util.McObject;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiBoolOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.dispose.McDisposable;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiDeque;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

import jaxb.mdml.structure.XeRefreshType;
import jaxb.mwsl.structure.XWorkspaceBase;
import jaxb.mwsl.structure.XeComponentType;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McWorkspaceModel extends McObject implements MiWorkspaceModel {

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceModel.class);
	/**
	 * Request types for which a submittable pane is sent a reuse descriptor with the NO_REFRESH
	 * variant instead of a normal fetch. This applies only when that pane is neither the
	 * requesting pane nor below it; see buildWorkspacePaneRequest.
	 */
	private static final MiSet<MeRequestType> REUSE_DATA_IN_DIRTY_PANE_REQUESTS = McTypeSafe.convertSet(EnumSet.of(MeRequestType.REFRESH, MeRequestType.NAVIGATE_TO_ROW));

	/**
	 * Empty until replaceDynamicWorkspace builds the tree; getRoot asserts it is defined, and
	 * isAnyPaneInInitMode iterates it as a zero-or-one element collection.
	 */
	private MiOpt<MiRoot> workspaceRoot = McOpt.none();

	private final MiWorkspaceProxy4Model workspaceProxy;
	private final MiWorkspaceModel4Window.MiCallback windowCallback;
	private MiKey name;
	private MiText title;
	/**
	 * Returned as is by getActions; the constructor puts the refresh action in it.
	 */
	private final MiList<MiAction> actions = McTypeSafe.createArrayList();

	/**
	 * Set together with cachedLayout in replaceDynamicWorkspace; insertProperties shows "(no
	 * source)" while it is still none.
	 */
	private MiOpt<MiWorkspaceSpec> cachedSpec = McOpt.<MiWorkspaceSpec> none();
	private MiOpt<MiWorkspaceLayout> cachedLayout = McOpt.<MiWorkspaceLayout> none();
	/**
	 * The same synchronizer is handed to the request runner handler, so requestSent and
	 * serverCallbackReceived calls made here and there update one shared object.
	 */
	private final McWorkspaceDataSynchronizer dataReceivedSynchronizer;
	private MiOpt<MiWorkspaceModel4State.MiCallback> stateCallback = McOpt.none();
	/**
	 * Changed only through setWaitingMode and openForEdit, each of which reports the new value to
	 * the state callback.
	 */
	private boolean isWaiting = false;
	/**
	 * Maps the id of each pane-spec request sent by launch to the pane request that caused it.
	 * Entries are removed when the spec response arrives, on a check error for that id, or by
	 * clearRequestQueue. While the map is non-empty, canLaunch restricts new launches.
	 */
	private final MiMap<MiIdentifier, MiPaneRequest> pendingPaneRequests = McTypeSafe.createLinkedHashMap();
	/**
	 * For each workspace request id, the panes whose data goes stale with that request.
	 * handleDataResponse marks them outdated, or markPanesAsUpToDate marks them current; either
	 * path removes the entry.
	 */
	private final MiMap<MiIdentifier, MiSet<MiIdentifier>> outdateDataForRequestMap = McTypeSafe.createLinkedHashMap();
	/**
	 * Collects included layouts from every spec response; putAll means a later layout with the
	 * same name replaces the earlier one.
	 */
	private final MiLayoutMap includeLayoutMap = new McLayoutMap();

	private final McWorkspaceModelRequestRunnerHandler requestRunnerHandler;
	/**
	 * False until acquireData runs. It gates ensureUpToDateData and ensureConstraintsAreSatisfied,
	 * so no follow-up requests start before the initial load.
	 */
	private boolean readyForData = false;
	private boolean useLooseConnectedBranches = false;
	/**
	 * Volatile because it is set from request handling and read inside a runnable queued on the
	 * display thread. While it is true, a second postponed ensure is not queued.
	 */
	private volatile boolean postponedEnsureUpToDateRegistered = false;
	/**
	 * Read once when the class loads; only the exact value "true" selects the old request-tree
	 * code in buildWorkspaceRequestTree and grantLocallyPerformedRequest.
	 */
	private static final boolean USE_OLD_DATA_FETCH_IMPLEMENTATION = System.getProperty("useOldDataFetchImplementation") != null
		&& System.getProperty("useOldDataFetchImplementation").equals("true");

	// Constructors

	McWorkspaceModel(final MiWorkspaceModel4Window.MiCallback windowCallback, final MiWorkspaceProxy4Model workspaceProxy) {
		this.windowCallback = windowCallback;
		this.workspaceProxy = workspaceProxy;
		this.name = McKey.key("Undefined");
		this.title = McText.text("");
		// Created before the request runner handler because the handler constructor takes it.
		this.dataReceivedSynchronizer = new McWorkspaceDataSynchronizer(this);
		this.requestRunnerHandler = new McWorkspaceModelRequestRunnerHandler(this, this.dataReceivedSynchronizer);

		// Refresh action: re-runs the initial data load of the root pane.
		actions.add(new McAbstractAction(new McTitleExpression("### Refresh"), "com.zalralix.refresh") {

			@Override
			public void execute() {
				// Reset first because acquireData asserts readyForData is false and sets it back
				// to true.
				readyForData = false;
				acquireData();
			}

			@Override
			public boolean isEnabled() {
				return true;
			}
		});

		// The listener only writes a debug line when the window disposes the workspace; it
		// releases nothing.
		windowCallback.addDisposeListener(new McDisposable() {

			@Override
			public void dispose() {
				if (logger.isDebugEnabled()) {
					logger.debug("Workspace '{}' - dispose workspace model.", name.asString());
				}
			}
		});

	}

	// MiInit

	public static MiWorkspaceModel4Window createWorkspaceModel(final MiWorkspaceModel4Window.MiCallback wsWindowCallback, final MiWorkspaceProxy4Model workspaceProxy) {

		final McWorkspaceModel workspaceModel = new McWorkspaceModel(wsWindowCallback, workspaceProxy);
		final MiWorkspaceModelSemantics semantics = new McWorkspaceModelSemantics(workspaceProxy.getPaneProxy4Model(), workspaceModel);
		// Parses a static workspace through the semantics object, which is bound to this model;
		// name and title are set afterwards, replacing the "Undefined" key and empty title from
		// the constructor.
		McWorkspaceParser.createStaticWorkspace(semantics);
		workspaceModel.setName(McKey.key("EmptyWorkspace"));
		workspaceModel.setTitle(McText.text("Empty workspace"));

		return workspaceModel;
	}

	private void handleIncludedLayouts(final MiLayoutMap includedLayouts) {
		// putAll, so an included layout whose name is already present is overwritten.
		this.includeLayoutMap.putAll(includedLayouts);
	}

	/**
	 * Explicit layouts go into includeLayoutMap. The implicit ones are limited to at most one by
	 * assertion, and when that one exists it becomes the global definitions resource instead of a
	 * named entry.
	 */
	private void handleIncludedLayouts(final MiIncludeLayouts.MiNameMap includedLayouts) {
		handleIncludedLayouts(includedLayouts.getExplicits());
		assertTrue(includedLayouts.getImplicits().size() <= 1, "Currently only support for max one implicit included layout-fragment");
		final MiOpt<MiDialogLayout> dialogLayout = includedLayouts.getImplicits().valuesTS().getAny();
		if (dialogLayout.isDefined()) {
			McGlobalDefinitionsResource.INSTANCE.setGlobalDefinitions(dialogLayout.get().get());
		}
	}

	@Override
	public void replaceDynamicWorkspace(final MiWrap<MiWorkspaceProxy4Model> wrapedWorkspaceProxy,
		final MiWorkspaceSpecResponse specResponse,
		final MiOpt<MiWorkspaceLink> workspaceLink) {

		final MiWorkspaceSpec workspaceSpec = specResponse.getWorkspaceSpec();
		// Included layouts are registered before the tree is parsed, so resolveIncludedLayout can
		// already answer during parsing.
		handleIncludedLayouts(specResponse.getIncludeLayoutMap());
		final MiKey wsName = workspaceSpec.getPrimaryWorkspaceName();
		final XWorkspaceBase xWs = workspaceSpec.getX(wsName);
		final MiWorkspaceProxy4Model wsProxy = wrapedWorkspaceProxy.unwrap();
		// The semantics use the pane proxy of the wrapped proxy passed in, not the workspaceProxy
		// field, which stays as set by the constructor.
		final MiWorkspaceModelSemantics semantics = new McWorkspaceModelSemantics(specResponse, wsProxy.getPaneProxy4Model(), this);
		this.workspaceRoot = McWorkspaceParser.buildWorkspace(xWs, semantics);
		assertTrue(this.workspaceRoot.isDefined(), "Workspace cannot be null");

		// Runs only after workspaceRoot is assigned, because it walks the branches of the new
		// root.
		registerHideExpressionReferences();

		setName(McWorkspaceParser.getWorkspaceName(xWs));

		// A link's title wins only when it is defined; otherwise the title comes from the
		// workspace definition, just as the name always does.
		if (workspaceLink.isDefined() && workspaceLink.get().getTitle().isDefined()) {
			setTitle(workspaceLink.get().getTitle());
		} else {
			setTitle(McWorkspaceParser.getWorkspaceTitle(xWs));
		}

		setCachedSpec(workspaceSpec);

		setCachedLayout(specResponse.getWorkspaceLayout());

		logWorkspaceSize(specResponse);

	}

	/**
	 * For every branch not hidden statically, partially evaluates its hidden expression in the
	 * basic context. Each variable still left refers to a field, possibly through parent prefixes.
	 * Each parent prefix moves the registration one branch up and strips that prefix. The
	 * remaining tail is registered as a field reference on the pane of the branch reached.
	 * Example: a variable with two parent prefixes is registered on the grandparent branch's pane
	 * under the name left after both prefixes.
	 */
	private void registerHideExpressionReferences() {
		for (final MiBranch branch : this.workspaceRoot.get().getBranchModels(true, true, true, false, false)) {
			if (!branch.isHiddenStatically()) {
				final MiWorkspacePane workspacePane = branch.getWorkspacePane();
				final McExpressionAnalyzer<McBooleanDataValue> analyzer = new McExpressionAnalyzer<>(workspacePane.getHiddenExpression())
					.partiallyEvaluateWithoutErrorHandling(workspacePane.getEvaluationContext(MeEnvironmentContentType.BASIC_CONTEXT));
				for (final MiKey var : analyzer.getVariables()) {
					McParentResolver parentResolver = McParentResolver.create(var);
					MiBranch registerAtBranch = branch;
					while (parentResolver.hasParentReference()) {
						parentResolver = McParentResolver.create(parentResolver.getReferenceTail());
						// get() relies on every parent reference in a hidden expression having a
						// matching parent branch.
						registerAtBranch = registerAtBranch.getParentBranch(true, false).get();
					}
					registerAtBranch.getWorkspacePane().registerFieldReference(parentResolver.getReferenceTail());
				}
			}
		}
	}

	// WorkspaceModelWindowView

	@Override
	public MiWorkspaceModel4State.MiRoot getWorkspaceRoot() {
		// Unlike getRoot, there is no assertion message here; it relies on the root being defined.
		return workspaceRoot.get();
	}

	@Override
	public MiWrap<MiWorkspaceModel4State> getWorkspaceModel4State() {
		return new McWrap<>(this);
	}

	// WorkspaceModelState

	@Override
	public MiRoot getRoot() {
		McAssert.assertDefined(this.workspaceRoot, "Workspace undefined");
		return this.workspaceRoot.get();
	}

	@Override
	public void postponedEnsureUpToDateData() {
		// Queues at most one deferred ensure at a time. Skips queueing when any request runner is
		// pending, or when one is already queued.
		if (!this.isRequestInProgress(false) && !postponedEnsureUpToDateRegistered) {
			postponedEnsureUpToDateRegistered = true;
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// Checked again on the display thread. A runner started in between, or
					// handleRequestRunnerPane clearing the flag, cancels this ensure. The flag
					// goes back to false only after the ensure ran.
					if (!isRequestInProgress(false) && postponedEnsureUpToDateRegistered) {
						getRoot().ensureUpToDateData();
						postponedEnsureUpToDateRegistered = false;
					}
				}
			});
		}
	}

	// WorkspaceModel

	public MiWorkspaceProxy4Model.MiFactory getProxyFactory() {
		return workspaceProxy.getFactory();
	}

	@Override
	public MiWorkspaceModel4Window.MiCallback getWindowCallback() {
		return this.windowCallback;
	}

	// Private methods

	private MiWorkspaceProxy4Model.MiConnectionDescriptor buildConnectionDescriptor(final MiBranch parentBranch, final MiBranch targetBranch) {

		final MiWorkspacePane srcWorkspacePane = parentBranch.getWorkspacePane();

		final MiConnection connection = targetBranch.getConnection();
		final MiWorkspacePane targetWorkspacePane = targetBranch.getWorkspacePane();
		final MiWorkspaceProxy4Model.MiFactory proxyFactory = getProxyFactory();
		// Resolved before dispatch for every connection kind, even though only two visitor cases
		// read it.
		final MiOpt<MiGenericForeignKeyDescriptor> genericForeignKeyDescriptor = srcWorkspacePane.getResolvingForeignKeyDescriptor(connection, targetWorkspacePane);
		final MiWorkspaceProxy4Model.MiConnectionDescriptor connectionDesc = connection.accept(new MiConnection.MiVisitor<MiWorkspaceProxy4Model.MiConnectionDescriptor>() {

			@Override
			public MiWorkspaceProxy4Model.MiConnectionDescriptor visitForeignKeyBinding(final MiForeignKeyConnection connection) {
				assertDefined(genericForeignKeyDescriptor, "Foreign-key: '" + connection.getName().asString() + "' not defined");
				final MiForeignKeyDescriptor foreignKeyDescriptor = genericForeignKeyDescriptor.get().asNormal();
				return proxyFactory.createBindConnection(foreignKeyDescriptor);
			}

			@Override
			public MiWorkspaceProxy4Model.MiConnectionDescriptor visitRestriction(final MiRestrictionConnection connection) {
				assertDefined(genericForeignKeyDescriptor, "Reversed foreign-key: '" + connection.getName().asString() + "' not defined");
				final MiReversedForeignKeyDescriptor revForeignKeyDescriptor = genericForeignKeyDescriptor.get().asReversed();
				final MiRestrictionDescriptor restrictionDescriptor = proxyFactory.createRestrictionDescriptor(revForeignKeyDescriptor);
				return proxyFactory.createRestrictionConnection(restrictionDescriptor);
			}

			@Override
			public MiWorkspaceProxy4Model.MiConnectionDescriptor visitMountConnection(final MiMountConnection connection) {
				return proxyFactory.createMountConnection();
			}

			@Override
			public MiWorkspaceProxy4Model.MiConnectionDescriptor visitWithBinding(final MiWithConnection connection) {
				return proxyFactory.createWithConnection();
			}

			@Override
			public MiWorkspaceProxy4Model.MiConnectionDescriptor visitTransparentConnection(final MiTransparentConnection connection) {
				return proxyFactory.createTransparentConnection();
			}
		});
		return connectionDesc;
	}

	/**
	 * Builds the request node for one pane. When the reuse test below holds, it delegates to
	 * buildReuseDataWorkspacePaneRequest. Otherwise it resolves an optimization variant from the
	 * request properties and the pane's position relative to the requesting pane. Only the
	 * requesting pane passes the original pane request on to getDataPartitions; every other pane
	 * passes none.
	 */
	private MiWorkspaceRequestTreeNode buildWorkspacePaneRequest(
		final MiWorkspaceProxy4Model.MiConnectionDescriptor connectDesc,
		final MiWorkspacePane currentWorkspacePane,
		final MiWrap<MiPaneRequest> originatingPaneRequest,
		final MiIdentifier originatingRequestPaneId,
		final boolean currentPaneIsBelowRequestPane,
		final boolean currentPaneIsImmediateParentOfBoundRequestingPane,
		final boolean hasSideEffects,
		final MiSet<XeRefreshType> refreshFlags) {

		final MiWorkspaceRequestTreeNode componentRequest;

		// All four must hold for reuse. Example: a REFRESH from pane A reaches submittable sibling
		// pane B, which is not below A, so B keeps its data.
		if (!currentWorkspacePane.getId().equalsTS(originatingRequestPaneId)
			&& !currentPaneIsBelowRequestPane
			&& currentWorkspacePane.isSubmittable()
			&& REUSE_DATA_IN_DIRTY_PANE_REQUESTS.containsTS(this.workspaceProxy.getRequestType(originatingPaneRequest))) {
			componentRequest = buildReuseDataWorkspacePaneRequest(connectDesc, currentWorkspacePane, originatingRequestPaneId);
		} else {
			final MiIdentifier wsPaneId = currentWorkspacePane.getId();
			final MiPaneModel4Workspace paneModel = currentWorkspacePane.getPaneModel();
			final MiWorkspaceProxy4Model.MiRequestProperties requestProperties = workspaceProxy.getFactory().createRequestProperties(originatingPaneRequest);
			// True when the pane is already below the requesting pane, or when the branch holding
			// this pane is absent from the requesting branch's parent trail. In both cases the
			// variant is resolved as for a pane below the requester.
			final boolean considerAsBelowRequestingPane = currentPaneIsBelowRequestPane || !this.getRoot().lookupBranch(originatingRequestPaneId).getParentTrail().containsTS(currentWorkspacePane.getParentBranch().get());
			final MeDataFetchOptimizationVariant optimizationVariant = McWorkspaceModelUtils.resolveOptimizationVariant(requestProperties, currentWorkspacePane, originatingRequestPaneId,
				considerAsBelowRequestingPane, currentPaneIsImmediateParentOfBoundRequestingPane, hasSideEffects, refreshFlags);
			final boolean isRequestPane = wsPaneId.equalsTS(originatingRequestPaneId);
			MiOpt<MiWrap<MiPaneRequest>> optPaneRequest = McOpt.none();
			if (isRequestPane) {
				optPaneRequest = McOpt.opt(originatingPaneRequest);
			}
			final MiWrap<MiDataPartitionList> dataPartitions = paneModel.getDataPartitions(optimizationVariant, optPaneRequest);
			final MiWrap<MiPaneDescriptor> paneDesc = paneModel.getPaneDescriptor();
			final MiContainerPaneName paneName = currentWorkspacePane.getContainerPaneName();
			final MiIdentifier containerId = currentWorkspacePane.getPaneContainerDesignator();
			final MiWorkspacePaneRequestDescriptor wsPaneDesc = getProxyFactory().createWorkspacePaneDescriptor(wsPaneId, paneName,
				containerId,
				paneDesc, connectDesc, dataPartitions, getCouplingServicePruningExpression(currentWorkspacePane));
			// The node records whether it is the requesting pane and whether its connection is
			// bound by the immediate parent; buildBranchRequest later reads isBoundActionPane from
			// child nodes.
			componentRequest = getProxyFactory().createRequestTreeNode(wsPaneDesc, isRequestPane, connectDesc.isBoundByImmediateParent());
		}

		return componentRequest;
	}

	/**
	 * Reuse variant of the pane node: it always asks for NO_REFRESH partitions with no pane
	 * request and uses the proxy's reuse descriptor. It still carries the connection and pruning
	 * expression, so the pane keeps its place in the request tree.
	 */
	private MiWorkspaceRequestTreeNode buildReuseDataWorkspacePaneRequest(final MiWorkspaceProxy4Model.MiConnectionDescriptor connectDesc,
		final MiWorkspacePane seedingWorkspacePane,
		final MiIdentifier originatingRequestPaneId) {
		final MiPaneModel4Workspace paneModel = seedingWorkspacePane.getPaneModel();
		final boolean isRequestPane = seedingWorkspacePane.getId().equalsTS(originatingRequestPaneId);
		final MiWrap<MiDataPartitionList> dataPartitions = paneModel.getDataPartitions(MeDataFetchOptimizationVariant.NO_REFRESH, McOpt.<MiWrap<MiPaneRequest>> none());
		final MiContainerPaneName paneName = seedingWorkspacePane.getContainerPaneName();
		final MiIdentifier containerId = seedingWorkspacePane.getPaneContainerDesignator();
		final MiWorkspacePaneRequestDescriptor wsPaneDesc = getProxyFactory().createReuseWorkspacePaneDescriptor(seedingWorkspacePane.getId(), paneName,
			containerId,
			paneModel.getPaneDescriptor(),
			connectDesc, dataPartitions,
			getCouplingServicePruningExpression(seedingWorkspacePane));

		return getProxyFactory().createRequestTreeNode(wsPaneDesc, isRequestPane, connectDesc.isBoundByImmediateParent());
	}

	/**
	 * When the branch holding the pane is not indirectly exposed in the basic context, the
	 * descriptor carries the pane's hidden expression. When it is indirectly exposed, the
	 * descriptor carries constant FALSE, so the pane is never described as prunable.
	 */
	private MiExpression<McBooleanDataValue> getCouplingServicePruningExpression(final MiWorkspacePane seedingWorkspacePane) {
		if (!seedingWorkspacePane.getParentBranch().get().isIndirectlyExposed(MeEnvironmentContentType.BASIC_CONTEXT)) {
			return seedingWorkspacePane.getHiddenExpression();
		} else {
			return McExpressionUtil.FALSE;
		}
	}

	/**
	 * A branch asks for data when it is the root, exposed, indirectly exposed, or dynamically
	 * connected. It also asks when whether it is hidden by context cannot be decided (none). A
	 * branch is skipped only when known to be hidden and none of the other cases apply.
	 */
	private static boolean branchShouldRequestData(final MiBranch branch) {
		if (branch.isRoot()
			|| branch.isExposed(MeEnvironmentContentType.BASIC_CONTEXT)
			|| branch.isIndirectlyExposed(MeEnvironmentContentType.BASIC_CONTEXT)
			|| branch.hasDynamicConnection()
			|| branch.isHiddenByContext(MeEnvironmentContentType.BASIC_CONTEXT).isNone()) {
			return true;
		}
		return false;
	}

	/**
	 * Depth-first search that stops at the first pane whose read implies side effects. A branch
	 * that would not request data is not looked at, and neither is its subtree, so side effects
	 * below skipped branches are ignored.
	 */
	private static boolean hasReadSideEffects(final MiBranch branch) {
		final MiPaneModel4Workspace pane = branch.getWorkspacePane().getPaneModel();


		if (branchShouldRequestData(branch)) {
			boolean hasReadSideEffects = pane.readImpliesSideEffects();
			if (hasReadSideEffects) {
				return true;
			} else {
				for (final MiClump clump : branch.allClumpModels()) {
					for (final MiBranch subBranch : clump.allBranchModels()) {
						hasReadSideEffects = hasReadSideEffects(subBranch);
						if (hasReadSideEffects) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Chooses the branch from which the request tree is built, and returns it with the final
	 * side-effect flag. Action side effects select the root straight away. An INITIALIZE-like
	 * request uses the requesting branch itself. Otherwise the branch moves up as described below,
	 * and any read side effect found under the chosen branch switches the choice to the root.
	 */
	private static MiPair<MiBranch, Boolean> getTopBranchForRequest(final MiRoot root, final MiIdentifier wsPaneId, final boolean hasActionSideEffects, final MeRequestType requestType) {
		boolean hasSideEffects = hasActionSideEffects;
		boolean hasReadSideEffects = false;

		MiBranch branchModel = root;

		if (hasSideEffects == false) {
			branchModel = root.lookupBranch(wsPaneId);
			if (!requestType.isLike(MeRequestType.MeGeneric.INITIALIZE)) {
				//we only need to know if the branch has subbranches with side-effects which can be updated, or if the branch itself has side-effects, to decide the top branch,
				//to do that we need to find the top most ancestor that is indirectly exposed to assure all controlled children are requested
				final boolean needToIdentifyTopmostIndirectlyExposedAncestor = !branchModel.getConnection().isHindrance() || branchModel.hasExternalReferences();
				// Without this step, a child under an indirectly exposed ancestor could be left
				// out of the request. When no such ancestor exists the requesting branch stays the
				// start point.
				if (needToIdentifyTopmostIndirectlyExposedAncestor) {
					final MiOpt<MiBranch> indirectlyExposedAncestor = getTopmostIndirectlyExposedAncestor(branchModel, McOpt.<MiBranch> none());
					if (indirectlyExposedAncestor.isDefined()) {
						branchModel = indirectlyExposedAncestor.get();
					}
				}
				//make sure that all data-dependent children are included
				MiConnection connection = branchModel.getConnection();
				// Climbs while the connection is not a hindrance, so panes whose data depends on
				// their parent are requested with it. Example: pane C under B under root, C's
				// connection not a hindrance but B's is: the loop stops at B.
				while (!connection.isHindrance() && !branchModel.isRoot()) {// set the parent branch as top branch, if any
					final MiOpt<MiClump> parentClump = branchModel.getParentClump();
					assertNotNull(parentClump, "Parent clump should always be defined as the branch is not root");
					branchModel = parentClump.get().getParentBranch(true, false);
					connection = branchModel.getConnection();
				}
				// Read side effects are collected only for the subtree of the branch chosen so
				// far; |= keeps an action side effect that was already true.
				hasReadSideEffects |= hasReadSideEffects(branchModel);
				hasSideEffects |= hasReadSideEffects;
				if (hasSideEffects == true) {// set the root as top branch, if read has side effects
					branchModel = root;
				}

			}

		}
		if (logger.isDebugEnabled()) {
			logger.debug("Use root for request: {}, has side effects (result, action, read): {}", (root == branchModel), new Object[] { hasSideEffects, hasActionSideEffects, hasReadSideEffects });
		}
		return new McPair<>(branchModel, hasSideEffects);

	}

	/**
	 * Walks from the branch's parent up to the root, carrying the last indirectly exposed ancestor
	 * seen. A higher match replaces a lower one, so the topmost wins. Example: parents P1
	 * (indirectly exposed), P2 (not), P3 (indirectly exposed) going up: the result is P3. The
	 * starting branch is never a candidate; none comes back when no ancestor qualifies.
	 */
	private static MiOpt<MiBranch> getTopmostIndirectlyExposedAncestor(final MiBranch branch, final MiOpt<MiBranch> candidate) {
		if (!branch.isRoot()) {
			final MiBranch parent = branch.getParentBranch(true, false).get();
			if (parent.isIndirectlyExposed(MeEnvironmentContentType.BASIC_CONTEXT)) {
				return getTopmostIndirectlyExposedAncestor(parent, McOpt.opt(parent));
			} else {
				return getTopmostIndirectlyExposedAncestor(parent, candidate);
			}
		}

		return candidate;
	}

	/**
	 * Adds to panesToOutdate the panes of branches selected through two derived flags. The current
	 * branch is included when it requests data or all must be outdated. Its sub-branches are
	 * included only when it does not request data but all must be outdated. Example: no data
	 * request and outdate-all true gives true for both. Panes already marked outdated are not
	 * added again.
	 */
	private void prepareOutdateDataForSubBranches(final MiBranch currentBranch, final boolean branchShouldRequestData, final boolean outdateDataForAllBranches,
		final MiSet<MiIdentifier> panesToOutdate) {
		final boolean outdateCurrentBranch = branchShouldRequestData || outdateDataForAllBranches;
		final boolean outdateSubBranches = !branchShouldRequestData && outdateDataForAllBranches;
		final MiCollection<MiBranch> branches = currentBranch.getBranchModels(outdateCurrentBranch, outdateSubBranches, outdateSubBranches, false, false);

		for (final MiBranch subBranch : branches) {
			if (!subBranch.getWorkspacePane().isDataOutdated()) {
				panesToOutdate.add(subBranch.getId());
			}
		}
	}

	private void outDateDataForPanes(final MiSet<MiIdentifier> paneIds) {
		for (final MiIdentifier paneId : paneIds) {
			// Called with the set stored for a request id once its data response arrives.
			this.getRoot().lookupWorkspacePane(paneId).markDataOutDated();
		}
	}

	/**
	 * Recursively builds the request node for currentBranch and its clumps, children first, and
	 * fills panesToOutdate along the way. The requesting pane always requests data even when
	 * otherwise hidden. A branch that does not request data returns none, dropping its whole
	 * subtree from the request. Its panes may still have been put in panesToOutdate by the step
	 * above.
	 */
	private MiOpt<MiWorkspaceRequestTreeNode> buildBranchRequest(final MiBranch parentBranch, final MiBranch currentBranch,
		final MiWrap<MiPaneRequest> paneRequest, final MiIdentifier originatingRequestPaneId, final boolean currentPaneIsBelowRequestPane,
		final boolean hasSideEffect, final MiSet<MiIdentifier> panesToOutdate, final MiSet<XeRefreshType> refreshFlags) {
		final MiList<MiWorkspaceRequestTreeNode> subPaneRequestList = McTypeSafe.createArrayList();
		final MiWorkspacePane currentWorkspacePane = currentBranch.getWorkspacePane();
		final boolean branchShouldRequestData = branchShouldRequestData(currentBranch) || currentBranch.getId().equalsTS(originatingRequestPaneId);
		final boolean isOutdateDataForAllPanes = workspaceProxy.outdateDataForAllPanes(paneRequest);
		// Everything below the requesting pane is treated as if the proxy had asked to outdate all
		// panes.
		final boolean mustOutdateDataForAllPanes = isOutdateDataForAllPanes || currentPaneIsBelowRequestPane;
		prepareOutdateDataForSubBranches(currentBranch, branchShouldRequestData, mustOutdateDataForAllPanes, panesToOutdate);

		if (!branchShouldRequestData) {
			if (logger.isDebugEnabled()) {
				logger.debug("Skip request for branch (incl. sub-branches): '{}', id: '{}'", new Object[] { currentBranch.getWorkspacePane().getName().asString(), currentBranch.getWorkspacePane()
					.getTitle().asString() },
					currentBranch.getWorkspacePane().getId());
			}
			return McOpt.none();
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Build request for pane: '{}', id: '{}'", new Object[] { currentWorkspacePane.getName().asString(), currentWorkspacePane.getTitle().asString() }, currentWorkspacePane.getId());
		}

		boolean currentPaneIsImmediateParentOfBoundRequestingPane = false;
		// Once the current pane is the requester, every clump below it is built as lying below the
		// requesting pane; that is passed down to children without changing the value used for
		// this pane's own node.
		boolean currentPaneIsBelowCurrentPane = currentPaneIsBelowRequestPane;

		for (final MiClump clump : currentBranch) {
			if (logger.isTraceEnabled()) {
				logger.trace("Build request for clump: '{}'", clump.getName().asString());
			}

			currentPaneIsBelowCurrentPane |= originatingRequestPaneId.equalsTS(currentWorkspacePane.getId());
			final MiList<MiWorkspaceRequestTreeNode> subPaneRequests = buildClumpRequest(currentBranch, clump, paneRequest,
				originatingRequestPaneId, currentPaneIsBelowCurrentPane, hasSideEffect,
				panesToOutdate, refreshFlags);

			for (final MiWorkspaceRequestTreeNode subPaneRequest : subPaneRequests) {
				// Any child node that is a bound action pane makes this branch its immediate
				// parent, which feeds the optimization variant of this node.
				currentPaneIsImmediateParentOfBoundRequestingPane |= subPaneRequest.isBoundActionPane();
				subPaneRequestList.add(subPaneRequest);
			}
		}

		// The pane is marked outdated at once, while the branch's data status is refreshed later
		// on the UI thread, after the request has been built.
		currentBranch.getWorkspacePane().markDataOutDated();

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				currentBranch.updateDataStatus();
			}
		});

		// The connection is resolved against the parent branch passed in. For the top branch of a
		// request, that parent may be the top branch itself (see buildWorkspaceRequest).
		final MiWorkspaceProxy4Model.MiConnectionDescriptor connectDesc = buildConnectionDescriptor(parentBranch, currentBranch);

		final MiWorkspaceRequestTreeNode treeNodeRequest = buildWorkspacePaneRequest(
			connectDesc,
			currentWorkspacePane,
			paneRequest,
			originatingRequestPaneId,
			currentPaneIsBelowRequestPane,
			currentPaneIsImmediateParentOfBoundRequestingPane,
			hasSideEffect,
			refreshFlags);

		// Children are attached after the node exists, in the order their clumps were iterated.
		for (final MiWorkspaceRequestTreeNode subPaneRequest : subPaneRequestList) {
			treeNodeRequest.addRequestTreeNode(subPaneRequest);
		}

		return McOpt.opt(treeNodeRequest);
	}

	/**
	 * Builds one node per branch in the clump, passing the branch that owns the clump as parent.
	 * Branches that return none are left out, so an empty list means nothing in this clump needs
	 * data.
	 */
	private MiList<MiWorkspaceRequestTreeNode> buildClumpRequest(
		final MiBranch parentBranch,
		final MiClump clump,
		final MiWrap<MiPaneRequest> paneRequest,
		final MiIdentifier originatingRequestPaneId,
		final boolean currentPaneIsBelowRequestPane,
		final boolean hasSideeffect,
		final MiSet<MiIdentifier> panesToOutdate,
		final MiSet<XeRefreshType> refreshFlags) {
		final MiList<MiWorkspaceRequestTreeNode> paneRequestList = McTypeSafe.createArrayList();

		for (final MiBranch branch : clump.getBranchModels(false, true, false)) {
			final MiOpt<MiWorkspaceRequestTreeNode> optPaneRequests = buildBranchRequest(parentBranch, branch, paneRequest, originatingRequestPaneId, currentPaneIsBelowRequestPane, hasSideeffect,
				panesToOutdate, refreshFlags);
			if (optPaneRequests.isDefined()) {
				paneRequestList.add(optPaneRequests.get());
			}
		}

		return paneRequestList;
	}

	/**
	 * Builds the data request tree for one pane request. The old mechanism picks a top branch and
	 * recurses from it. The new mechanism hands the work to McWorkspaceRequestTreeResolver, the
	 * only one of the two that reads forceIncludePanesInRequest. Both fill panesToOutdate. The
	 * result is none when no branch needed data.
	 */
	MiOpt<MiWorkspaceRequestTree> buildWorkspaceRequestTree(
		final MiWrap<MiPaneRequest> paneRequest,
		final MiIdentifier wsPaneId,
		final MiSet<MiIdentifier> panesToOutdate,
		final MiSet<XeRefreshType> refreshFlags,
		final MiSet<MiIdentifier> forceIncludePanesInRequest) {

		final MiOpt<MiWorkspaceRequestTreeNode> requestBranch;
		if (useOldRequestMechanism()) {
			final MiRoot root = this.getRoot();
			// A WORKSPACE refresh flag counts like an action with side effects, so the request is
			// built from the root.
			final boolean actionHasSideEffects = workspaceProxy.actionImpliesSideEffects(paneRequest) || refreshFlags.containsTS(XeRefreshType.WORKSPACE);
			final MiPair<MiBranch, Boolean> topBranchResult = getTopBranchForRequest(root, wsPaneId, actionHasSideEffects, workspaceProxy.getRequestType(paneRequest));
			final MiBranch topBranch = topBranchResult.getFirst();
			final boolean requestHasSideEffects = topBranchResult.getSecond();
			final MiWorkspacePane workspacePane = topBranch.getWorkspacePane();
			if (logger.isDebugEnabled()) {
				logger.debug("Request pane: perspective name: {}, id: {}", paneRequest.unwrap().getPaneName(), wsPaneId);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Top-branch in request: '{}', actionHasSideEffects: {}", new Object[] { topBranch.getName().asString(), workspacePane.getId().toString() }, actionHasSideEffects);
			}
			requestBranch = buildWorkspaceRequest(topBranch, paneRequest, wsPaneId, requestHasSideEffects, panesToOutdate, refreshFlags);
			logTreeBranchExposed(topBranch, "");
		} else {
			requestBranch = new McWorkspaceRequestTreeResolver(this, paneRequest, wsPaneId, refreshFlags, forceIncludePanesInRequest).buildWorkspaceRequest(panesToOutdate);
		}
		if (requestBranch.isDefined()) {
			final MiWorkspaceRequestTree requestTree = requestBranch.get().toTree();
			if (logger.isDebugEnabled()) {
				// requestTree.size() is computed only for the debug log.
				logRequestSize(workspaceProxy.getRequestType(paneRequest), requestTree);
			}
			return McOpt.opt(requestTree);
		}

		return McOpt.none();
	}

	public static boolean useOldRequestMechanism() {
		return USE_OLD_DATA_FETCH_IMPLEMENTATION;
	}

	private void logWorkspaceSize(final MiWorkspaceSpecResponse specResponse) {
		if (logger.isDebugEnabled()) {
			int numberOfContainers = 0;
			// Counts pane spec responses by iterating them; each response is reported as one
			// container next to the number of workspace panes in the tree.
			final Iterator<MiPaneSpecResponse> paneSpecResponses = specResponse.getPaneSpecResponses().iterator();
			while (paneSpecResponses.hasNext()) {
				numberOfContainers++;
				paneSpecResponses.next();
			}
			logger.debug("Workspace '{}' contains {} workspace panes based on {} containers", getName().asString(), getRoot().allWorkspacePanes().size(), numberOfContainers);
		}
	}

	private void logRequestSize(final MeRequestType requestType, final MiWorkspaceRequestTree requestTree) {
		if (logger.isDebugEnabled()) {
			logger.debug("Workspace '{}'; request of type {} contains {} nodes", getName().asString(), requestType, requestTree.size());
		}
	}

	private MiOpt<MiWorkspaceRequestTreeNode> buildWorkspaceRequest(final MiBranch topBranch, final MiWrap<MiPaneRequest> paneRequest,
		final MiIdentifier wsPaneId, final boolean requestHasSideEffects,
		final MiSet<MiIdentifier> panesToOutdate,
		final MiSet<XeRefreshType> refreshFlags) {

		// When the top branch is the requester itself, the whole request, including the top pane,
		// is built as lying below the requesting pane, so every pane in it is outdated.
		final boolean currentPaneIsBelowRequestPane = wsPaneId.equalsTS(topBranch.getId());
		final MiOpt<MiBranch> optParentBranch = topBranch.getParentBranch(true, false);
		final MiBranch parentBranch; //has no meaning if the top branch has no side effects
		if (optParentBranch.isDefined()) {
			parentBranch = optParentBranch.get();
		} else {
			// The root has no parent branch, so it serves as its own parent when its connection
			// descriptor is built.
			parentBranch = topBranch;
		}

		return buildBranchRequest(parentBranch, topBranch, paneRequest, wsPaneId, currentPaneIsBelowRequestPane, requestHasSideEffects, panesToOutdate, refreshFlags);
	}

	// Logs the branch tree of a request for debugging
	private void logTreeBranchExposed(final MiBranch branch, final String indent) {
		if (logger.isDebugEnabled()) {
			// An empty indent marks the outermost call, so the header line is written only once
			// per tree.
			if (indent.equals("")) {
				logger.debug("Request branches:");
			}
			final MiWorkspacePane workspacePane = branch.getWorkspacePane();
			if (logger.isDebugEnabled()) {
				logger.debug(indent + "{}: {} ({}) exposed: {}, id: {}", workspacePane.getType(), workspacePane.getTitle().asString(), branch.getName().asString(),
					branch.isExposed(MeEnvironmentContentType.BASIC_CONTEXT),
					workspacePane.getId().asString());
			}
			for (final MiClump clump : branch.allClumpModels()) {
				for (final MiBranch subBranch : clump.allBranchModels()) {
					logTreeBranchExposed(subBranch, indent + "  ");
				}
			}
		}
	}

	// Display callback

	@Override
	public boolean isWaiting() {
		return isWaiting;
	}

	void setWaitingMode(final MiIdentifier wsPaneId) {
		// Notifies the state callback only on the change from not waiting to waiting; repeated
		// calls while waiting do nothing.
		if (!isWaiting) {
			isWaiting = true;
			updateWaitingStateOfWsState(wsPaneId);
		}
	}

	private void updateWaitingStateOfWsState(final MiIdentifier wsPaneId) {
		// Without a registered state callback the waiting state is only kept in the field.
		if (stateCallback.isDefined()) {
			stateCallback.get().waitingStateChanged(findWsPaneStateId(wsPaneId), isWaiting);
		}
	}

	/**
	 * Translates a model pane id into the id of its state-side counterpart; none when the pane has
	 * no callback registered.
	 */
	private MiOpt<MiIdentifier> findWsPaneStateId(final MiIdentifier wsPaneId) {
		final MiOpt<MiWorkspaceModel4State.MiWorkspacePane.MiCallback> workspacePaneState = this.getRoot().lookupWorkspacePane(wsPaneId).getCallback();
		if (workspacePaneState.isDefined()) {
			return McOpt.opt(workspacePaneState.get().getId());
		} else {
			return McOpt.none();
		}
	}

	void openForEdit(final MiIdentifier wsPaneId) {
		if (logger.isDebugEnabled()) {
			logger.debug("Workspace '{} - open for edit = {}.", name.asString(), wsPaneId.isDefined());
		}
		// Cleared and reported even if the model was not waiting.
		this.isWaiting = false;
		updateWaitingStateOfWsState(wsPaneId);
	}

	void removeProgress() {
		if (stateCallback.isDefined()) {
			stateCallback.get().removeProgress();
		}

	}

	@Override
	public boolean isAnyPaneInInitMode() {
		// With no root the loop does not run and the result is false.
		for (final MiRoot root : workspaceRoot) {
			final MiCollection<MiBranch> matchingBranches = root.getBranchModels(
				true, true, true, true, true, McBranchPaneIsInInitMode.getInstance());
			if (!matchingBranches.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Workspace {} - had pane in init mode {}", name.asString(), matchingBranches.iterator().next());
				}
				return true;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Workspace {} - had no pane in init mode", name.asString());
		}
		return false;
	}

	/**
	 * Asks the request runner handler which pane is currently requesting data and maps that id to
	 * its branch; none while no pane is requesting.
	 */
	private MiOpt<MiBranch> getCurrentDataRequestingBranch() {
		final MiOpt<MiIdentifier> paneIdRequestingData = requestRunnerHandler.getPaneIdRequestingData();
		if (paneIdRequestingData.isDefined()) {
			return McOpt.opt(getRoot().lookupBranch(paneIdRequestingData.get()));
		} else {
			return McOpt.none();
		}
	}

	void showProgress() {
		if (stateCallback.isDefined()) {
			stateCallback.get().showProgress();
		}
	}

	@Override
	public void registerCallback(final MiWorkspaceModel4State.MiCallback callback) {
		this.stateCallback = McOpt.opt(callback);
	}

	@Override
	public MiOpt<MiIdentifier> getEditablePendingPane() {
		final MiOpt<MiIdentifier> modelId = requestRunnerHandler.getEditablePaneId();
		// The handler's model pane id is translated to the state id, so callers on the state side
		// can match it against their panes.
		return modelId.isDefined() ? findWsPaneStateId(modelId.get()) : McOpt.<MiIdentifier> none();
	}

	// Window callback

	@Override
	public boolean isRequestInProgress(final boolean onlyWaitingStateRunners) {
		// true asks only about runners in waiting state; false about any pending runner, as used
		// by postponedEnsureUpToDateData.
		return onlyWaitingStateRunners ? hasPendingWaitingStateRunners() : hasPendingRequestRunners();
	}

	private boolean hasPendingWaitingStateRunners() {
		return requestRunnerHandler.hasPendingWaitingStateRunner();
	}

	@Override
	public void waitForServerResponse() {
		dataReceivedSynchronizer.waitForServerResponse();

	}

	@Override
	public void blockRequest() {
		windowCallback.blockRequest();
	}

	@Override
	public void releaseRequest() {
		windowCallback.releaseRequest();
	}

	@Override
	public void acquireData() {
		// Must not run twice without a reset in between. The refresh action is the path that
		// resets it before calling again.
		assertFalse(readyForData, "Acquire Data should be called only initially");
		readyForData = true;
		if (logger.isInfoEnabled()) {
			logger.info("Workspace '{}' initializing data", name.asString());
		}
		// Only the root pane starts loading here; other panes get their data through the request
		// trees that load builds.
		final MiPaneModel4Workspace paneModel = getRoot().getWorkspacePane().getPaneModel();
		paneModel.acquireData();
	}

	// Server callback

	private MiWorkspacePane handlePaneResponse(final MiWorkspacePaneDataResponse workspacePaneDataResponse, final MeRequestType requestType,
		final MePaneUpdateType updateType) {

		final MiIdentifier workspacePaneId = workspacePaneDataResponse.getWorkspacePaneId();
		final MiWorkspacePane workspacePane = this.getRoot().lookupWorkspacePane(workspacePaneId);

		final MiPaneDataResponse paneDataResponse = workspacePaneDataResponse.getPaneDataResponse();
		if (paneDataResponse.getPaneDataValue().isNoAccess()) {
			workspacePane.markNoAccess();
			// Each child branch gets its data status updated right away, since no data will arrive
			// for it.
			for (final MiBranch child : workspacePane.getParentBranch().get().getBranchModels(false, true, true, false, true)) {
				child.getWorkspacePane().markNoAccess();
				child.updateDataStatus();
			}
		}

		if (paneDataResponse.getPaneDataValue().isOutdated()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Outdated data response for pane: {}: '{}' {}",
					workspacePane.getType(), workspacePane.getName().asString(), workspacePane.getTitle().asString());
			}
			workspacePane.markDataOutDated();
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Data response for pane: {}: '{}' {}",
					workspacePane.getType(), workspacePane.getName().asString(), workspacePane.getTitle().asString());
			}
			if (logger.isTraceEnabled()) {
				logger.trace("Received data: {}", paneDataResponse);
			}
			workspacePane.handleDataResponse(paneDataResponse, requestType, updateType);
		}

		if (workspacePane.getParentBranch().isDefined()) {
			final MiBranch branch = workspacePane.getParentBranch().get();
			branch.updateDataStatus();
		}

		return workspacePane;
	}

	@Override
	public void handleDataResponse(final MiWorkspaceDataResponse dataResponse) {
		// Redraw is turned off through the state callback before any pane changes.
		allowRedraw(false);
		final MiIdentifier requestId = dataResponse.getRequestId();
		if (logger.isDebugEnabled()) {
			logger.debug("Workspace '{}' receives dataResponse: {}", name, dataResponse);
		}

		// The stored set is removed while it is applied, so a second response with the same
		// request id finds no entry.
		if (this.outdateDataForRequestMap.containsKeyTS(requestId)) {
			outDateDataForPanes(this.outdateDataForRequestMap.removeTS(requestId).get());
		}

		final MeRequestType requestType = requestRunnerHandler.getRequestType(requestId);

		final MiList<MiWorkspacePane> panesGettingData = McTypeSafe.createArrayList();

		for (final MiWorkspaceDataResponse.MiWorkspacePaneDataResponse workspacePaneDataResponse : dataResponse.getPaneDataResponses()) {
			// The update type is looked up per pane from the request runner handler, so one
			// response can mix full updates with panes that only get the outdated mark.
			final MePaneUpdateType updateType = requestRunnerHandler.getUpdateTypeForPane(requestId, workspacePaneDataResponse.getWorkspacePaneId());
			final MiWorkspacePane wsPane = handlePaneResponse(workspacePaneDataResponse, requestType, updateType);
			if (updateType != MePaneUpdateType.ONLY_OUTDATED_MARK) {
				panesGettingData.add(wsPane);
			}
		}

		// Completion is signalled only after every pane in the response has received its data, so
		// listeners see the whole response. Panes with ONLY_OUTDATED_MARK are left out.
		for (final MiWorkspacePane wsPane : panesGettingData) {
			wsPane.dataUpdateComplete(requestType);
		}

		if (logger.isDebugEnabled(McStandardMarkers.WORKSPACE_MODEL_REQUEST_TYPE)) {
			logger.debug(McStandardMarkers.WORKSPACE_MODEL_REQUEST_TYPE, "Type={}.", requestType);
		}

		// Update appearance of whole workspace since this might have changed due to data update.
		getRoot().updateAppearance();

		// Runs last, after appearance is updated, so constraint checks see the new data.
		ensureConstraintsAreSatisfied();
	}

	/**
	 * Completes the pending panes created by launch once their spec arrives. A response whose
	 * request id has no pending entry throws. Each pane named must still be pending. Each pane is
	 * completed with the data providers of the saved pane request; then the branch above its clump
	 * is told about the new child, and the pane's launches start.
	 */
	@Override
	public void handlePaneSpecResponse(final MiAdditionalWorkspacePaneResponse response) {
		final MiIdentifier requestId = response.getRequestId();

		final MiOpt<MiPaneRequest> savedPaneRequest = pendingPaneRequests.removeTS(requestId);

		if (savedPaneRequest.isNone()) {
			throw McError.createNullPointerException("Pane request must exist when handling pane spec response");
		}

		final MiPaneRequest paneRequest = savedPaneRequest.get();

		handleIncludedLayouts(response.getIncludeLayoutMap());
		for (final MiAdditionalWorkspacePaneResponse.MiPaneSpec workspacePaneSpecResponse : response.getPaneSpecResponses()) {
			final MiWorkspacePane wsPane = this.getRoot().lookupWorkspacePane(workspacePaneSpecResponse.getWorkspacePaneId());
			assertTrue(wsPane.isPending(), "A new spec was received for a non-pending workspace pane");
			final MiOpt<MiList<MiDataProvider>> dataProviders = paneRequest.getDataProviders();
			wsPane.complete(dataProviders, workspacePaneSpecResponse.getPaneSpecResponse());
			final MiBranch branchModel = this.getRoot().lookupBranch(wsPane.getId());
			final MiClump parentClump = branchModel.getParentClump().get();
			// The parent branch of the clump holding the new branch is the one whose state gets
			// the new child.
			final MiBranch callbackBranch = parentClump.getParentBranch(true, true);
			callbackBranch.updateStateWithNewChild(branchModel);
			wsPane.startLaunches();
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Create new PaneModel based on {}", response.getPaneSpecResponses());
		}

	}

	// WorkspaceModelProperties

	@Override
	public MiKey getName() {
		return this.name;
	}

	@Override
	public MiText getTitle() {
		return this.title;
	}

	@Override
	public void setName(final MiKey name) {
		this.name = name;
	}

	@Override
	public void setTitle(final MiText title) {
		this.title = title;
	}

	// Workspace model property provider

	@Override
	public void insertProperties(final MiPropertyTreeNode rootNode) {
		// The primary spec resource becomes the spec node. Every other sub-workspace resource is
		// added beneath that node; entries whose key equals the primary name are skipped, so the
		// primary appears once.
		final MiOpt<MiWorkspaceSpec> specPtr = getCachedSpec();
		final MiKey specProperty = MePropertyConstants.SPEC.getProperty();

		final MiPropertyTreeNode specNode;
		if (specPtr.isDefined()) {
			final MiWorkspaceSpec spec = specPtr.get();
			specNode = rootNode.addResourceProperty(specProperty, spec.get(spec.getPrimaryWorkspaceName()));
			for (final Map.Entry<MiKey, McFileResource> subWorkspace : spec.getAll()) {
				if (!subWorkspace.getKey().equalsTS(spec.getPrimaryWorkspaceName())) {
					specNode.addResourceProperty(specProperty, subWorkspace.getValue());
				}
			}
		} else {
			specNode = rootNode.addProperty(specProperty, "(no source)");
		}
		// The property provider adds the tree, name and title under the spec node, or under the
		// "(no source)" node when no spec is cached.
		new McWorkspaceModelPropertyProvider(getRoot(), getName(), getTitle()).insertProperties(specNode);
	}

	// WorkspaceModelActions

	@Override
	public MiOpt<MiWorkspaceLayout> getCachedLayout(final MiKey layoutName) {
		// The single cached layout is returned whatever layoutName is passed.
		return cachedLayout;
	}

	private void setCachedLayout(final MiWorkspaceLayout layout) {
		this.cachedLayout = McOpt.opt(layout);
	}

	// <--------------------------------Layout resolution---------------------------

	@Override
	public MiOpt<MiDialogLayout> resolveIncludedLayout(final MiLayoutName layoutName) {
		// Lookup in layouts gathered from every spec response so far, including those for launched
		// panes.
		return this.includeLayoutMap.getOptTS(layoutName);
	}

	private MiOpt<MiWorkspaceSpec> getCachedSpec() {
		return this.cachedSpec;
	}

	private void setCachedSpec(final MiWorkspaceSpec spec) {
		this.cachedSpec = McOpt.opt(spec);
	}

	@Override
	public Collection<MiAction> getActions() {
		return this.actions;
	}

	// WorkspaceActionProxy4Model

	@Override
	public void launch(
		final MiWorkspacePane launchingWorkspacePane,
		final MiWrap<MiPaneRequest> paneRequest,
		final XeComponentType paneType,
		final MiKey paneName,
		final MiContainerPaneName containerPaneName,
		final MiLayoutView viewName,

		final MiLaunchHandler launchHandler, final MeLaunchType launchType) {
		if (canLaunch(paneRequest)) {
			// getPluginId().get() relies on the pane request always carrying a plugin id.
			final McPaneLaunch launchWorkspacePane = addPendingWorkspacePane(launchingWorkspacePane, paneType, paneName, containerPaneName, paneRequest.unwrap().getPluginId().get(), paneRequest
				.unwrap()
				.getLayoutFileName(),
				viewName);
			launchWorkspacePane.workspacePane.prepareLaunch(launchHandler, launchType, viewName);

			if (!launchWorkspacePane.reuse) {
				final MiWrap<MiWorkspacePaneSpecRequest> workspacePaneRequest = getProxyFactory().createPaneSpecRequest(this.name, launchWorkspacePane.workspacePane.getId(), paneRequest);
				// Stored before the request is sent, so handlePaneSpecResponse finds the entry
				// whenever the answer arrives.
				pendingPaneRequests.put(workspacePaneRequest.unwrap().getId(), paneRequest.unwrap());
				getWindowCallback().doAdditionalWorkspacePaneSpecRequest(workspacePaneRequest);
			}

			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					launchWorkspacePane.workspacePane.launch();
				}
			});
		}
	}

	@SuppressWarnings({ "PMD.NPathComplexity" })
	private boolean canLaunch(final MiWrap<MiPaneRequest> paneRequest) {
		if (pendingPaneRequests.isEmpty()) {
			return true;
		} else {
			final MiOpt<MiForeignKeyDescriptor> fkDescriptor = paneRequest.unwrap().getFkDescriptor();
			if (fkDescriptor.isDefined()) {
				for (final MiPaneRequest pendingPaneRequest : this.pendingPaneRequests.valuesTS()) {
					if (pendingPaneRequest.getFkDescriptor().isDefined() && pendingPaneRequest.getFkDescriptor().get().equals(fkDescriptor.get())) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Result of addPendingWorkspacePane: the pane to launch, and whether it already existed, in
	 * which case no spec request is sent.
	 */
	private static final class McPaneLaunch {
		private final MiWorkspacePane workspacePane;
		private final boolean reuse;

		private McPaneLaunch(final MiWorkspacePane workspacePane, final boolean reuse) {
			this.workspacePane = workspacePane;
			this.reuse = reuse;
		}
	}

	/**
	 * Builds component attributes for the launched pane, then reuses a matching pane in the target
	 * sheaf or creates a pending one. A wizard that opens in the launching pane's own container
	 * takes that pane's container designator and connection. It is placed in the default sheaf of
	 * the detached clump one branch level up, as a sibling. Every other launch gets a fixed
	 * connection under the launching branch's detached clump.
	 */
	private McPaneLaunch addPendingWorkspacePane(final MiWorkspacePane launchingWorkspacePane, final XeComponentType paneType, final MiKey paneName,
		final MiContainerPaneName containerPaneName, final MiPluginId panePluginId, final MiLayoutName layoutFileName,
		final MiLayoutView viewName) {
		final MiWorkspacePaneName workspacePaneName = McWorkspacePaneName.create(paneName);
		final McComponentAttributes.McBuilder<?> attrBuilder = McComponentAttributes.McBuilder.create(workspacePaneName, containerPaneName, panePluginId, paneType);
		attrBuilder.isManualSearch(MiBoolOpt.TRUE).layoutName(layoutFileName);
		if (paneType == XeComponentType.WIZARD) {
			// Wizards always get the empty layout view; viewName is used only for other pane
			// types.
			attrBuilder.layoutView(McLayoutView.emptyLayoutView());
		} else {
			attrBuilder.layoutView(viewName);
		}
		final boolean specificPaneContainerDesignatorNeeded;
		final MiConnection connection;
		final MiSheaf parentSheaf;
		if (paneType == XeComponentType.WIZARD && containerPaneName.equalsTS(launchingWorkspacePane.getContainerPaneName())) {
			specificPaneContainerDesignatorNeeded = true;
			attrBuilder.paneContainerDesignator(launchingWorkspacePane.getPaneContainerDesignator());
			connection = launchingWorkspacePane.getParentBranch().get().getConnection();
			parentSheaf = launchingWorkspacePane.getParentBranch().get().getParentClump().get().getParentBranch(true, false).getDetachedClumpModel().getDefaultSheaf();
		} else {
			specificPaneContainerDesignatorNeeded = false;
			connection = McWorkspaceModelPane.createFixConnection();
			parentSheaf = launchingWorkspacePane.getParentBranch().get().getDetachedClumpModel().getDefaultSheaf();
		}
		if (paneType == XeComponentType.SEARCH) {
			// Search panes launched this way are built without a root filter path.
			attrBuilder.hasRootFilterPath(false);
		}
		final MiWorkspaceSemantics.MiComponentAttributes attributes = attrBuilder.build();
		final MiOpt<MiWorkspacePane> existingSuitablePane = getExistingSuitablePane(parentSheaf, connection, attributes, specificPaneContainerDesignatorNeeded);
		final MiWorkspacePane wsPane;
		boolean reuse;
		if (existingSuitablePane.isNone()) {
			// Only PRINT_CARD, WIZARD and SEARCH can be created; any other type throws before a
			// branch is added.
			switch (paneType) {
			case PRINT_CARD:
			case WIZARD:
				wsPane = new McCardWorkspacePaneModel(this, attributes);
				break;
			case SEARCH:
				wsPane = new McFilterWorkspacePaneModel(this, attributes);
				break;
			default:
				throw McError.create("Pending workspace pane of type '" + paneType + "' not supported");
			}

			// The branch is added to the sheaf before contentChanged is signalled on the root, so
			// listeners already see the pending branch.
			final MiBranch pendingBranch = new McWorkspaceBranchModel(this, wsPane, connection, true);
			parentSheaf.add(pendingBranch);
			if (logger.isDebugEnabled()) {
				logger.debug("Create new (pending) workspace pane based on {}", wsPane);
			}
			if (logger.isTraceEnabled()) {
				logger.trace("Parent Branch {}\n(pending)Branch {}", pendingBranch.getParentBranch(false, false).get(), pendingBranch);
			}

			getRoot().contentChanged();
			reuse = false;
		} else {
			wsPane = existingSuitablePane.get();
			reuse = true;
		}
		return new McPaneLaunch(wsPane, reuse);
	}

	/**
	 * Returns the first branch in sheaf order whose connection equals the given one and whose pane
	 * matches the attributes. The container designator is compared only when asked.
	 */
	private MiOpt<MiWorkspacePane> getExistingSuitablePane(final MiSheaf parentSheaf, final MiConnection connection, final MiWorkspaceSemantics.MiComponentAttributes attributes,
		final boolean paneContainerDesignatorMatters) {
		for (final MiBranch branch : parentSheaf) {
			final MiWorkspacePane workspacePane = branch.getWorkspacePane();
			if (branch.getConnection().equalsTS(connection) && workspacePane.matchesAttributes(attributes, false, paneContainerDesignatorMatters)) {
				return McOpt.opt(workspacePane);
			}
		}
		return McOpt.none();
	}

	// WorkspaceCallbackProxy4Model

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// A callback with a pane id is handled by that pane; one without is passed to the state
		// callback, which must then be registered.
		final MiRequestContext context = callback.getContext();
		final MiOpt<MiIdentifier> paneIdPtr = context.getPaneId();
		if (paneIdPtr.isDefined()) {
			final MiWorkspacePane pane = this.getRoot().lookupWorkspacePane(paneIdPtr.get());
			try {
				// For a check error, the pending pane request of that workspace request is dropped
				// and the state callback is told before the pane handles it.
				if (isCheckError(callback)) {
					handleCheckError(context);
				}
				// Inform that the server has responded.
				dataReceivedSynchronizer.serverCallbackReceived();

				final MiOpt<T> result = pane.handleCallback(callback);

				// After a non-error callback the synchronizer is marked as waiting for the server
				// again, pairing with serverCallbackReceived above.
				if (!isCheckError(callback)) {
					dataReceivedSynchronizer.requestSent();
				}
				return result;
			} catch (final RemoteException e) {
				throw McError.create(e);
			}
		} else {
			assertDefined(this.stateCallback, "The state callback should be defined when a server callback should be shown by the workspace segment.");
			return this.stateCallback.get().handleCallback(callback);
		}
	}

	private <T> void handleCheckError(final MiRequestContext context) {
		updatePendingPaneRequestsOnCheckError(context.getWorkspaceRequestId());
		if (this.stateCallback.isDefined()) {
			// true marks the disallowed operation as coming from a check error;
			// handleRequestRunnerPane passes false for a request refused on the client.
			this.stateCallback.get().disallowedOperationRequested(true);
		}
	}

	private <T> boolean isCheckError(final MiCallbackMethod<T> callback) {
		return callback instanceof MiCallbackMethod.MiErrorCallback;
	}

	/**
	 * Removes the pending pane request that belongs to the workspace request of a check error.
	 */
	private void updatePendingPaneRequestsOnCheckError(final MiOpt<MiIdentifier> wsRequestId) {
		if (logger.isDebugEnabled()) {
			logger.debug("Workspace '{}' - Update workspace after check_error.", name.asString());
		}
		assertDefined(wsRequestId, "The id of the request should be defined.");
		if (pendingPaneRequests.containsKeyTS(wsRequestId.get())) {
			pendingPaneRequests.removeTS(wsRequestId.get());
		}

	}

	@Override
	public MiWorkspacePane getRelativePaneReference(final MiWorkspacePane workspacePane, final MiPaneReferencePath path) {
		// A new resolver is built for every call, so no path state is kept between lookups.
		final McWorkspacePaneReferenceResolver referenceResolver = new McWorkspacePaneReferenceResolver(path);
		return referenceResolver.resolveReference(workspacePane);
	}

	// WorkspaceProxy4Model

	private MiDeque<MiKey> getPathTo(final MiKey targetPaneName, final boolean bypassTransparent) {
		final McNamePaneMap nameMap = this.getRoot().getNamePaneMap();
		final MiOpt<MiWorkspacePane> workspacePane = nameMap.getOptTS(targetPaneName);
		if (workspacePane.isDefined()) {
			return workspacePane.get().getPath(bypassTransparent);
		} else {
			try {
				// Any exception from raising the error callback is wrapped into a McError.
				final MiMsg message = McMsg.msg(McClientText.couldNotFindTheTargetPane(targetPaneName, this.name));
				final McCallbackMethod.McErrorCallback callback = new McCallbackMethod.McErrorCallback(message, McOpt.none());
				this.handleCallback(callback);
			} catch (final Exception e) {
				throw McError.create(e);
			}
			if (logger.isErrorEnabled()) {
				logger.error("Could not find the pane called: {} in the name map: {}", targetPaneName.asCanonical(), nameMap);
			}
			return McTypeSafe.createArrayDeque();
		}
	}

	@Override
	public void applyLink(final MiWorkspaceLink workspaceLink) {
		final MiRoot root = getRoot();
		MiWorkspaceLink link = workspaceLink;
		if (logger.isDebugEnabled()) {
			logClump(root.getBaseClump(), "", McOpt.opt(link));
		}
		// Only incomplete links are completed on the client, from the path to their target pane;
		// complete links go to the base clump unchanged.
		if (!workspaceLink.isComplete()) {
			// Try to handle the link from client side
			final MiKey targetPaneName = workspaceLink.getTargetPaneName();
			final MiDeque<MiKey> panes = this.getPathTo(targetPaneName, false);
			link = workspaceLink.completeLink(panes);
			if (logger.isDebugEnabled()) {
				logger.debug("Link: {}", link);
			}
		}
		// A link that completion could not make defined is dropped without a message.
		if (link.isDefined()) {
			root.getBaseClump().applyLink(link);
		}
	}

	@Override
	public MiWorkspaceProxy4Model getProxy() {
		return this.workspaceProxy;
	}

	// Private methods used for debugging

	private void logClump(final MiClump clump, final String indentation, final MiOpt<MiWorkspaceLink> workspaceLink) {
		// Debug helper paired with logBranch; the link is written only by the outermost call,
		// because nested calls pass none.
		if (logger.isDebugEnabled()) {
			if (workspaceLink.isDefined()) {
				logger.debug("Applying non-empty link: {}", workspaceLink.get().toString());
			}
			logger.debug(indentation + "Clump: {}, {}.  ", clump.getName().asString(), clump.getType());
			for (final MiBranch branch : clump.getBranches()) {
				logBranch(branch, indentation + "  ");
			}
		}
	}

	private void logBranch(final MiBranch branch, final String indentation) {
		if (logger.isDebugEnabled()) {
			final MiWorkspacePane p = branch.getWorkspacePane();
			logger.debug(indentation + "Branch: " + p.getName().asString() + ", " + p.getTitle().asString()
				+ ", " + p.getId().toString()
				+ ".  ");
			for (final MiClump clump : branch.allClumpModels()) {
				logClump(clump, indentation + "  ", McOpt.<MiWorkspaceLink> none());
			}
		}
	}

	// WorkspaceRequestRunnerProxy4Model

	@Override
	public void ensureUpToDateData() {
		// Does nothing before the initial load or while a branch is still requesting data, so no
		// second fetch overlaps a running one.
		if (readyForData && getCurrentDataRequestingBranch().isNone()) {
			this.getRoot().ensureUpToDateData();
		}
	}

	private void ensureConstraintsAreSatisfied() {
		// Asks the root for an unsatisfied branch and lets that one pane satisfy its constraint.
		// handleDataResponse calls this after every response.
		if (readyForData) {
			final MiOpt<MiBranch> unsatisfiedBranch = this.getRoot().findUnsatisfiedBranch();
			if (unsatisfiedBranch.isDefined()) {
				final MiPaneModel4Workspace paneModel = unsatisfiedBranch.get().getWorkspacePane().getPaneModel();
				paneModel.satisfyConstraint();
			}
		}
	}

	@Override
	public void invokeLink(final MiLink link) {
		windowCallback.invokeLink(link);
	}

	// API Strategy

	@Override
	public MiMetadataContext getMetadataContext(final MiMetadataQualifier qualifier) {
		final MiMetadataContext metadataContext = this.getWindowCallback().getMetadataContext();
		// Wraps the window's metadata context in one qualified by the given qualifier.
		return McMetadataContext.createQualifyingContext(metadataContext, qualifier);
	}

	// Workspace Segment.

	McMessageDialog.MeOptions showYesNoCancelDialog() {
		// The answer of the yes/no/cancel dialog comes from the state side, so it must be
		// registered.
		assertDefined(this.stateCallback, "The state callback must be defined when a save dialog should be shown.");
		return this.stateCallback.get().showYesNoCancelDialog();
	}

	@Override
	public MiRequestRunner.MiCarrierWorkspace createUnclutterRunner() {
		// The state callback must be registered and report a dirty pane; that pane's id is passed
		// to the unclutter carrier.
		final MiOpt<MiIdentifier> dirtyWsPaneId = this.stateCallback.get().getDirtyWsPaneId();
		assertDefined(dirtyWsPaneId, "We are creating a unclutter runner so the workspace should be dirty.");
		return requestRunnerHandler.createUnclutterCarrierForWindow(dirtyWsPaneId.get());
	}

	@Override
	public void handleRequestRunnerWorkspace(final MiRequestRunner.MiBuilderWorkspace builderWorkspace, final boolean addSaveDialogToUnclutter) {
		// The dirty pane id may be none here; it is passed on as is to the carrier.
		final MiOpt<MiIdentifier> dirtyWsPaneId = this.stateCallback.get().getDirtyWsPaneId();
		final MiRequestRunner.MiCarrierWorkspace runner = requestRunnerHandler.createCarrierWorkspaceFromWs(builderWorkspace, dirtyWsPaneId, addSaveDialogToUnclutter);
		windowCallback.handleRequestRunner(runner);
	}

	@Override
	public void handleRequestRunnerPane(final MiRequestRunner.MiCarrierPane runner, final MiIdentifier wsPaneId, final MeRequestType requestType, final MiSet<XeRefreshType> refreshFlags, final boolean closeForEdit) {
		// A refused request only informs the state callback with false and never reaches the
		// window. An accepted one cancels any postponed ensure, stops the requesting pane from
		// being hidden, and is wrapped with the dirty pane id into a workspace carrier for the
		// window.
		if (this.isRequestDisallowed(wsPaneId, requestType, runner)) {
			stateCallback.get().disallowedOperationRequested(false);
		} else {
			this.postponedEnsureUpToDateRegistered = false;
			assertDefined(stateCallback, "The state callback must be defined when handling a request runner.");
			final MiWorkspacePane workspacePane = this.getRoot().lookupWorkspacePane(wsPaneId);
			workspacePane.hidingIsDisallowed();
			final MiOpt<MiIdentifier> dirtyWsPaneId = this.stateCallback.get().getDirtyWsPaneId();
			final MiRequestRunner.MiCarrierWorkspace runnerWs = requestRunnerHandler.createCarrierWorkspaceFromPane(runner, wsPaneId, requestType, refreshFlags, dirtyWsPaneId, closeForEdit);
			windowCallback.handleRequestRunner(runnerWs);
		}
	}

	/**
	 * EDIT requests and runners with FORCE_ALLOW are never refused. Otherwise a request is refused
	 * when another pane is the editable pending pane and neither pane sits in a detached clump.
	 * Example: pane A pending for edit, NAVIGATE_TO_ROW from B, neither detached: refused.
	 */
	private boolean isRequestDisallowed(final MiIdentifier wsPaneId, final MeRequestType requestType, final MiRequestRunner.MiCarrierPane runner) {
		if (requestType != MeRequestType.EDIT && !runner.getInspector().getProperty(MiRequestRunner.MeProperty.FORCE_ALLOW).isDefined()) {
			final MiOpt<MiIdentifier> pendingPane = requestRunnerHandler.getEditablePaneId();
			if (pendingPane.isDefined() && !pendingPane.get().equalsTS(wsPaneId) && !isPaneInDetachedClump(wsPaneId) && !isPaneInDetachedClump(pendingPane.get())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public MiLocalRequestGrant grantLocallyPerformedRequest(final MeRequestType requestType, final MiVariableResolver desiredCurrentRowResolver, final MiBranch requestBranch, final MiIdentifier workspacePaneId) {

		if ((stateCallback.isDefined()) && (stateCallback.get().getDirtyWsPaneId().isNone() || grantLocalRequestInDirtyWorkspace(stateCallback.get().getDirtyWsPaneId().get(), workspacePaneId))) {
			if (requestType == MeRequestType.NAVIGATE_TO_ROW) {
				if (isLastRequestInQueue() || isDetachedClump(requestBranch)) {
					// Old mechanism: refuses when any exposed dependent child exists, or when a
					// child's hidden state under the desired row cannot be decided.
					if (USE_OLD_DATA_FETCH_IMPLEMENTATION) {
						final MiPair<MiSet<MiBranch>, MiSet<MiBranch>> exposedDependentChildren = requestBranch.calculateExposedDependentChildren(MeEnvironmentContentType.PURE_PARENT_EVNVIRONMENT_CONTEXT);
						final MiSet<MiBranch> exposedChildren = exposedDependentChildren.getFirst();
						final MiSet<MiBranch> dependentChildren = exposedDependentChildren.getSecond();
						if (!exposedChildren.isEmpty()) {
							return McLocalRequestGrant.refuseGrant();
						}
						for (final MiClump immediateChildClump : requestBranch.allClumpModels()) {
							for (final MiBranch immediateChildBranch : immediateChildClump.allBranchModels()) {
								// The desired row resolver is set only around the
								// hidden-by-context check and reset right after, so the pane's
								// resolver is left as it was.
								requestBranch.getWorkspacePane().setOwnDataVariableResolver(McOpt.opt(desiredCurrentRowResolver));
								final MiOpt<Boolean> hiddenByContext = immediateChildBranch.isHiddenByContext(MeEnvironmentContentType.PURE_PARENT_EVNVIRONMENT_CONTEXT);
								requestBranch.getWorkspacePane().setOwnDataVariableResolver(McOpt.<MiVariableResolver> none());

								if (hiddenByContext.isNone()) {
									return McLocalRequestGrant.refuseGrant();
								}
							}
						}
						return McLocalRequestGrant.giveGrant(new Runnable() {

							@Override
							public void run() {
								for (final MiBranch dependentChild : dependentChildren) {
									dependentChild.getWorkspacePane().markDataOutDated();
								}

							}
						});
					}
					final Collection<MiBranch> outgoingConnections = requestBranch.getOutgoingConnections();

					// Refuses when a branch that the request branch connects to lies below it,
					// because that branch would need new data.
					for (final MiBranch outgoingConnection : outgoingConnections) {
						if (outgoingConnection.getParentTrail().containsTS(requestBranch)) {
							return McLocalRequestGrant.refuseGrant();
						}
					}

					final MiCollection<MiBranch> nextLevelChildren = requestBranch.getBranchModels(false, true, false, false, true);
					final MiSet<MiBranch> hiddenPanes = McTypeSafe.createHashSet();

					for (final MiBranch nextLevelChild : nextLevelChildren) {
						// Collects the entries of each next-level child's parent trail that come
						// before the request branch in trail order. These in-between branches get
						// an empty resolver below.
						trailLoop: for (final MiBranch inBetweenBranch : nextLevelChild.getParentTrail()) {
							if (inBetweenBranch.equalsTS(requestBranch)) {
								break trailLoop;
							}
							hiddenPanes.add(inBetweenBranch);
						}
					}

					// Resolvers are set only for the query that follows and removed before any
					// grant is returned, so the panes are left as they were.
					requestBranch.getWorkspacePane().setOwnDataVariableResolver(McOpt.opt(desiredCurrentRowResolver));

					for (final MiBranch hiddenPane : hiddenPanes) {
						hiddenPane.getWorkspacePane().setOwnDataVariableResolver(McOpt.opt(McVariableResolver.empty()));
					}

					// Children still visible, or hidden but depending on parent data in parent
					// context, would need data for the new row; any such child refuses the grant.
					final MiCollection<MiBranch> childrenNeedingData = requestBranch.getBranchModels(false, true, false, false, true, McWorkspaceBranchModelUtil.NON_VISIBLE_DATA_DEPENDANT_IN_PARENT_CONTEXT.or(McWorkspaceBranchModelUtil.VISIBLE));

					requestBranch.getWorkspacePane().setOwnDataVariableResolver(McOpt.<MiVariableResolver> none());

					for (final MiBranch hiddenPane : hiddenPanes) {
						hiddenPane.getWorkspacePane().setOwnDataVariableResolver(McOpt.<MiVariableResolver> none());
					}

					if (childrenNeedingData.size() == 0) {
						return McLocalRequestGrant.giveGrant(new Runnable() {

							@Override
							public void run() {
								for (final MiBranch child : requestBranch.getBranchModels(false, true, true, true, false)) {
									child.getWorkspacePane().markDataOutDated();
								}
							}
						});
					} else {
						return McLocalRequestGrant.refuseGrant();
					}

				}
			}
		}
		return McLocalRequestGrant.refuseGrant();
	}

	/**
	 * True only when the request pane is not the dirty pane and not one of its ancestors. Example:
	 * dirty pane D under P; a request from P is refused, a request from sibling S is allowed.
	 */
	private boolean grantLocalRequestInDirtyWorkspace(final MiIdentifier dirtyWsPaneId, final MiIdentifier workspacePaneId) {
		if (!dirtyWsPaneId.equalsTS(workspacePaneId)) {
			if (!isChildOf(stateCallback.get().getDirtyWsPaneId().get(), workspacePaneId)) {
				return true;
			}
		}
		return false;
	}

	void activateWorkspace() {
		windowCallback.activateWorkspace();
	}

	private boolean isLastRequestInQueue() {
		// An empty runner queue means this request is the last one in it.
		return !hasPendingRequestRunners();
	}

	private boolean isDetachedClump(final MiBranch requestBranch) {
		// The root has no parent clump, so it never counts as detached.
		final MiOpt<MiClump> parentClump = requestBranch.getParentClump();
		return parentClump.isDefined() ? parentClump.get().getType() == MeClumpType.Detached : false;
	}

	boolean isPaneInDetachedClump(final MiIdentifier wsPaneId) {
		return isDetachedClump(this.getRoot().lookupBranch(wsPaneId));
	}

	boolean hasPendingRequestRunners() {
		return requestRunnerHandler.hasPendingRunners();
	}

	void updateOutdateDataMapAndSynchronizer(final MiIdentifier workspaceRequestId, final MiSet<MiIdentifier> panesToOutdate) {
		// put replaces any set already stored for the same request id.
		this.outdateDataForRequestMap.put(workspaceRequestId, panesToOutdate);
		dataReceivedSynchronizer.requestSent();
	}

	MiOpt<MiIdentifier> getDirtyWsPaneId() {
		return stateCallback.isDefined() ? stateCallback.get().getDirtyWsPaneId() : McOpt.<MiIdentifier> none();
	}

	/**
	 * True when paneA lies strictly below paneB on paneB's root path; equal ids give false.
	 * Example: A under B under root gives isChildOf(A, B) true and isChildOf(B, A) false.
	 */
	boolean isChildOf(final MiIdentifier paneAId, final MiIdentifier paneBId) {
		if (paneAId.equalsTS(paneBId)) {
			return false;
		}
		final MiWorkspacePane paneA = this.getRoot().lookupWorkspacePane(paneAId);
		return findPaneInRootPath(paneA, paneBId);
	}

	/**
	 * Climbs from paneA's branch to its parent branch's pane, one level at a time, until paneB's
	 * id is found or the root or a missing parent ends the walk.
	 */
	private boolean findPaneInRootPath(final MiWorkspacePane paneA, final MiIdentifier paneBId) {
		if (paneA.getId().equalsTS(paneBId)) {
			return true;
		}
		final MiOpt<MiBranch> branch = paneA.getParentBranch();
		assertDefined(branch, "The pane should be attached to a branch.");
		if (branch.get().isRoot()) {
			return false;
		}
		final MiOpt<MiBranch> parentBranch = branch.get().getParentBranch(true, true);
		if (parentBranch.isDefined()) {
			return findPaneInRootPath(parentBranch.get().getWorkspacePane(), paneBId);
		} else {
			return false;
		}
	}

	void markPanesAsUpToDate(final MiIdentifier wsRequestId) {
		// Marks the panes stored for the request id current instead of outdated and refreshes
		// their branches' status; the entry is then removed, so handleDataResponse will not
		// outdate them later.
		if (this.outdateDataForRequestMap.containsKeyTS(wsRequestId)) {
			for (final MiIdentifier paneId : this.outdateDataForRequestMap.getTS(wsRequestId)) {
				final MiWorkspacePane workspacePane = this.getRoot().lookupWorkspacePane(paneId);
				workspacePane.markDataUpToDate();
				final MiOpt<MiBranch> parentBranch = workspacePane.getParentBranch();
				if (parentBranch.isDefined()) {
					final MiBranch branch = parentBranch.get();
					branch.updateDataStatus();
				}
			}
			this.outdateDataForRequestMap.removeTS(wsRequestId);
		}
	}

	@Override
	public void requestFocus() {
		if (stateCallback.isDefined()) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Request focus to workspace {} (From request runner).", getName().asString());
			}
			stateCallback.get().requestFocus();
		}
	}

	@Override
	public boolean isWorkspaceActive() {
		// Without a state callback the workspace counts as inactive.
		return stateCallback.isDefined() ? stateCallback.get().hasFocus() : false;
	}

	@Override
	public void clearRequestQueue() {
		// Drops pending spec requests and stored outdate sets along with the handler's queue, so
		// responses to requests sent before no longer find their entries.
		this.pendingPaneRequests.clear();
		this.outdateDataForRequestMap.clear();
		this.requestRunnerHandler.clearQueue();
	}

	@Override
	public boolean showDeleteDialog(final MiText text) {
		if (this.stateCallback.isDefined()) {
			return stateCallback.get().showDeleteDialog(text);
		} else {
			// Unlike requestFocus, these dialog methods throw when no state callback is registered
			// rather than doing nothing.
			throw McError.create("The workspace should have a GUI when showing a delete dialog.");
		}
	}

	@Override
	public boolean includeLooseConnectedBranches() {
		// Only reported here; setUseLooseConnectedBranches is its setter.
		return this.useLooseConnectedBranches;
	}

	public void setUseLooseConnectedBranches(final boolean useLooseConnectedBranches) {
		this.useLooseConnectedBranches = useLooseConnectedBranches;
	}

	@Override
	public void showErrorDialog(final MiText text) {
		if (stateCallback.isNone()) {
			throw McError.create("Unable to show error: " + text);
		} else {
			stateCallback.get().showErrorDialog(text);
		}
	}

	@Override
	public void showNotificationDialog(final MiText text) {
		if (stateCallback.isNone()) {
			throw McError.create("Unable to show notification: " + text);
		} else {
			stateCallback.get().showNotificationDialog(text);
		}
	}

	void allowRedraw(final boolean redraw) {
		// Without a state callback the request is ignored.
		if (stateCallback.isDefined()) {
			stateCallback.get().allowRedraw(redraw);
		}
	}

	@Override
	public void contributeContentSummary(final MiContentSummary contentSummary) {
		// Handed straight to the window callback; the model adds nothing of its own.
		windowCallback.contributeContentSummary(contentSummary);

	}
}
