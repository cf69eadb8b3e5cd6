/*
 * Adapts one workspace component to the workspace tree. It holds the component's parsed attributes
 * and, once a complete method has run, the pane model to which most data, callback and runner
 * calls are forwarded. Launches are queued through prepareLaunch and launch and run in order. Each
 * either finishes at once or waits for a data update or a finalize callback before the next one
 * starts. Visibility comes from partially evaluating the hidden expression in an evaluation
 * context built from parent data, own data and function resolvers. Foreign-key resolution combines
 * this pane's forward key with a target pane's reversed key.
 */
package com.zalralix.client.workspace.model.local.model.tree;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.parsers.workspace.MiComponentBase;
import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics.MiComponentAttributes;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiGenericForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiReversedForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategyFactory;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiPreTrigger;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiPrecondition;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.common.MiPane4Workspace.MiFrameworkData;
import com.zalralix.client.pane.common.MiPane4Workspace.MiPaneInitializer;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MePaneUpdateType;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiLaunchHandler;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiSpecResponse;
import com.zalralix.client.pane.model.MiPaneModelFactory;
import com.zalralix.client.workspace.common.tree.McWorkspacePane;
import com.zalralix.client.workspace.model.MiWorkspaceModel4State.MiWorkspacePane.MiCallback;
import com.zalralix.client.workspace.model.local.expressions.McWorkspacePaneFunctionResolver;
import com.zalralix.client.workspace.model.local.model.McCallback;
import com.zalralix.client.workspace.model.local.model.McPaneModelSpecResponse;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MeEnvironmentType;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiBranch;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane;
import com.zalralix.client.workspace.model.local.model.MiWorkspaceModel.MiWorkspacePane.MeEnvironmentContentType;
import com.zalralix.client.workspace.model.local.model.connection.MiConnection;
import com.zalralix.client.workspace.model.local.model.connection.MiRestrictionConnection;
import com.zalralix.client.workspace.model.local.model.launch.McBasicLaunchHandler;
import com.zalralix.client.workspace.model.local.model.semantics.McNameTreeBranch;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.analysis.McExpressionAnalyzer;
import com.zalralix.expression.contexts.McLookupResult;
import com.zalralix.expression.contexts.McParentResolver;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrapFW;
import com.zalralix.util.MiBoolOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.MiWrapFW;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiDeque;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;

import jaxb.mwsl.structure.XeComponentType;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The pane starts pending with no pane model. Every method that reads the pane model calls get on
 * it directly, so a complete method must have run before any of them is used.
 */
public abstract class McWorkspacePaneModel extends McWorkspacePane<MiBranch> implements MiWorkspacePane {
	private static final Logger logger = LoggerFactory.getLogger(McWorkspacePaneModel.class);

	/**
	 * Shared by all instances and fetched once, when the class is initialized, from the main
	 * factory singleton.
	 */
	private static final MiPaneModelFactory paneModelFactory = McMainFactory.getInstance().getPaneModelFactory();

	private final boolean hidden;
	private final boolean empty;
	/**
	 * True until a complete method has built the pane model. While it is true,
	 * getEvaluationContext binds only parent data, and launch only queues.
	 */
	private boolean pending = true;
	/**
	 * False after construction and again at the start of each launchNext. Data responses,
	 * markDataUpToDate and markNoAccess set it true; isDataOutdated consults it only for non-empty
	 * panes.
	 */
	private boolean hasUpToDateData;
	private boolean accessNotAllowed = false;
	private MiOpt<MiPaneModel4Workspace> paneModel;
	private final MiComponentAttributes<?> attributes;
	private final MiFrameworkData frameworkData;
	/**
	 * When present, isSubmittable asks it, and launchNext installs a finalize callback and hands
	 * each launch to it.
	 */
	private MiOpt<MiCallback> workspacePaneStateCallback = McOpt.none();
	private final MiWorkspaceModel workspaceModel;
	/**
	 * Backed by a synchronized HashSet, so adds from different threads do not interleave badly,
	 * and a key registered twice is kept once.
	 */
	private final MiSet<MiKey> fieldNameReferences = McTypeSafe.convertSet(Collections.synchronizedSet(new HashSet<MiKey>()));

	// launchHandling
	private MiOpt<MiLaunchHandler> launchHandler = McOpt.none();
	/**
	 * Holds at most one entry: prepareLaunch clears it and adds one, and launch moves that entry
	 * into initiatedLaunches.
	 */
	private final MiList<McLaunch> preparedLaunches = McTypeSafe.createArrayList();
	/**
	 * First-in, first-out queue of launches waiting to run: launchNext takes the head and
	 * completeLaunch chains to the next entry.
	 */
	private final MiList<McLaunch> initiatedLaunches = McTypeSafe.createArrayList();
	private MiOpt<MeLaunchType> launchType = McOpt.none();
	private MiLayoutView viewOrWizardName = McLayoutView.undefined();
	/**
	 * Copied from the active handler in launchNext. When true, completion waits for
	 * dataUpdateComplete or the finalize callback instead of happening immediately.
	 */
	private boolean awaitDataBeforeComplete = false;

	private McNameTreeBranch nameBranch = McNameTreeBranch.createRoot();
	private boolean isHidingAllowed = true;

	/**
	 * When set, getEvaluationContext binds this resolver for own data instead of the pane model's
	 * variable resolver.
	 */
	private MiOpt<MiVariableResolver> temporaryOwnDataVariableResolver = McOpt.none();
	/**
	 * Created on first use and then reused for the life of the pane, as is the child resolver
	 * below.
	 */
	private MiOpt<MiFunctionResolver> workspacePaneFunctions = McOpt.none();
	private MiOpt<MiFunctionResolver> workspacePaneChildFunctions = McOpt.none();

	/**
	 * Builds the framework data from the component's plugin id and type; the pane model stays none
	 * and the pane stays pending until complete is called.
	 */
	public McWorkspacePaneModel(final MiWorkspaceModel workspaceModel, final MiComponentAttributes attributes, final boolean empty, final boolean hidden) {
		super(attributes.getWorkspacePaneName(), attributes.getContainerPaneName(), attributes.getWorkspacePath());
		this.workspaceModel = workspaceModel;
		this.hasUpToDateData = false;
		this.attributes = attributes;
		this.empty = empty;
		this.hidden = hidden;
		this.frameworkData = McMainFactory.getInstance().getPane4WorkspaceFactory().createFrameworkData(attributes.getPluginId(), attributes.getType());
		this.paneModel = McOpt.none();
	}

	@Override
	public void complete(final MiOpt<MiList<MiDataProvider>> dataProviders, final MiSpecResponse paneSpecResponse) {
		final McCallback callback = new McCallback(attributes.getName(), this.workspaceModel, getId(), this.workspaceModel.getWindowCallback().getMetadataContext(), this);
		this.paneModel =
				McOpt.opt(
						paneModelFactory.createPaneModel(
								attributes.getContainerPaneName(),
								getFrameworkData(),
								McOpt.opt(paneSpecResponse),
								dataProviders,
								this.workspaceModel.getProxy().getPaneProxy4Model(),
								callback));
		this.pending = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void complete(final MiOpt<MiList<MiDataProvider>> dataProviders, final MiPaneSpecResponse paneSpecResponse) {
		MiLayoutName layoutName = attributes.getLayoutName();
		if (!this.attributes.getLayoutName().isDefined()) {
			final Iterator<Entry<MiLayoutName, MiDialogLayout>> layouts = paneSpecResponse.getLayouts().iterator();
			if (layouts.hasNext()) {
				layoutName = layouts.next().getKey();
			}
		}
		complete(dataProviders, McPaneModelSpecResponse.create(paneSpecResponse, layoutName));
	}

	@Override
	public void startLaunches() {
		if (this.initiatedLaunches.size() > 0) {
			launchNext();
		}
	}

	@Override
	public boolean isCompactable() {
		return this.attributes.isCompactable();
	}

	@Override
	public boolean isEmpty() {
		return this.empty;
	}

	@Override
	public boolean isHiddenStatically() {
		return this.hidden;
	}

	@Override
	public boolean isPending() {
		return this.pending;
	}

	@Override
	public MiPaneModel4Workspace getPaneModel() {
		return this.paneModel.get();
	}

	@Override
	public MiWrapFW<MiPaneModel4State, MiFrameworkData> getPaneModel4State() {
		final MiFrameworkData framework = getFrameworkData();
		final MiWrap<MiPaneModel4State> paneModel4State = this.paneModel.get().getPaneModel4State();
		return new McWrapFW<MiPaneModel4State, MiFrameworkData>(paneModel4State, framework);
	}

	@Override
	public MiFrameworkData getFrameworkData() {
		return this.frameworkData;
	}

	@Override
	public MiText getTitle() {
		return this.attributes.getTitle();
	}

	@Override
	public MiLayoutView getLayoutView() {
		return this.attributes.getLayoutView();
	}

	public MiLayoutName getLayoutName() {
		return this.attributes.getLayoutName();
	}

	@Override
	public MiExpression<McBooleanDataValue> getHiddenExpression() {
		return this.attributes.getHiddenExpression();
	}

	@Override
	public MiOpt<Boolean> isHiddenByContext(final MeEnvironmentContentType environmentContentTypes) {
		final MiEvaluationContext evaluationContext = getEvaluationContext(environmentContentTypes);
		MiOpt<Boolean> fallbackValue = MiBoolOpt.UNDEFINED; // Used when the hidden-expression cannot be evaluated
		if (environmentContentTypes == MeEnvironmentContentType.FULL_CONTEXT) {
			fallbackValue = MiBoolOpt.TRUE; // Full context falls back to hidden
		}
		return isHiddenBySpecificContext(evaluationContext, fallbackValue);
	}

	@SuppressWarnings({"deprecation", "PMD.AvoidDeeplyNestedIfStmts", "PMD.AvoidBranchingStatementAsLastInLoop"})
	@Override
	public MiOpt<Boolean> isHiddenBySpecificContext(final MiEvaluationContext evaluationContext, final MiOpt<Boolean> fallbackValue) {
		final MiExpression<McBooleanDataValue> hiddenExpression = this.attributes.getHiddenExpression();
		final MiExpression<McBooleanDataValue> partiallyEvaluateExpr;
		try {
			// With no fallback value, the analyzer's variant without error handling is used, so an
			// evaluation failure arrives as McEvaluatorException and the catch below returns the
			// fallback.
			if (fallbackValue.isNone()) {
				final McExpressionAnalyzer analyzer = new McExpressionAnalyzer(hiddenExpression).partiallyEvaluateWithoutErrorHandling(evaluationContext);
				partiallyEvaluateExpr = analyzer.getExpression();
			} else {
				partiallyEvaluateExpr = hiddenExpression.partiallyEvaluate(evaluationContext);
			}
		} catch (final McEvaluatorException e) {
			if (logger.isTraceEnabled()) {
				logger.trace("Eval of hidden-expression failed: {}", e.getMessage());
			}
			return fallbackValue;
		}

		// Example: if the bound variables reduce the expression to TRUE, the result is true; if
		// they reduce it to FALSE, the result is false. If a variable stays unbound, the
		// expression is not constant and the fallback is returned, which in the full context means
		// hidden.
		final McExpressionAnalyzer analyzer = new McExpressionAnalyzer(partiallyEvaluateExpr);
		if (analyzer.isConstant()) {
			return McOpt.opt(analyzer.isConstantValue(McBooleanDataValue.TRUE));
		}
		return fallbackValue;
	}

	@Override
	public boolean matchesAttributes(final MiComponentAttributes attributes, final boolean workspacePaneNameMatters, final boolean paneContainerDesignatorMatters) {
		return this.attributes.isLike(attributes, workspacePaneNameMatters, paneContainerDesignatorMatters);
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		return this.paneModel.get().handleCallback(callback);
	}

	@Override
	public void registerCallback(final MiCallback callback) {
		this.workspacePaneStateCallback = McOpt.opt(callback);
	}

	@Override
	public MiOpt<MiCallback> getCallback() {
		return this.workspacePaneStateCallback;
	}

	@Override
	public boolean isSubmittable() {
		if (this.workspacePaneStateCallback.isDefined() && this.workspacePaneStateCallback.get().isSubmittable()) {
			return true;
		}
		return false;
	}

	@Override
	public MiList<MiFocusStrategy> getFallbackFocusStrategies(final MiFocusStrategyFactory focusStrategyFactory) {
		// Always returns exactly one strategy: set focus at top of page for filter components, set
		// focus first for all others.
		final MiList<MiFocusStrategy> fallbackFocusStrategies = McTypeSafe.createArrayList();
		if (this.attributes.isFilterType()) {
			fallbackFocusStrategies.add(focusStrategyFactory.createSetFocusAtTopOfPage());
		} else {
			fallbackFocusStrategies.add(focusStrategyFactory.createSetFocusFirst());
		}
		return fallbackFocusStrategies;
	}

	@Override
	public void handleDataResponse(final MiPaneDataResponse data, final MeRequestType requestType, final MePaneUpdateType updateType) {
		this.hasUpToDateData = true;
		if ((updateType == MePaneUpdateType.ALL || updateType == MePaneUpdateType.ALL_EXCEPT_CURRENT_ROW)
				&& (!this.launchHandler.isDefined() || this.launchHandler.isDefined() && !this.launchHandler.get().ignoreDataResponse())) {
			this.paneModel.get().handleDataResponse(data, requestType, updateType);
		}
	}

	@Override
	public void dataUpdateComplete(final MeRequestType requestType) {
		this.paneModel.get().dataUpdateComplete();
		if (this.launchHandler.isDefined() && this.awaitDataBeforeComplete) {
			completeLaunch();
		}
	}

	@Override
	public void markDataOutDated() {
		this.hasUpToDateData = false;
	}

	@Override
	public boolean isDataOutdated() {
		if (!isEmpty() && !this.hasUpToDateData) {
			return true;
		}
		return false;
	}

	@Override
	public void markDataUpToDate() {
		this.hasUpToDateData = true;
	}

	@Override
	public void markNoAccess() {
		this.accessNotAllowed = true;
		// Counting a pane without access as up to date keeps isDataOutdated from reporting it,
		// since it has no data to load.
		this.hasUpToDateData = true; // No data
	}

	@Override
	public boolean hasNoAccess() {
		return this.accessNotAllowed;
	}

	@Override
	public void initialize() {
		// Initialization runs only when the adapter lookup yields a MiPaneInitializer for the
		// optional pane model.
		final MiOpt<MiPaneInitializer> adapter = McTypeSafeAdapter.getAdapter(MiPaneInitializer.class, this.paneModel);
		if (adapter.isDefined()) {
			adapter.get().initialize();
		}
	}

	@Override
	public MiKey getSourceName() {
		return this.attributes.getNickName();
	}

	@Override
	public XeComponentType getType() {
		return this.attributes.getType();
	}

	/**
	 * Throws McError, naming the key, when the descriptor is incomplete.
	 */
	private static void checkForIncompleteness(final MiForeignKeyDescriptor fkDescriptor) {
		if (fkDescriptor.isIncomplete()) {
			throw McError.create(
					"Workspaces cannot be built on incomplete foreign keys. Foreign key name is '" + fkDescriptor.getName().asString() + "'");
		}
	}

	/**
	 * Skips the check when no forward key was found; the backward variant below checks a reversed
	 * key in its normal direction.
	 */
	private static void checkForIncompletenessForward(final MiOpt<MiForeignKeyDescriptor> fkDescriptor) {
		if (fkDescriptor.isDefined()) {
			checkForIncompleteness(fkDescriptor.get());
		}
	}

	private static void checkForIncompletenessBackward(final MiOpt<MiReversedForeignKeyDescriptor> reversedFkDescriptor) {
		if (reversedFkDescriptor.isDefined()) {
			checkForIncompleteness(reversedFkDescriptor.get().asNormal());
		}
	}

	/**
	 * RESTRICTION and BIND connections look up the connection's foreign-key name among this pane's
	 * binding keys, which requires the pane model. Every other type yields none.
	 */
	private MiOpt<MiForeignKeyDescriptor> getForeignKeyDescriptor(final MiConnection connection) {
		final MeConnectionType type = connection.getType();
		switch (type) {
		case RESTRICTION:
		case BIND:
			final MiPaneModel4Workspace sourcePaneModel = getPaneModel();
			final MiKey fkName = connection.getForeignKeyName();
			return sourcePaneModel.getBindingForeignKey(fkName);
		default:
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<MiReversedForeignKeyDescriptor> getReversedForeignKeyDescriptor(final MiConnection connection) {
		final MeConnectionType type = connection.getType();
		switch (type) {
		case RESTRICTION:
			final MiPaneModel4Workspace sourcePaneModel = getPaneModel();
			final MiRestrictionConnection restriction = McClassUtil.classCast(MiRestrictionConnection.class, connection);
			final MiKey fkName = restriction.getReversedForeignKeyName();
			final MiOpt<MiForeignKeyDescriptor> foreignKeyDescriptor = sourcePaneModel.getBindingForeignKey(fkName);
			if (foreignKeyDescriptor.isDefined()) {
				return McOpt.opt(foreignKeyDescriptor.get().reverse());
			} else {
				return McOpt.none();
			}
		default:
			return McOpt.none();
		}
	}

	/**
	 * Four cases: with neither key the result is none; with only one key, that key is returned as
	 * generic; with both, the forward key is combined with the backward one.
	 */
	private static MiOpt<MiGenericForeignKeyDescriptor> getCombinedForeignKey(
			final MiOpt<MiForeignKeyDescriptor> forwardForeignKey,
			final MiOpt<MiReversedForeignKeyDescriptor> backwardForeignKey) {
		if (!forwardForeignKey.isDefined()) {
			if (!backwardForeignKey.isDefined()) {
				return McOpt.none();
			} else {
				return McOpt.opt(backwardForeignKey.get().asGeneric());
			}
		}
		if (!backwardForeignKey.isDefined()) {
			return McOpt.opt(forwardForeignKey.get().asGeneric());
		} else {
			return McOpt.opt(forwardForeignKey.get().combine(backwardForeignKey.get()).asGeneric());
		}
	}

	@Override
	public MiOpt<MiGenericForeignKeyDescriptor> getResolvingForeignKeyDescriptor(
			final MiConnection connection,
			final MiWorkspacePane targetWorkspacePane) {
		final MiOpt<MiForeignKeyDescriptor> optForeignKeyDescriptor = getForeignKeyDescriptor(connection);
		checkForIncompletenessForward(optForeignKeyDescriptor);
		final MiOpt<MiReversedForeignKeyDescriptor> reversedForeignKeyDescriptor = targetWorkspacePane.getReversedForeignKeyDescriptor(connection);
		checkForIncompletenessBackward(reversedForeignKeyDescriptor);
		return getCombinedForeignKey(optForeignKeyDescriptor, reversedForeignKeyDescriptor);
	}

	@Override
	public MiIdentifier getPaneContainerDesignator() {
		return this.attributes.getPaneContainerDesignator();
	}

	@Override
	public void applyLink(final MiPaneLink paneLink) {
		getPaneModel().applyLink(paneLink);
	}

	public MiWorkspaceModel getWorkspaceModel() {
		return this.workspaceModel;
	}

	@Override
	public MiSet<MiForeignKeyDescriptor> getSubPaneBindingForeignKeys() {
		return getParentBranch().get().getSubPaneBindingForeignKeys();
	}

	// launchhandling

	private static final class McLaunch {
		private final MiLaunchHandler handler;
		private final MeLaunchType type;
		private final MiLayoutView viewOrWizardName;

		private McLaunch(final MiLaunchHandler launchHandler, final MeLaunchType launchType, final MiLayoutView viewOrWizardName) {
			this.handler = launchHandler;
			this.type = launchType;
			this.viewOrWizardName = viewOrWizardName;
		}

		private MiLaunchHandler getHandler() {
			return this.handler;
		}

		private MeLaunchType getType() {
			return this.type;
		}

		private MiLayoutView getViewOrWizardName() {
			return this.viewOrWizardName;
		}
	}

	@Override
	public void prepareLaunch(final MiLaunchHandler handler, final MeLaunchType aLaunchType, final MiLayoutView viewName) {
		this.preparedLaunches.clear();
		this.initiatedLaunches.clear();
		this.preparedLaunches.add(new McLaunch(handler, aLaunchType, viewName));
	}

	@Override
	public void launch() {
		if (this.preparedLaunches.size() > 0) {
			this.initiatedLaunches.add(this.preparedLaunches.remove(0));
		}
		if (!isPending() && !this.launchHandler.isDefined() && !this.initiatedLaunches.isEmpty()) {
			launchNext();
		}
	}

	private void launchNext() {
		// Data is marked outdated before the handler sees the model, so getEvaluationContext stops
		// binding own data and functions until fresh data arrives.
		this.hasUpToDateData = false;
		final McLaunch launch = this.initiatedLaunches.remove(0);
		this.launchHandler = McOpt.opt(launch.getHandler());
		this.launchType = McOpt.opt(launch.getType());
		this.viewOrWizardName = launch.getViewOrWizardName();
		this.awaitDataBeforeComplete = false;
		this.launchHandler.get().onModelLaunched(this.paneModel.get());
		if (this.workspacePaneStateCallback.isDefined()) {
			// The finalize callback keeps the handler active at this moment. When run, it switches
			// to the display thread and completes the launch only if that same handler is still
			// active and waits for data, so a late finalize from an earlier launch does nothing.
			this.launchHandler.get().setOnFinalizeCallback(new Runnable() {
				private final MiOpt<MiLaunchHandler> ourLaunchHandler;

				{
					this.ourLaunchHandler = McWorkspacePaneModel.this.launchHandler;
				}

				@Override
				public void run() {
					Display.getDefault().syncExec(() -> {
						if (this.ourLaunchHandler.isDefined() && McWorkspacePaneModel.this.launchHandler.isDefined()
								&& this.ourLaunchHandler.get() == McWorkspacePaneModel.this.launchHandler.get()
										&& this.ourLaunchHandler.get().awaitDataBeforeComplete()) {
							completeLaunch();
						}
					});
				}
			});
			// The state callback receives a handler wrapping the active handler and the pane
			// model, together with the launch type and the view or wizard name.
			this.workspacePaneStateCallback.get().launch(new McBasicLaunchHandler(this.launchHandler.get(), this.paneModel.get()), this.launchType.get(),
					this.viewOrWizardName);
		}
		// A launch whose handler does not wait for data completes at once. A run of such launches
		// passes through completeLaunch and launchNext recursively until the queue is empty.
		if (this.launchHandler.isDefined()) {
			this.awaitDataBeforeComplete = this.launchHandler.get().awaitDataBeforeComplete();
			if (!this.awaitDataBeforeComplete) {
				completeLaunch();
			}
		}
	}

	private void completeLaunch() {
		// Requires an active handler. The handler is notified with the model, then the
		// active-launch state is reset before the next queued launch, if any, is started.
		this.launchHandler.get().onLaunchComplete(this.paneModel.get());
		this.launchHandler = McOpt.none();
		this.awaitDataBeforeComplete = false;
		if (this.initiatedLaunches.size() > 0) {
			launchNext();
		}
	}

	/**
	 * This and the following runner and state queries forward to the pane model and require a
	 * complete method to have run.
	 */
	@Override
	public MiCarrierPane createUnclutterRunner(final MiOpt<MiModelIndex> unclutterRow, final MiOpt<MiModelIndex> navigateRow) {
		return this.paneModel.get().createUnclutterRunner(unclutterRow, navigateRow);
	}

	@Override
	public MiPrecondition createPrecondition(final MeRequestType requestType, final MiOpt<MiModelIndex> row) {
		return this.paneModel.get().createPrecondition(requestType, row);
	}

	@Override
	public MiPreTrigger createPreTriggerForUnclutter() {
		return this.paneModel.get().createPreTriggerForUnclutter();
	}

	@Override
	public boolean isPaneInInitMode() {
		return this.paneModel.get().isPaneInInitMode();
	}

	@Override
	public boolean hasPaneBeenEdited() {
		return this.paneModel.get().hasPaneBeenEdited();
	}

	@Override
	public MiCarrierPane createCheckValidityRunner(final MiOpt<MiModelIndex> unclutterRow) {
		return this.paneModel.get().createCheckValidityRunner(unclutterRow);
	}

	@Override
	public void setNameTree(final McNameTreeBranch aNameBranch) {
		this.nameBranch = aNameBranch;
	}

	@Override
	public McNameTreeBranch getNameTree() {
		return this.nameBranch;
	}

	@Override
	public MiDeque<MiKey> getPath(final boolean bypassTransparent) {
		final MiDeque<MiKey> panePath = McTypeSafe.createArrayDeque();
		MiOpt<MiBranch> optBranch = getParentBranch();
		while (optBranch.isDefined() && !optBranch.get().isRoot()) {
			final MiBranch branch = optBranch.get();
			final MiKey branchName = branch.getName();
			panePath.addFirst(branchName);
			optBranch = branch.getParentBranch(bypassTransparent, false);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Pane-link-path: {}", panePath);
		}
		return panePath;
	}

	@Override
	public MiDeque<MiKey> getContextIdsToRoot() {
		final MiDeque<MiKey> contextIds = McTypeSafe.createArrayDeque();
		MiOpt<MiBranch> optBranch = getParentBranch();
		while (optBranch.isDefined() && !optBranch.get().isRoot()) {
			final MiWorkspacePane component = optBranch.get().getWorkspacePane();
			final MiKey contextId = component.getContextId();
			if (contextId.isDefined()) {
				contextIds.addFirst(contextId);
			}
			optBranch = optBranch.get().getParentBranch(false, false);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("ContextId-path: {}", contextIds);
		}
		return contextIds;
	}

	@Override
	public boolean isHidingAllowed() {
		return this.isHidingAllowed;
	}

	@Override
	public void hidingIsAllowed() {
		this.isHidingAllowed = true;
	}

	@Override
	public void hidingIsDisallowed() {
		this.isHidingAllowed = false;
	}

	@Override
	public boolean equalsTS(final MiWorkspacePane otherWsPane) {
		return equals(otherWsPane);
	}

	@SuppressWarnings("BoxedBooleanExpression")
	@Deprecated
	@Override
	public MiKey getContextId(final MiComponentBase component) {
		return getContextId();
	}

	@Override
	public MiKey getContextId() {
		// The attributes compute the id with this pane passed in.
		return this.attributes.getContextId(this);
	}

	@Override
	public boolean isTopComponent() {
		return this.attributes.isTopComponent();
	}

	@Override
	public MiOpt<Boolean> isManualSearch() {
		return this.attributes.isManualSearch();
	}

	@SuppressWarnings({"PMD.ExcessiveMethodLength", "PMD.NPathComplexity"})
	@Override
	public MiEvaluationContext getEvaluationContext(final MeEnvironmentContentType environmentContent) {
		final MiSet<MeEnvironmentType> environmentContentTypes = environmentContent.getEnvironmentContentSet();
		MiEvaluationContext evaluationContext = this.attributes.getEvaluationContext();
		if (environmentContentTypes.containsTS(MeEnvironmentType.PARENT_DATA)) {
			evaluationContext = evaluationContext.bindVariables(getParentPaneVariableResolver());
		}
		if (!isPending()) {
			if (!isDataOutdated()) {
				if (environmentContentTypes.containsTS(MeEnvironmentType.OWN_DATA)) {
					// A temporary resolver set through setOwnDataVariableResolver takes precedence
					// over the pane model's own resolver.
					if (this.temporaryOwnDataVariableResolver.isDefined()) {
						evaluationContext = evaluationContext.bindVariables(this.temporaryOwnDataVariableResolver.get());
					} else {
						evaluationContext = evaluationContext.bindVariables(this.paneModel.get().getPaneEvaluationContext().getVariableResolver());
					}
				}
				if (environmentContentTypes.containsTS(MeEnvironmentType.PANE_DATA_FUNCTIONS)) {
					evaluationContext = evaluationContext.bindFunctions(getWorkspacePaneFunctionResolver());
				}
				if (environmentContentTypes.containsTS(MeEnvironmentType.CHILD_FUNCTIONS)) {
					evaluationContext = evaluationContext.bindFunctions(getWorkspacePaneChildFunctionResolver());
				}
			}
		}
		return evaluationContext;
	}

	@Override
	public void setOwnDataVariableResolver(final MiOpt<MiVariableResolver> temporaryVariableResolver) {
		this.temporaryOwnDataVariableResolver = temporaryVariableResolver;
	}

	// expression helpers

	private MiVariableResolver getParentPaneVariableResolver() {
		// Resolves against the branch above this pane's own branch. Without an own branch or a
		// parent branch, an empty resolver is returned.
		final MiOpt<MiBranch> myBranch = getParentBranch();
		if (myBranch.isDefined()) {
			final MiOpt<MiBranch> parentBranch = myBranch.get().getParentBranch(true, false);
			if (parentBranch.isDefined()) {
				return new MiVariableResolver() {
					MiEvaluationContext parentEvaluationContext = null;

					@SuppressWarnings("hiding")
					@Override
					public MiLookupResult resolveVariable(final MiKey variableIdentifier) {
						final McParentResolver parentResolver = McParentResolver.create(variableIdentifier);
						if (parentResolver.hasParentReference()) {
							// The parent's evaluation context is built on the first lookup that
							// carries a parent reference and then cached for later lookups through
							// this resolver.
							if (this.parentEvaluationContext == null) {
								this.parentEvaluationContext =
										parentBranch.get().getWorkspacePane().getEvaluationContext(
												MeEnvironmentContentType.PARENT_ENV_CONTENT_CONTEXT);
							}
							// Only the tail after the parent reference is looked up in the
							// parent's context; names without a parent reference resolve to an
							// empty result.
							return this.parentEvaluationContext.getVariableResolver().resolveVariable(parentResolver.getReferenceTail());
						}
						return McLookupResult.empty();
					}
				};
			}
		}
		return McVariableResolver.empty();
	}

	private MiFunctionResolver getWorkspacePaneFunctionResolver() {
		if (this.workspacePaneFunctions.isNone()) {
			this.workspacePaneFunctions = McOpt.opt(McWorkspacePaneFunctionResolver.createPaneFunctionResolver(this));
		}
		return this.workspacePaneFunctions.get();
	}

	private MiFunctionResolver getWorkspacePaneChildFunctionResolver() {
		if (this.workspacePaneChildFunctions.isNone()) {
			this.workspacePaneChildFunctions = McOpt.opt(McWorkspacePaneFunctionResolver.createChildPanesFunctionResolver(this));
		}
		return this.workspacePaneChildFunctions.get();
	}


	@Override
	public void registerFieldReference(final MiKey fieldNameReference) {
		this.fieldNameReferences.add(fieldNameReference);
	}

	@Override
	public MiCollection<MiKey> getRegisteredFieldReferences() {
		// Returns the live synchronized set itself, not a copy, so later registrations show
		// through it.
		return this.fieldNameReferences;
	}

}
