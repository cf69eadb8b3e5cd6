/*
 * Builds the request-runner chains that a native workspace uses to send pane requests, keeps every
 * finalized chain head in a pending queue, and answers questions about that queue when responses
 * come back. A pane carrier is turned into either a single runner or an unclutter runner for the
 * dirty pane with the actual request merged in or added after it. finalizeBuilder then attaches
 * the open-for-edit, wrap, mark-up-to-date and request-focus stages to each runner in the chain,
 * links the new runner to the last queued one by overwrite or succession, and enqueues it. The
 * nested runnables run at those stages, mostly on the SWT display thread: they put the workspace
 * into waiting mode, create the workspace request or mark the runner outdated, and on completion
 * remove the runner from the queue and reopen the workspace. The queue is the shared state:
 * overwrite decisions read its last entry, and the open-for-edit step removes entries and tells
 * the synchronizer when the queue is empty.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.client.common.job.MeProgressVisualization;
import com.zalralix.client.common.requestrunner.McPreTriggerDefault;
import com.zalralix.client.common.requestrunner.McRequestRunnerWorkspace;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeMap;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XeRefreshType;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper class for {@link McWorkspaceModel}.
 *
 * This class is responsible for building the request runners used in a native workspace. A request runner is put on
 * a queue of pending runners, and runners are chained so that they overwrite or succeed the previously added runner.
 */
final class McWorkspaceModelRequestRunnerHandler {
	private final static Logger logger = LoggerFactory.getLogger(McWorkspaceModelRequestRunnerHandler.class);

	/**
	 * Used for pane lookup, pane-hierarchy and value-picker checks, and handed to every runnable
	 * created here so they act on the same model.
	 */
	private final McWorkspaceModel workspaceModel;
	/**
	 * Holds the head builder of each finalized chain. The last added entry decides overwrite or
	 * succession for the next chain, and McOpenForEditRunnable removes entries once their response
	 * has been handled.
	 */
	private final McRequestRunnerList pendingRequestRunners = new McRequestRunnerList();
	/**
	 * Passed to each McOpenForEditRunnable, which calls responseHandled on it only when no runner
	 * is left pending.
	 */
	private final McWorkspaceDataSynchronizer synchronizer;

	/**
	 * Creates a new instance.
	 *
	 * @param workspaceModel The workspace model which references this instance.
	 * @param synchronizer Notified when all pending responses have been handled.
	 */
	McWorkspaceModelRequestRunnerHandler(final McWorkspaceModel workspaceModel,
			final McWorkspaceDataSynchronizer synchronizer) {
		this.workspaceModel = workspaceModel;
		this.synchronizer = synchronizer;
	}

	/**
	 * Used to create a {@code MiCarrierWorkspace} from a {@code MiCarrierPane} based on the request type and Ws pane.
	 *
	 * @param carrierPane The carrierPane to create the runner from.
	 * @param wsPaneId The pane on which the request is executed.
	 * @param requestType The type of request (e.g. Refresh, Create).
	 * @param refreshFlags Flags to indicate which components of each pane will be updated.
	 * @param dirtyWsPaneId The pane that is dirty, if any.
	 * @param closeForEdit Should the close for edit runner be added.
	 * @return A new {@code MiCarrierWorkspace} that can be executed.
	 */
	MiRequestRunner.MiCarrierWorkspace createCarrierWorkspaceFromPane(final MiRequestRunner.MiCarrierPane carrierPane,
			final MiIdentifier wsPaneId, final MeRequestType requestType, final MiSet<XeRefreshType> refreshFlags,
			final MiOpt<MiIdentifier> dirtyWsPaneId, final boolean closeForEdit) {
		// The same map must reach both createBuilderWorkspace, which fills it, and
		// finalizeBuilder, whose addWrap reads one entry per runner in the chain.
		final McCarrierPaneMap carrierPaneMap = new McCarrierPaneMap();
		final MiRequestRunner.MiBuilderWorkspace builderWorkspace = createBuilderWorkspace(carrierPane, wsPaneId,
				requestType, dirtyWsPaneId, carrierPaneMap, closeForEdit);
		// Only the requesting pane is forced into the workspace request tree for pane-initiated
		// requests.
		finalizeBuilder(builderWorkspace, wsPaneId, requestType, refreshFlags, carrierPaneMap,
				McTypeSafe.createHashSet(wsPaneId));

		if (logger.isDebugEnabled()) {
			logger.debug("{}. wsPaneId = {}, requestType= {}.", builderWorkspace.getId(), wsPaneId,
					builderWorkspace.getRequestType());
		}

		// finalizeBuilder has already put the builder on the pending queue, so the built carrier
		// is already tracked when it is returned.
		return builderWorkspace.build();
	}

	private MiRequestRunner.MiBuilderWorkspace createBuilderWorkspace(final MiRequestRunner.MiCarrierPane carrierPane,
			final MiIdentifier wsPaneId, final MeRequestType requestType, final MiOpt<MiIdentifier> dirtyWsPaneId,
			final McCarrierPaneMap carrierPaneMap, final boolean closeForEdit) {
		// When the carrier holds an UNCLUTTER_ROW, the combined path is taken even if
		// useSingleBuilder would have chosen a single runner.
		final MiOpt<MiModelIndex> unclutterRow = getUnclutterRow(carrierPane);
		final boolean isNavigateFromDirtyRow = unclutterRow.isDefined();
		if (useSingleBuilder(requestType, wsPaneId, dirtyWsPaneId, isForceUnclutter(carrierPane),
				isForceSingleRunner(carrierPane)) && !isNavigateFromDirtyRow) {
			return createSingleBuilder(carrierPane, wsPaneId, requestType, carrierPaneMap, closeForEdit);
		} else {
			// The else branch is reached either through a defined unclutter row, in which case the
			// requesting pane counts as dirty, or because useSingleBuilder returned false. That
			// can only happen when dirtyWsPaneId is defined, so get() is never called on an empty
			// option.
			final MiIdentifier dirtyPaneId = isNavigateFromDirtyRow ? wsPaneId : dirtyWsPaneId.get();
			return createCombinedBuilder(carrierPane, dirtyPaneId, wsPaneId, carrierPaneMap, requestType, unclutterRow);
		}
	}

	/**
	 * UNCLUTTER holds a Boolean with three outcomes: absent gives false here and in
	 * isForceSingleRunner; true forces unclutter; false forces a single runner.
	 */
	private boolean isForceUnclutter(final MiRequestRunner.MiCarrierPane carrierPane) {
		final MiOpt<?> ptr = carrierPane
				.getInspector()
				.getProperty(MiRequestRunner.MeProperty.UNCLUTTER);
		// The stored property value is cast to Boolean, so any other type set under UNCLUTTER
		// fails here with a ClassCastException.
		return ptr.isDefined() ? (Boolean) ptr.get() : false;
	}

	private boolean isForceSingleRunner(final MiRequestRunner.MiCarrierPane carrierPane) {
		final MiOpt<?> ptr = carrierPane
				.getInspector()
				.getProperty(MiRequestRunner.MeProperty.UNCLUTTER);
		return ptr.isDefined() ? !(Boolean) ptr.get() : false;
	}

	/**
	 * Returns the row attached under UNCLUTTER_ROW, cast to MiModelIndex, or none when the
	 * property is absent.
	 */
	private MiOpt<MiModelIndex> getUnclutterRow(final MiRequestRunner.MiCarrierPane carrierPane) {
		final MiOpt<?> ptr = carrierPane
				.getInspector()
				.getProperty(MiRequestRunner.MeProperty.UNCLUTTER_ROW);
		return ptr.isDefined() ? McOpt.opt((MiModelIndex) ptr.get()) : McOpt.<MiModelIndex> none();
	}

	/**
	 * Checks run in order and the first match wins. The clean-workspace check comes first so the
	 * later dirtyWsPaneId.get() calls only run when a dirty pane exists. Example: with pane B
	 * dirty, a REFRESH on pane A where B is not a child of A reaches the last check and returns
	 * true. If B is a child of A, every check fails and the combined unclutter path is used.
	 */
	private boolean useSingleBuilder(final MeRequestType requestType, final MiIdentifier wsPaneId,
			final MiOpt<MiIdentifier> dirtyWsPaneId, final boolean forceUnclutter, final boolean forceSingleBuilder) {
		/*
		 * Use a single builder when the workspace is not dirty.
		 */
		if (isWorkspaceClean(dirtyWsPaneId)) {
			return true;
		}

		/*
		 * The UNCLUTTER property has been set to false for this specific request runner, so we can only have a single
		 * runner.
		 */
		if (forceSingleBuilder) {
			return true;
		}

		/*
		 * No unclutter is required for certain requests on the dirty pane itself.
		 */
		if (isSamePane(wsPaneId, dirtyWsPaneId.get()) && isNoUnclutterInSamePaneRequest(requestType, dirtyWsPaneId.get())) {
			return true;
		}

		/*
		 * No unclutter is required when the request is on another pane and either is an UnEdit or does not affect the
		 * dirty pane.
		 */
		if (isDifferentPane(wsPaneId, dirtyWsPaneId.get())
				&& (isUnEditRequest(requestType) || isDirtyPaneNotAffectedByRequest(requestType, wsPaneId,
						dirtyWsPaneId.get(), forceUnclutter))) {
			return true;
		}

		return false;
	}

	private boolean isWorkspaceClean(final MiOpt<MiIdentifier> dirtyWsPaneId) {
		return dirtyWsPaneId.isNone();
	}

	/**
	 * Equality is tested through equalsTS on the second id, so the second argument must not be
	 * null.
	 */
	private static boolean isSamePane(final MiIdentifier id1, final MiIdentifier id2) {
		return id2.equalsTS(id1);
	}

	private static boolean isDifferentPane(final MiIdentifier id1, final MiIdentifier id2) {
		return !isSamePane(id1, id2);
	}

	/**
	 * Lists the request kinds that may run on the dirty pane itself without first uncluttering it.
	 * DELETE and UPDATE are matched with isLike, so any type of that generic kind qualifies, while
	 * the other kinds are compared exactly.
	 */
	private boolean isNoUnclutterInSamePaneRequest(final MeRequestType requestType, final MiIdentifier dirtyWsPaneId) {
		if (isDeleteRequest(requestType) || isUpdateRequest(requestType) || isEditUnEditRequest(requestType)
				|| isCreateRequest(requestType) || isRevertInInitMode(requestType, dirtyWsPaneId)
				|| isNavigateToRowInInitMode(requestType, dirtyWsPaneId)) {
			return true;
		}

		return false;
	}

	private static boolean isDeleteRequest(final MeRequestType requestType) {
		return requestType.isLike(MeRequestType.MeGeneric.DELETE);
	}

	private static boolean isUpdateRequest(final MeRequestType requestType) {
		return requestType.isLike(MeRequestType.MeGeneric.UPDATE);
	}

	private static boolean isEditUnEditRequest(final MeRequestType requestType) {
		if (isEditRequest(requestType) || isUnEditRequest(requestType)) {
			return true;
		}

		return false;
	}

	private static boolean isEditRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.EDIT) {
			return true;
		}

		return false;
	}

	private static boolean isUnEditRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.UNEDIT) {
			return true;
		}

		return false;
	}

	private static boolean isCreateRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.CREATE) {
			return true;
		}

		return false;
	}

	/**
	 * Only a REFRESH counts, and only while the dirty pane is in init mode; a REFRESH outside init
	 * mode on the dirty pane still goes through unclutter.
	 */
	private boolean isRevertInInitMode(final MeRequestType requestType, final MiIdentifier dirtyWsPaneId) {
		if (requestType == MeRequestType.REFRESH) {
			if (isPaneInInitMode(dirtyWsPaneId)) {
				return true;
			}
		}

		return false;
	}

	private boolean isPaneInInitMode(final MiIdentifier dirtyWsPaneId) {
		return getWorkspacePaneFromId(dirtyWsPaneId).isPaneInInitMode();
	}

	/**
	 * Navigating within a pane that is in init mode but has not been edited needs no unclutter.
	 * Once the pane has been edited, showSaveDialogOnNavigateToRow uses the opposite test to ask
	 * the user to save.
	 */
	private boolean isNavigateToRowInInitMode(final MeRequestType requestType, final MiIdentifier dirtyWsPaneId) {
		if (isNavigateToRowRequest(requestType) && isPaneInInitModeAndNotEdited(dirtyWsPaneId)) {
			return true;
		}

		return false;
	}

	private static boolean isNavigateToRowRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.NAVIGATE_TO_ROW) {
			return true;
		}

		return false;
	}

	private boolean isPaneInInitModeAndNotEdited(final MiIdentifier dirtyWsPaneId) {
		final MiWorkspaceModel.MiWorkspacePane workspacePane = getWorkspacePaneFromId(dirtyWsPaneId);
		if (workspacePane.isPaneInInitMode() && !workspacePane.hasPaneBeenEdited()) {
			return true;
		}

		return false;
	}

	/**
	 * Both exemptions apply only when the dirty pane is not a child of the requesting pane. A
	 * REFRESH is always exempt; NAVIGATE_TO_ROW is exempt unless the carrier set UNCLUTTER to
	 * true.
	 */
	private boolean isDirtyPaneNotAffectedByRequest(final MeRequestType requestType,
			final MiIdentifier wsPaneId, final MiIdentifier dirtyWsPaneId, final boolean forceUnclutter) {

		/*
		 * The dirty pane is not a child of the pane executing the request.
		 */
		if (!isChildOf(dirtyWsPaneId, wsPaneId)) {
			/*
			 * Unclutter with a Refresh request.
			 */
			if (isRefreshRequest(requestType)) {
				return true;
			}

			/*
			 * Unclutter with Navigate to Row request.
			 */
			if (isNavigateToRowRequest(requestType) && !forceUnclutter) {
				return true;
			}
		}

		return false;
	}

	private static boolean isRefreshRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.REFRESH) {
			return true;
		}

		return false;
	}

	/**
	 * Delegates to the workspace model; the first id is the candidate child and the second the
	 * candidate parent, matching its callers.
	 */
	private boolean isChildOf(final MiIdentifier paneAId, final MiIdentifier paneBId) {
		return workspaceModel.isChildOf(paneAId, paneBId);
	}

	/**
	 * Assembly order: optional precondition, request type and pane, optional check-validity stage,
	 * then close-for-edit or the waiting-state skip. The carrier is mapped last under this same
	 * builder so addWrap can find it.
	 */
	private MiRequestRunner.MiBuilderWorkspace createSingleBuilder(final MiRequestRunner.MiCarrierPane carrierPane,
			final MiIdentifier wsPaneId,
			final MeRequestType requestType, final McCarrierPaneMap carrierPaneMap, final boolean closeForEdit) {
		final MiRequestRunner.MiBuilderWorkspace builderWorkspace = createBuilderFromCarrier(carrierPane);
		addPrecondition(builderWorkspace, wsPaneId, requestType, McOpt.<MiModelIndex> none());
		addRequestAndWsPaneId(builderWorkspace, wsPaneId, requestType);
		// The check-validity stage is added only for RUNREPORT and ACTION requests, and without a
		// specific row.
		mergeSingleRunnerWithCheckValidityRunner(builderWorkspace, wsPaneId, requestType);
		checkAndMergeWithCloseForEditRunner(builderWorkspace, wsPaneId, closeForEdit);
		carrierPaneMap.putCarrier(builderWorkspace, carrierPane, wsPaneId);

		/*
		 * Configure end user visualization and feedback for the user interaction.
		 */
		builderWorkspace.setShowProgress(!isEditUnEditRequest(requestType));

		return builderWorkspace;
	}

	private void addPrecondition(final MiRequestRunner.MiBuilderWorkspace builderWorkspace, final MiIdentifier wsPaneId,
			final MeRequestType requestType, final MiOpt<MiModelIndex> row) {
		// Only update-like, delete-like and EDIT requests carry a precondition, because those
		// modify data on the pane.
		if (isValidRequestForPrecondition(requestType)) {
			mergeWithPreconditionRunner(wsPaneId, builderWorkspace, requestType, row);
		}
	}

	private boolean isValidRequestForPrecondition(final MeRequestType requestType) {
		if (isUpdateRequest(requestType) || isDeleteRequest(requestType) || isEditRequest(requestType)) {
			return true;
		}

		return false;
	}

	private void mergeWithPreconditionRunner(final MiIdentifier wsPaneId,
			final MiRequestRunner.MiBuilderWorkspace builderWorkspace, final MeRequestType requestType,
			final MiOpt<MiModelIndex> row) {
		// The precondition is attached as the selector of a separate builder, and merge folds it
		// into the target runner rather than chaining a new one.
		final MiRequestRunner.MiBuilderWorkspace preconditionbuilder = new McRequestRunnerWorkspace();
		preconditionbuilder.createSelector(createPrecondition(wsPaneId, requestType, row));
		builderWorkspace.merge(preconditionbuilder);
	}

	/**
	 * Used to create a {@code MiPrecondition}. This should only be done when a request executed on a pane is about to
	 * modify data (Update, Delete, Edit).
	 *
	 * @param wsPaneId The pane which contains the data which is about to be modified.
	 * @param requestType The type of request.
	 * @param row If defined then this row has precedence when searching for the current row.
	 */
	private MiRequestRunner.MiPrecondition createPrecondition(final MiIdentifier wsPaneId,
			final MeRequestType requestType,
			final MiOpt<MiModelIndex> row) {
		// The pane builds the precondition itself; when a row is given, it takes precedence over
		// the current row.
		return getWorkspacePaneFromId(wsPaneId).createPrecondition(requestType, row);
	}

	private void addRequestAndWsPaneId(final MiRequestRunner.MiBuilderWorkspace builderWorkspace,
			final MiIdentifier wsPaneId, final MeRequestType requestType) {
		builderWorkspace.setRequestType(requestType);
		builderWorkspace.setWsPaneId(wsPaneId);
	}

	/**
	 * The new builder copies only the carrier's content; request type, pane id and stages must be
	 * set separately by the caller.
	 */
	private static MiRequestRunner.MiBuilderWorkspace createBuilderFromCarrier(
			final MiRequestRunner.MiCarrierPane carrier) {
		final MiRequestRunner.MiBuilderWorkspace builder = new McRequestRunnerWorkspace();
		builder.setContent(carrier.getContent());
		return builder;
	}

	/**
	 * The head of the result is always an unclutter runner for the dirty pane, and the requested
	 * work either follows it as a separate runner or is merged into it. Example: a REFRESH on the
	 * dirty pane itself goes through useAddOperatorOnRefresh, so it is added as a following
	 * runner; an UPDATE_ROW on the dirty pane with an unclutter row is merged into one runner.
	 */
	private MiRequestRunner.MiBuilderWorkspace createCombinedBuilder(final MiRequestRunner.MiCarrierPane carrierPane,
			final MiIdentifier dirtyWsPaneId, final MiIdentifier wsPaneId, final McCarrierPaneMap carrierPaneMap,
			final MeRequestType requestType, final MiOpt<MiModelIndex> unclutterRow) {
		final MiRequestRunner.MiBuilderWorkspace builderWorkspace = createBuilderFromCarrier(carrierPane);
		addRequestAndWsPaneId(builderWorkspace, wsPaneId, requestType);
		final MiOpt<MiModelIndex> navigateRow = getNavigateRow(carrierPane);

		/*
		 * Create the unclutter builder.
		 */
		final MiRequestRunner.MiCarrierPane unclutterCarrier = createUnclutterCarrier(dirtyWsPaneId, unclutterRow,
				navigateRow);
		final MiRequestRunner.MiBuilderWorkspace unclutterBuilder = createBuilderFromCarrier(unclutterCarrier);
		// The unclutter runner's request type comes from its own carrier, not from the user
		// request, and the lookup asserts that the carrier defines it.
		addRequestAndWsPaneId(unclutterBuilder, dirtyWsPaneId, getRequestTypeFromCarrier(unclutterCarrier));

		// Step 1: Add the selector/pre-trigger.
		addSaveDialog(dirtyWsPaneId, isForceUnclutter(carrierPane), wsPaneId, requestType, unclutterBuilder, navigateRow);

		// Step 2: Add pre-condition.
		addPrecondition(unclutterBuilder, dirtyWsPaneId, unclutterBuilder.getRequestType(), unclutterRow);

		// Step 3: Add CheckValidity.
		mergeWithCheckValidityRunner(unclutterBuilder, dirtyWsPaneId, unclutterRow);

		// With add, each runner gets its own carrier entry and is wrapped for its own pane. With
		// merge, both carriers sit under the unclutter builder's single entry.
		if (useAddOperator(wsPaneId, dirtyWsPaneId, requestType)) {
			unclutterBuilder.add(builderWorkspace);
			carrierPaneMap.putCarrier(builderWorkspace, carrierPane, wsPaneId);
			carrierPaneMap.putCarrier(unclutterBuilder, unclutterCarrier, dirtyWsPaneId);
		} else {
			unclutterBuilder.merge(builderWorkspace);
			carrierPaneMap.putCarrier(unclutterBuilder, unclutterCarrier, dirtyWsPaneId);
			// The key already exists from the previous line, so putCarrier only appends the
			// carrier and ignores wsPaneId; the merged runner is wrapped with the dirty pane's id.
			carrierPaneMap.putCarrier(unclutterBuilder, carrierPane, wsPaneId);
		}

		// In this combined path close-for-edit is merged unconditionally on the head runner,
		// targeting the requesting pane, and the closeForEdit flag is not consulted.
		mergeWithCloseForEditRunner(unclutterBuilder, wsPaneId);
		return unclutterBuilder;
	}

	/**
	 * Reads the NAVIGATE_ROW property; a defined row later switches the pre-trigger to the default
	 * one.
	 */
	private MiOpt<MiModelIndex> getNavigateRow(final MiRequestRunner.MiCarrierPane carrierPane) {
		final MiOpt<?> ptr = carrierPane
				.getInspector()
				.getProperty(MiRequestRunner.MeProperty.NAVIGATE_ROW);
		return ptr.isDefined() ? McOpt.opt((MiModelIndex) ptr.get()) : McOpt.<MiModelIndex> none();
	}

	private MeRequestType getRequestTypeFromCarrier(final MiRequestRunner.MiCarrierPane carrierPane) {
		final MiOpt<?> ptr = carrierPane
				.getInspector()
				.getProperty(MiRequestRunner.MeProperty.REQUEST_TYPE);
		McAssert.assertDefined(ptr, "The request type should be defined");
		return (MeRequestType) ptr.get();
	}

	/**
	 * With the dialog, the selector combines the save-dialog selector and the pre-trigger; without
	 * it, only the pre-trigger is installed.
	 */
	private void addSaveDialog(final MiIdentifier dirtyWsPaneId, final boolean forceUnclutter,
			final MiIdentifier wsPaneId, final MeRequestType requestType,
			final MiRequestRunner.MiBuilderWorkspace unclutterRunner, final MiOpt<MiModelIndex> navigateRow) {
		if (doShowSaveDialog(dirtyWsPaneId, forceUnclutter, wsPaneId, requestType)) {
			unclutterRunner.createSelector(createSaveDialogSelector(dirtyWsPaneId),
					createPreTrigger(dirtyWsPaneId, navigateRow));
		} else {
			unclutterRunner.createSelector(createPreTrigger(dirtyWsPaneId, navigateRow));
		}
	}

	/**
	 * Creates the selector asking the user whether to save the dirty data of the given pane.
	 */
	private MiRequestRunner.MiSelector createSaveDialogSelector(final MiIdentifier dirtyWsPaneId) {
		return new McSaveDialogSelector(workspaceModel, dirtyWsPaneId);
	}

	/**
	 * A navigate row short-circuits to McPreTriggerDefault; otherwise the dirty pane supplies its
	 * own unclutter pre-trigger.
	 */
	private MiRequestRunner.MiPreTrigger createPreTrigger(final MiIdentifier dirtyWsPaneId,
			final MiOpt<MiModelIndex> navigateRow) {
		if (navigateRow.isDefined()) {
			return new McPreTriggerDefault();
		}
		return getWorkspacePaneFromId(dirtyWsPaneId).createPreTriggerForUnclutter();
	}

	/**
	 * Decides whether the save dialog is shown for the dirty pane. Some requests (e.g. initialize card) always show the
	 * dialog when the workspace has dirty panes.
	 */
	private boolean doShowSaveDialog(final MiIdentifier dirtyWsPaneId, final boolean forceAddSelectorForNavigateToRow,
			final MiIdentifier wsPaneId, final MeRequestType requestType) {
		switch (requestType) {
			case INITIALIZE_CARD:
				return true;
			case UPDATE_CARD:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case DELETE_CARD:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case INITIALIZE_ROW:
				return isDifferentPane(dirtyWsPaneId, wsPaneId);
			case UPDATE_ROW:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case DELETE_ROW:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case NAVIGATE_TO_ROW:
				// The forced-unclutter flag matters only for NAVIGATE_TO_ROW; every other case
				// ignores it.
				return showSaveDialogOnNavigateToRow(wsPaneId, dirtyWsPaneId, forceAddSelectorForNavigateToRow);
			case MOVE_ROW_AFTER:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case INDENT_ROW_BENEATH:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case OUTDENT_ROW_AFTER:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case CREATE:
				throw McError.create("We should not use a compound builder with a Create request.");
			case REFRESH:
				return showSaveDialogOnRefresh(wsPaneId, dirtyWsPaneId);
			case ACTION:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case PRINTTHIS:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case EDIT:
				return isDifferentPane(dirtyWsPaneId, wsPaneId);
			case UNEDIT:
				return false;
			case FK_SEARCH:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			case ADDITIONAL_PANE:
				return true;
			case RUNREPORT:
				return isDifferentPane(wsPaneId, dirtyWsPaneId);
			default:
				throw McError.create("Unknown request type: " + requestType);

		}
	}

	/**
	 * Because && binds tighter than ||, this reads as three alternatives: the same pane edited in
	 * init mode, the dirty pane being a child of the requesting pane, or a different pane with
	 * unclutter forced.
	 */
	private boolean showSaveDialogOnNavigateToRow(final MiIdentifier wsPaneId, final MiIdentifier dirtyWsPaneId,
			final boolean forceShowSaveDialog) {
		/*
		 * Navigate to row within the current pane with an added row that has dirty data.
		 */
		if ((isSamePane(wsPaneId, dirtyWsPaneId) && hasPaneBeenEditedInInitMode(dirtyWsPaneId))
				/*
				 * Navigate to row where the dirty pane is a child of the pane.
				 */
				|| isChildOf(dirtyWsPaneId, wsPaneId)
				|| isDifferentPane(wsPaneId, dirtyWsPaneId) && (forceShowSaveDialog)) {
			return true;
		}

		return false;
	}

	private boolean hasPaneBeenEditedInInitMode(final MiIdentifier dirtyWsPaneId) {
		final MiWorkspaceModel.MiWorkspacePane workspacePane = getWorkspacePaneFromId(dirtyWsPaneId);
		if (workspacePane.isPaneInInitMode() && workspacePane.hasPaneBeenEdited()) {
			return true;
		}

		return false;
	}

	/**
	 * A refresh discards what the dirty pane shows when it hits that pane directly or its parent,
	 * so the user is asked in both cases.
	 */
	private boolean showSaveDialogOnRefresh(final MiIdentifier wsPaneId, final MiIdentifier dirtyWsPaneId) {
		/*
		 * Refresh with the current pane which is dirty.
		 */
		if (isSamePane(wsPaneId, dirtyWsPaneId)
				/*
				 * Refresh with a child pane that is dirty.
				 */
				|| isChildOf(dirtyWsPaneId, wsPaneId)) {
			return true;
		}

		return false;
	}

	/**
	 * A merged single runner is used only for a request on the dirty pane itself whose type is
	 * none of INITIALIZE_CARD, ADDITIONAL_PANE, INITIALIZE_ROW or RUNREPORT and which is not a
	 * REFRESH. A same-pane REFRESH always passes useAddOperatorOnRefresh because isSamePane holds.
	 */
	private boolean useAddOperator(final MiIdentifier wsPaneId, final MiIdentifier dirtyWsPaneId,
			final MeRequestType requestType) {
		/*
		 * The request is on the same pane so we should not use an add operator, unless one of the following request
		 * types applies.
		 */
		if (!isDifferentPane(wsPaneId, dirtyWsPaneId)
				&& !isInitializeCardRequest(requestType)
				&& !isAdditionalRequest(requestType)
				&& !isInitializeRowRequest(requestType)
				&& !isRunReportRequest(requestType)
				&& !useAddOperatorOnRefresh(wsPaneId, dirtyWsPaneId, requestType)) {
			return false;
		}

		return true;
	}

	private static boolean isInitializeCardRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.INITIALIZE_CARD) {
			return true;
		}

		return false;
	}

	private static boolean isInitializeRowRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.INITIALIZE_ROW) {
			return true;
		}

		return false;
	}

	private static boolean isAdditionalRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.ADDITIONAL_PANE) {
			return true;
		}

		return false;
	}

	private static boolean isRunReportRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.RUNREPORT) {
			return true;
		}

		return false;
	}

	private boolean useAddOperatorOnRefresh(final MiIdentifier wsPaneId, final MiIdentifier dirtyWsPaneId,
			final MeRequestType requestType) {
		if (isRefreshRequest(requestType) && showSaveDialogOnRefresh(wsPaneId, dirtyWsPaneId)) {
			return true;
		}

		return false;
	}

	/**
	 * The dirty pane builds the unclutter carrier, passing both optional rows through unchanged.
	 */
	private MiRequestRunner.MiCarrierPane createUnclutterCarrier(final MiIdentifier dirtyWsPaneId,
			final MiOpt<MiModelIndex> unclutterRow,
			final MiOpt<MiModelIndex> navigateRow) {
		final MiWorkspaceModel.MiWorkspacePane dirtyWsPane = getWorkspacePaneFromId(dirtyWsPaneId);
		return dirtyWsPane.createUnclutterRunner(unclutterRow, navigateRow);
	}

	/**
	 * Looks the pane up from the model root on each call, so the pane is resolved at the time the
	 * runner is built.
	 */
	private MiWorkspaceModel.MiWorkspacePane getWorkspacePaneFromId(final MiIdentifier wsPaneId) {
		return workspaceModel.getRoot().lookupWorkspacePane(wsPaneId);
	}

	/**
	 * The validity carrier is turned into a builder and merged, so the check runs inside the given
	 * runner rather than as a separate one.
	 */
	private void mergeWithCheckValidityRunner(final MiRequestRunner.MiBuilderWorkspace builder,
			final MiIdentifier wsPaneId,
			final MiOpt<MiModelIndex> unclutterRow) {
		final MiRequestRunner.MiCarrierPane validityCarrier = createCheckValidityBuilder(wsPaneId, unclutterRow);
		final MiRequestRunner.MiBuilderWorkspace validityBuilder = createBuilderFromCarrier(validityCarrier);
		builder.merge(validityBuilder);
	}

	/**
	 * Creates the Check validity runner.
	 *
	 * @param dirtyWsPaneId The pane containing the data.
	 * @param unclutterRow The row to check, if defined.
	 */
	private MiRequestRunner.MiCarrierPane createCheckValidityBuilder(final MiIdentifier dirtyWsPaneId,
			final MiOpt<MiModelIndex> unclutterRow) {
		final MiWorkspaceModel.MiWorkspacePane dirtyWsPane = getWorkspacePaneFromId(dirtyWsPaneId);
		return dirtyWsPane.createCheckValidityRunner(unclutterRow);
	}

	/**
	 * Stage order matters. Open-for-edit, wrap, mark-up-to-date and request-focus walk the whole
	 * chain through getNextRunner. The delay-cancel and overwrite or succeed steps compare against
	 * the last queued runner, so they must run before addToPendingRunners, or the builder would be
	 * compared with itself. Progress visualization is set only on the head runner.
	 */
	private void finalizeBuilder(final MiRequestRunner.MiBuilderWorkspace builderWorkspace, final MiIdentifier wsPaneId,
			final MeRequestType requestType,
			final MiSet<XeRefreshType> refreshFlags, final McCarrierPaneMap carrierPaneMap,
			final MiSet<MiIdentifier> forceIncludePanesInRequest) {
		mergeWithOpenForEditRunner(builderWorkspace, wsPaneId);
		addWrap(builderWorkspace, carrierPaneMap, refreshFlags, forceIncludePanesInRequest);
		overwriteDelayInPreviousRunner(builderWorkspace, wsPaneId);
		overwriteCancelOrSucceedOtherRunner(builderWorkspace, wsPaneId);
		setProgressVisualization(builderWorkspace, requestType);
		mergeWithMarkUpToDateOnCheckErrorRunner(builderWorkspace);
		mergeWithRequestFocusRunner(builderWorkspace);
		addToPendingRunners(builderWorkspace);
	}

	/**
	 * Set the run handler used once a response is received.
	 *
	 * @param builder Initial builder.
	 * @param wsPaneId The pane for which the {@code OpenForEdit} runner is added.
	 */
	private void mergeWithOpenForEditRunner(final MiRequestRunner.MiBuilderWorkspace builder,
			final MiIdentifier wsPaneId) {
		// Each runner in the chain gets its own finalize runnable bound to that runner, all using
		// the same pane id, so every runner removes itself from the queue when it finishes.
		builder.merge(createOpenForEditBuilder(builder, wsPaneId));

		if (builder.getNextRunner().isDefined()) {
			mergeWithOpenForEditRunner(builder.getNextRunner().get(), wsPaneId);
		}
	}

	private MiRequestRunner.MiBuilderWorkspace createOpenForEditBuilder(
			final MiRequestRunner.MiBuilderWorkspace builder,
			final MiIdentifier wsPaneId) {
		// The open-for-edit logic is a finalize runnable, which receives the ingoing edge and can
		// therefore distinguish an OK completion from other endings.
		final MiRequestRunner.MiBuilderWorkspace openForEditBuilder = new McRequestRunnerWorkspace();
		openForEditBuilder
				.createFinalize(new McOpenForEditRunnable(this, builder, workspaceModel, wsPaneId, synchronizer));
		return openForEditBuilder;
	}

	private void checkAndMergeWithCloseForEditRunner(final MiRequestRunner.MiBuilderWorkspace builder,
			final MiIdentifier wsPaneId, final boolean closeForEdit) {
		if (closeForEdit) {
			mergeWithCloseForEditRunner(builder, wsPaneId);
		} else {
			/*
			 * If the workspace should not be closed for edit, the Workspace should be able to be changed while waiting
			 * for a response.
			 */
			builder.skipWaitingState();
		}
	}

	/**
	 * Add the runner responsible for "close for edit".
	 *
	 * @param builder Initial builder.
	 * @param wsPaneId The pane for which the {@code CloseForEdit} runner is added.
	 */
	private void mergeWithCloseForEditRunner(final MiRequestRunner.MiBuilderWorkspace builder,
			final MiIdentifier wsPaneId) {
		// The builder id is passed only so the close-for-edit step can log which runner triggered
		// it.
		builder.merge(createCloseForEditBuilder(wsPaneId, builder.getId()));
	}

	private MiRequestRunner.MiBuilderWorkspace createCloseForEditBuilder(final MiIdentifier wsPaneId,
			final MiRequestRunner.MiId builderId) {
		final MiRequestRunner.MiBuilderWorkspace builder = new McRequestRunnerWorkspace();
		// Close-for-edit runs as a pre-GUI stage, so waiting mode is set before the request goes
		// out.
		builder.createPreGui(new McCloseForEditRunnable(workspaceModel, wsPaneId, builderId));
		return builder;
	}

	private void mergeSingleRunnerWithCheckValidityRunner(final MiRequestRunner.MiBuilderWorkspace builder,
			final MiIdentifier wsPaneId, final MeRequestType requestType) {
		if (isValidRequestForCheckValidityOnSingleRunner(requestType)) {
			mergeWithCheckValidityRunner(builder, wsPaneId, McOpt.<MiModelIndex> none());
		}
	}

	private boolean isValidRequestForCheckValidityOnSingleRunner(final MeRequestType requestType) {
		if (isRunReportRequest(requestType) || isApplicationActionRequest(requestType)) {
			return true;
		}

		return false;
	}

	private static boolean isApplicationActionRequest(final MeRequestType requestType) {
		if (requestType == MeRequestType.ACTION) {
			return true;
		}

		return false;
	}

	private void overwriteCancelOrSucceedOtherRunner(final MiRequestRunner.MiBuilderWorkspace runner,
			final MiIdentifier wsPaneId) {
		final MeRequestType requestType = runner.getRequestType();
		// For a combined chain, getRequestType returns the head's unclutter type, which is the
		// type compared with the queue.
		final MiOpt<MiRequestRunner.MiBuilderWorkspace> runnerToOverwrite = findRunnerToOverwrite(wsPaneId, requestType);
		if (runnerToOverwrite.isDefined()) {
			if (logger.isDebugEnabled()) {
				logger.debug("{} is set to overwrite {}.", runner.getId(), runnerToOverwrite.get().getId());
			}
			// Overwriting replaces the found runner; if no runner can be overwritten, the new
			// runner waits for the last added one instead.
			runner.overwrite(runnerToOverwrite.get().getId());
		} else {
			makeRunnerSuccessor(runner);
		}
	}

	/**
	 * Finds the last added runner, or its next runner, if the new request may overwrite it.
	 *
	 * @return The runner to overwrite, if any.
	 */
	private MiOpt<MiRequestRunner.MiBuilderWorkspace> findRunnerToOverwrite(final MiIdentifier wsPaneId,
			final MeRequestType requestType) {
		// Only the last queued head and its immediate next runner are examined. The second check
		// catches a chain whose head is an unclutter runner but whose follower carries the
		// matching request, for example a queued unclutter followed by NAVIGATE_TO_ROW on pane A
		// when a new NAVIGATE_TO_ROW on A arrives.
		final MiOpt<MiRequestRunner.MiBuilderWorkspace> lastAddedRunner = getLastAddedRunner();
		if (lastAddedRunner.isDefined() && canOverwrite(lastAddedRunner.get(), wsPaneId, requestType)) {
			return McOpt.opt(lastAddedRunner.get());
		} else if (lastAddedRunner.isDefined() && lastAddedRunner.get().getNextRunner().isDefined()
				&& canOverwrite(lastAddedRunner.get().getNextRunner().get(), wsPaneId, requestType)) {
			return McOpt.opt(lastAddedRunner.get().getNextRunner().get());
		}

		return McOpt.none();
	}

	/**
	 * If an Edit request follows an update row or navigate runner on the same pane, the delay in the preceding runner
	 * is cancelled.
	 *
	 * @param runner The new runner.
	 * @param wsPaneId Id of the pane the request is executed on.
	 */
	private void overwriteDelayInPreviousRunner(final MiRequestRunner.MiBuilderWorkspace runner,
			final MiIdentifier wsPaneId) {
		// Unlike findRunnerToOverwrite, only the last queued head is checked here, never its next
		// runner.
		final MeRequestType requestType = runner.getRequestType();
		final MiOpt<MiRequestRunner.MiBuilderWorkspace> runnerToCancelDelay = findRunnerToCancelDelay(wsPaneId,
				requestType);

		if (runnerToCancelDelay.isDefined()) {
			if (logger.isDebugEnabled()) {
				logger.debug("{} is set to cancel delay {}.", runner.getId(), runnerToCancelDelay.get().getId());
			}
			runner.cancelDelayInPredecessor();
		}
	}

	private MiOpt<MiRequestRunner.MiBuilderWorkspace> findRunnerToCancelDelay(final MiIdentifier wsPaneId,
			final MeRequestType requestType) {
		// An empty queue yields none, so a first request never cancels any delay.
		final MiOpt<MiRequestRunner.MiBuilderWorkspace> lastAddedRunner = getLastAddedRunner();
		if (lastAddedRunner.isDefined() && canCancelDelay(lastAddedRunner.get(), wsPaneId, requestType)) {
			return McOpt.opt(lastAddedRunner.get());
		}

		return McOpt.none();
	}

	private MiOpt<MiRequestRunner.MiBuilderWorkspace> getLastAddedRunner() {
		return pendingRequestRunners.getLastAddedRunner();
	}

	/**
	 * Answered entirely by the pending queue.
	 */
	MiOpt<MiIdentifier> getEditablePaneId() {
		return pendingRequestRunners.getEditablePaneId();
	}

	/**
	 * The new request may overwrite a runner on the queue in the following cases:
	 *
	 * - the runner is a navigate request AND the new request is a navigate request (or an initialize row), AND the two
	 * panes are the same.
	 *
	 * - the runner is a refresh request AND the new request is a refresh request, AND the two panes are the same.
	 *
	 * - the runner is an initialize row request AND the new request is a navigate request, AND the two panes are the
	 * same.
	 *
	 * - the runner is a refresh request on a value picker pane.
	 */
	private boolean canOverwrite(final MiRequestRunner.MiBuilderWorkspace runnerToOverwrite, final MiIdentifier wsPaneId,
			final MeRequestType requestType) {
		if (((isNavigateOverwrite(runnerToOverwrite, requestType) || isRefreshOverwrite(runnerToOverwrite, requestType)
				|| isInitRowOverwrite(runnerToOverwrite, requestType)) && isSamePane(wsPaneId, runnerToOverwrite.getWsPaneId()))
				|| isLastRunnerValuePickerSearch(runnerToOverwrite)) {
			return true;
		}

		return false;
	}

	private static boolean isNavigateOverwrite(final MiRequestRunner.MiBuilderWorkspace runnerToOverwrite,
			final MeRequestType requestType) {
		if ((requestType == MeRequestType.NAVIGATE_TO_ROW || requestType == MeRequestType.INITIALIZE_ROW)
				&& runnerToOverwrite.getRequestType() == MeRequestType.NAVIGATE_TO_ROW) {
			return true;
		}

		return false;
	}

	private static boolean isRefreshOverwrite(final MiRequestRunner.MiBuilderWorkspace runnerToOverwrite,
			final MeRequestType requestType) {
		if (requestType == MeRequestType.REFRESH) {
			if (runnerToOverwrite.getRequestType() == MeRequestType.REFRESH) {
				return true;
			}
		}

		return false;
	}

	private static boolean isInitRowOverwrite(final MiRequestRunner.MiBuilderWorkspace runnerToOverwrite,
			final MeRequestType requestType) {
		if (requestType == MeRequestType.NAVIGATE_TO_ROW) {
			if (runnerToOverwrite.getRequestType() == MeRequestType.INITIALIZE_ROW) {
				return true;
			}
		}

		return false;
	}

	private boolean canCancelDelay(final MiRequestRunner.MiBuilderWorkspace runnerToOverwrite,
			final MiIdentifier wsPaneId,
			final MeRequestType requestType) {
		// Only EDIT after a queued UPDATE_ROW or NAVIGATE_TO_ROW on the same pane qualifies; here
		// UPDATE_ROW is compared exactly, not with isLike.
		if (isUpdateOverwrite(runnerToOverwrite, requestType) && isSamePane(wsPaneId, runnerToOverwrite.getWsPaneId())) {
			return true;
		}

		return false;
	}

	private static boolean isUpdateOverwrite(final MiRequestRunner.MiBuilderWorkspace runnerToOverwrite,
			final MeRequestType requestType) {
		if (requestType == MeRequestType.EDIT) {
			if (runnerToOverwrite.getRequestType() == MeRequestType.UPDATE_ROW
					|| runnerToOverwrite.getRequestType() == MeRequestType.NAVIGATE_TO_ROW) {
				return true;
			}
		}

		return false;
	}

	private boolean isLastRunnerValuePickerSearch(final MiRequestRunner.MiBuilderWorkspace runnerToOverwrite) {
		if (isRefreshRequest(runnerToOverwrite.getRequestType()) && isValuePickerPane(runnerToOverwrite.getWsPaneId())) {
			return true;
		}

		return false;
	}

	/**
	 * A pane counts as a value picker when the model places it in a detached clump.
	 */
	private boolean isValuePickerPane(final MiIdentifier wsPaneId) {
		return workspaceModel.isPaneInDetachedClump(wsPaneId);
	}

	/**
	 * @param runner The runner to make successor.
	 */
	private void makeRunnerSuccessor(final MiRequestRunner.MiBuilderWorkspace runner) {
		final MiOpt<MiRequestRunner.MiBuilderWorkspace> runnerToSucceed = getLastAddedRunner();
		if (runnerToSucceed.isDefined()) {
			if (logger.isDebugEnabled()) {
				logger.debug("{} is set to succeed {}.", runner.getId(), runnerToSucceed.get().getId());
			}
			runner.succeed(runnerToSucceed.get().getId());
		}
	}

	/**
	 * Add the RUNNABLE responsible for constructing and sending the request.
	 *
	 * @param builderWorkspace Initial builder.
	 * @param carrierPaneMap Mapping from builders to data on panes.
	 * @param refreshFlags Flags for partial update of workspace.
	 */
	private void addWrap(final MiRequestRunner.MiBuilderWorkspace builderWorkspace,
			final McCarrierPaneMap carrierPaneMap,
			final MiSet<XeRefreshType> refreshFlags, final MiSet<MiIdentifier> forceIncludePanesInRequest) {
		final McWrapData wrapData = carrierPaneMap.getTS(builderWorkspace);
		builderWorkspace.addWrap(new McWorkspaceRequestWrapper(workspaceModel, wrapData.carrierPaneList,
				builderWorkspace, wrapData.wsPaneId, refreshFlags, this, forceIncludePanesInRequest));

		final MiOpt<MiRequestRunner.MiBuilderWorkspace> nextRunner = builderWorkspace.getNextRunner();
		if (nextRunner.isDefined()) {
			addWrap(nextRunner.get(), carrierPaneMap, refreshFlags, forceIncludePanesInRequest);
		}
	}

	private static void setProgressVisualization(final MiRequestRunner.MiBuilderWorkspace builderWorkspace,
			final MeRequestType requestType) {
		// Only edit and unedit runners are switched to NONE; other runners keep the builder's
		// default visualization.
		if (isEditUnEditRequest(requestType)) {
			builderWorkspace.setProgressVisualization(MeProgressVisualization.NONE);
		}
	}

	/**
	 * Adds a post-cancel runnable which marks the panes affected by the request as up to date.
	 */
	private void mergeWithMarkUpToDateOnCheckErrorRunner(final MiRequestRunner.MiBuilderWorkspace builderWorkspace) {
		final MiRequestRunner.MiBuilderWorkspace markUpToDatebuilder = new McRequestRunnerWorkspace();
		markUpToDatebuilder
				.createPostGuiCancel(new McMarkPanesUpToDateRunnable(workspaceModel, builderWorkspace));
		builderWorkspace.merge(markUpToDatebuilder);

		if (builderWorkspace.getNextRunner().isDefined()) {
			mergeWithMarkUpToDateOnCheckErrorRunner(builderWorkspace.getNextRunner().get());
		}
	}

	/**
	 * Also a post-GUI-cancel stage on each runner, returning focus to the workspace after a
	 * cancellation.
	 */
	private void mergeWithRequestFocusRunner(final MiRequestRunner.MiBuilderWorkspace builderWorkspace) {
		final MiRequestRunner.MiBuilderWorkspace requestFocusBuilder = new McRequestRunnerWorkspace();
		requestFocusBuilder.createPostGuiCancel(new McRequestFocusPostCancelRunnable(workspaceModel));
		builderWorkspace.merge(requestFocusBuilder);

		if (builderWorkspace.getNextRunner().isDefined()) {
			mergeWithRequestFocusRunner(builderWorkspace.getNextRunner().get());
		}
	}

	private void addToPendingRunners(final MiRequestRunner.MiBuilderWorkspace builderWorkspace) {
		pendingRequestRunners.addToPendingRunners(builderWorkspace);
	}

	/**
	 * Builds the carrier for the given builder, prefixed by an unclutter runner when a pane is dirty.
	 *
	 * @param builderWorkspace The builder.
	 * @param dirtyWsPaneId The dirty pane, if any.
	 * @param addSaveDialogToUnclutter Whether the unclutter runner asks the user to save.
	 */
	MiRequestRunner.MiCarrierWorkspace createCarrierWorkspaceFromWs(
			final MiRequestRunner.MiBuilderWorkspace builderWorkspace,
			final MiOpt<MiIdentifier> dirtyWsPaneId, final boolean addSaveDialogToUnclutter) {
		if (logger.isDebugEnabled()) {
			logger.debug("dirtyWsPaneId = {}.", dirtyWsPaneId);
		}
		if (dirtyWsPaneId.isDefined()) {
			final McCarrierPaneMap carrierPaneMap = new McCarrierPaneMap();
			final MiRequestRunner.MiBuilderWorkspace unclutterBuilder = createUnclutterBuilderWorkspace(builderWorkspace,
					dirtyWsPaneId.get(), carrierPaneMap, addSaveDialogToUnclutter);
			finalizeBuilder(unclutterBuilder, dirtyWsPaneId.get(), MeRequestType.UPDATE_CARD,
					McTypeSafe.createEnumSet(XeRefreshType.class), carrierPaneMap, McTypeSafe.<MiIdentifier> emptySet());
			return unclutterBuilder.build();
		}

		return builderWorkspace.build();
	}

	/**
	 * Unlike createCombinedBuilder, no precondition is added and the selector is installed before
	 * the merge. The request type and pane are set last, so the result is always an UPDATE_CARD
	 * runner on the dirty pane.
	 */
	private MiRequestRunner.MiBuilderWorkspace createUnclutterBuilderWorkspace(
			final MiRequestRunner.MiBuilderWorkspace builderWorkspace, final MiIdentifier dirtyWsPaneId,
			final McCarrierPaneMap carrierPaneMap, final boolean addSaveDialogToUnclutter) {
		final MiRequestRunner.MiCarrierPane unclutterCarrier = createUnclutterCarrier(dirtyWsPaneId, McOpt.<MiModelIndex> none(),
				McOpt.<MiModelIndex> none());
		final MiRequestRunner.MiBuilderWorkspace unclutterBuilder = createBuilderFromCarrier(unclutterCarrier);
		if (addSaveDialogToUnclutter) {
			unclutterBuilder.createSelector(createSaveDialogSelector(dirtyWsPaneId),
					createPreTrigger(dirtyWsPaneId, McOpt.<MiModelIndex> none()));
		} else {
			unclutterBuilder.createSelector(createPreTrigger(dirtyWsPaneId, McOpt.<MiModelIndex> none()));
		}
		// Merging keeps everything in one runner, so the single carrier entry under
		// unclutterBuilder covers the whole request.
		unclutterBuilder.merge(builderWorkspace);
		carrierPaneMap.putCarrier(unclutterBuilder, unclutterCarrier, dirtyWsPaneId);
		mergeWithCheckValidityRunner(unclutterBuilder, dirtyWsPaneId, McOpt.<MiModelIndex> none());
		mergeWithCloseForEditRunner(unclutterBuilder, dirtyWsPaneId);
		addRequestAndWsPaneId(unclutterBuilder, dirtyWsPaneId, MeRequestType.UPDATE_CARD);
		return unclutterBuilder;
	}

	/**
	 * An empty builder is merged in, so the resulting runner only uncluttered the dirty pane, and
	 * the save dialog is always requested.
	 */
	MiRequestRunner.MiCarrierWorkspace createUnclutterCarrierForWindow(final MiIdentifier dirtyWsPaneId) {
		final McCarrierPaneMap carrierPaneMap = new McCarrierPaneMap();
		final MiRequestRunner.MiBuilderWorkspace builderWorkspace = new McRequestRunnerWorkspace();
		final MiRequestRunner.MiBuilderWorkspace unclutterBuilder = createUnclutterBuilderWorkspace(builderWorkspace,
				dirtyWsPaneId, carrierPaneMap, true);
		finalizeBuilder(unclutterBuilder, dirtyWsPaneId, MeRequestType.UPDATE_CARD,
				McTypeSafe.createEnumSet(XeRefreshType.class), carrierPaneMap, McTypeSafe.<MiIdentifier> emptySet());
		return unclutterBuilder.build();
	}

	boolean hasPendingRunners() {
		return !pendingRequestRunners.isEmpty();
	}

	boolean hasPendingWaitingStateRunner() {
		return pendingRequestRunners.hasWaitingStateRunner();
	}

	/**
	 * Throws if no queued runner carries that request id, for example after the runner was removed
	 * or the queue cleared.
	 */
	MeRequestType getRequestType(final MiIdentifier wsRequestId) {
		final MiOpt<MiRequestRunner.MiBuilderWorkspace> runner = getRunnerFromRequestId(wsRequestId);
		if (runner.isDefined()) {
			return runner.get().getRequestType();
		} else {
			if (logger.isErrorEnabled()) {
				logger.error("Did not find wsRequestId {} in {}.", wsRequestId, pendingRequestRunners.size());
			}
			throw McError.create("Could not find runner with workspace request id: " + wsRequestId);
		}
	}

	/**
	 * Return the update type from a particular workspace response with the id {@code wsRequestId}. The update type
	 * determines whether or not an update should contain the current row.
	 *
	 * @param wsRequestId The id of the workspace request generated by this class when sending requests to the server.
	 * @param wsPaneId The pane.
	 * @return the update type.
	 */
	MiPaneModel4Workspace.MePaneUpdateType getUpdateTypeForPane(final MiIdentifier wsRequestId,
			final MiIdentifier wsPaneId) {
		final MiOpt<MiRequestRunner.MiBuilderWorkspace> runnerOfResponse = getRunnerFromRequestId(wsRequestId);
		McAssert.assertDefined(runnerOfResponse, "The runner that sent the request should be in the queue.");

		if (pendingRequestRunners.size() > 1) {
			final MeRequestType runnerOfResponseRequestType = runnerOfResponse.get().getRequestType();

			for (int i = 1; i < pendingRequestRunners.size(); i++) {
				final MiRequestRunner.MiBuilderWorkspace pendingRunner = pendingRequestRunners.get(i);
				final MeRequestType pendingRunnerRequestType = pendingRunner.getRequestType();

				/*
				 * Only pending runners other than the runner of the response, on the same or a child pane, and which
				 * are not the next runner of the runner of the response, are considered.
				 */
				if (!runnerOfResponse.get().equals(pendingRunner)
						&& isSamePaneOrChildPane(wsPaneId, pendingRunner.getWsPaneId())
						&& !isNextRunnerOf(runnerOfResponse.get(), pendingRunner)) {
					if (isNavigateToRowRequest(pendingRunnerRequestType) && isNavigateToRowRequest(runnerOfResponseRequestType)
							|| isRefreshRequest(pendingRunnerRequestType) && isRefreshRequest(runnerOfResponseRequestType)
							|| isNavigateToRowRequest(pendingRunnerRequestType) && isInitializeRowRequest(runnerOfResponseRequestType)) {
						return MiPaneModel4Workspace.MePaneUpdateType.ONLY_OUTDATED_MARK;
					} else if ((isUpdateRequest(pendingRunnerRequestType) || isNavigateToRowRequest(pendingRunnerRequestType))
							&& isUpdateRequest(runnerOfResponseRequestType)) {
						return MiPaneModel4Workspace.MePaneUpdateType.ALL_EXCEPT_CURRENT_ROW;
					}
				}
			}
		}

		return MiPaneModel4Workspace.MePaneUpdateType.ALL;
	}

	private MiOpt<MiRequestRunner.MiBuilderWorkspace> getRunnerFromRequestId(final MiIdentifier wsRequestId) {
		return pendingRequestRunners.getRunnerFromRequestId(wsRequestId);
	}

	/**
	 * Reports the pane of the last queued runner unless that runner is an ADDITIONAL_PANE request
	 * or its type reports isEditRequest; an empty queue gives none.
	 */
	MiOpt<MiIdentifier> getPaneIdRequestingData() {
		final MiOpt<MiRequestRunner.MiBuilderWorkspace> currentRunner = getLastAddedRunner();

		if (currentRunner.isDefined()) {
			final MeRequestType requestType = currentRunner.get().getRequestType();

			if (requestType != MeRequestType.ADDITIONAL_PANE && !requestType.isEditRequest()) {
				return McOpt.opt(currentRunner.get().getWsPaneId());
			}
		}

		return McOpt.none();
	}

	/**
	 * True when the first pane equals the second or is its child.
	 */
	private boolean isSamePaneOrChildPane(final MiIdentifier paneAId, final MiIdentifier paneBId) {
		if (!paneAId.equalsTS(paneBId) && !workspaceModel.isChildOf(paneAId, paneBId)) {
			return false;
		}

		return true;
	}

	/**
	 * Identity with the next runner is decided by equals on the builder.
	 */
	private static boolean isNextRunnerOf(final MiRequestRunner.MiBuilderWorkspace runnerA,
			final MiRequestRunner.MiBuilderWorkspace runnerB) {
		final MiOpt<MiRequestRunner.MiBuilderWorkspace> nextRunner = runnerA.getNextRunner();
		if (nextRunner.isDefined() && nextRunner.get().equals(runnerB)) {
			return true;
		}

		return false;
	}

	void clearQueue() {
		pendingRequestRunners.clear();
	}

	/**
	 * Removes the given runner from the queue of pending runners.
	 */
	final void removeRunnerFromQueue(final MiRequestRunner.MiBuilderWorkspace builder) {
		pendingRequestRunners.remove(builder);
	}

	final int getQueueSize() {
		return pendingRequestRunners.size();
	}

	/**
	 * Maps each builder of a chain to the carriers it sends and the pane its wrapper uses. The
	 * first putCarrier for a builder fixes the pane id, and later calls only append carriers.
	 */
	private static final class McCarrierPaneMap extends McTypeSafeMap<MiRequestRunner.MiBuilderWorkspace, McWrapData> {
		private static final long serialVersionUID = 1L;

		private McCarrierPaneMap() {
			super(McTypeSafe.<MiRequestRunner.MiBuilderWorkspace, McWrapData> createHashMap());
		}

		private void putCarrier(final MiRequestRunner.MiBuilderWorkspace builderWorkspace,
				final MiRequestRunner.MiCarrierPane carrierPane, final MiIdentifier wsPaneId) {
			if (containsKeyTS(builderWorkspace)) {
				final McWrapData wrapData = getTS(builderWorkspace);
				wrapData.carrierPaneList.add(carrierPane);
			} else {
				put(builderWorkspace, new McWrapData(carrierPane, wsPaneId));
			}
		}
	}

	/**
	 * Pre-GUI stage that puts the workspace into waiting mode for the given pane.
	 */
	static final class McCloseForEditRunnable implements MiRequestRunner.MiRunnable {
		static final Logger logger = LoggerFactory.getLogger(McCloseForEditRunnable.class);

		final McWorkspaceModel workspaceModel;
		final MiIdentifier wsPaneId;
		final MiRequestRunner.MiId builderId;

		McCloseForEditRunnable(final McWorkspaceModel workspaceModel, final MiIdentifier wsPaneId,
				final MiRequestRunner.MiId builderId) {
			this.workspaceModel = workspaceModel;
			this.wsPaneId = wsPaneId;
			this.builderId = builderId;
		}

		@Override
		public void run() {
			// syncExec blocks the runner until the display thread has applied the waiting mode, so
			// the request is sent only after the UI is locked.
			PlatformUI
					.getWorkbench()
					.getDisplay()
					.syncExec(new Runnable() {

						@Override
						public void run() {
							if (logger.isDebugEnabled()) {
								logger.debug("{} - Close for edit.", builderId);
							}

							final Shell activeShell = Display.getDefault().getActiveShell();
							// Layout of the active shell is deferred around setWaitingMode so the
							// many widget changes cause a single relayout; the disposed check
							// avoids touching a closed shell.
							if (activeShell != null && !activeShell.isDisposed()) {
								activeShell.setLayoutDeferred(true);
							}
							workspaceModel.setWaitingMode(wsPaneId);

							if (activeShell != null && !activeShell.isDisposed()) {
								activeShell.setLayoutDeferred(false);
							}
						}
					});
		}

		@Override
		public String toString() {
			return "Close for edit";
		}
	}

	/**
	 * Post-cancel stage that clears the outdated marks set for the primary runner's request.
	 */
	static final class McMarkPanesUpToDateRunnable implements MiRequestRunner.MiRunnable {
		final McWorkspaceModel workspaceModel;
		final MiRequestRunner.MiBuilderWorkspace primaryRunner;

		McMarkPanesUpToDateRunnable(final McWorkspaceModel workspaceModel,
				final MiRequestRunner.MiBuilderWorkspace primaryRunner) {
			this.workspaceModel = workspaceModel;
			this.primaryRunner = primaryRunner;
		}

		@Override
		public void run() {
			PlatformUI
					.getWorkbench()
					.getDisplay()
					.asyncExec(new Runnable() {

						@Override
						public void run() {
							final MiOpt<MiIdentifier> wsRequestId = primaryRunner.getWsRequestId();
							if (wsRequestId.isDefined()) {
								workspaceModel.markPanesAsUpToDate(wsRequestId.get());
							}
						}
					});
		}

		@Override
		public String toString() {
			return "Mark panes up to date.";
		}
	}

	/**
	 * Responsible for open for edit and updating workspace data.
	 */
	static final class McOpenForEditRunnable implements MiRequestRunner.MiRunnableFinalize {
		static final Logger logger = LoggerFactory.getLogger(McOpenForEditRunnable.class);

		final MiRequestRunner.MiBuilderWorkspace builder;
		final McWorkspaceModelRequestRunnerHandler requestRunnerHandler;
		final McWorkspaceModel workspaceModel;
		private final MiIdentifier wsPaneId;
		private final McWorkspaceDataSynchronizer synchronizer;
		private final boolean isEditRequest;

		private McOpenForEditRunnable(final McWorkspaceModelRequestRunnerHandler requestRunnerHandler,
				final MiRequestRunner.MiBuilderWorkspace builder, final McWorkspaceModel workspaceModel,
				final MiIdentifier wsPaneId, final McWorkspaceDataSynchronizer synchronizer) {
			this.requestRunnerHandler = requestRunnerHandler;
			this.builder = builder;
			this.workspaceModel = workspaceModel;
			this.wsPaneId = wsPaneId;
			this.synchronizer = synchronizer;
			// Captured at construction, after finalizeBuilder has set the type, so for a combined
			// chain it reflects the head's unclutter type.
			isEditRequest = builder.getRequestType().isEditRequest();
		}

		@Override
		public void run(final MiRequestRunner.MeIngoingEdge edge) {
			/*
			 * Ensure that the display still exists.
			 */
			final Display display = PlatformUI.getWorkbench().getDisplay();
			// Once the workbench display is gone, the response is dropped without touching the
			// queue or the model.
			if (display == null || display.isDisposed()) {
				return;
			}

			display.syncExec(new Runnable() {
						@Override
						public void run() {
							// remove the builder that sent the current request from the queue
							requestRunnerHandler.removeRunnerFromQueue(builder);
							if (logger.isDebugEnabled()) {
								logger.debug("Removed builder {} with ws request id = {}.", builder.getId(),
										builder.getWsRequestId());
							}
							if (logger.isDebugEnabled()) {
								logger.debug("Pending request runners size = {}", requestRunnerHandler.getQueueSize());
							}

							// Layout is deferred while openForEdit changes the widgets, then
							// resumed in one step.
							final Shell activeShell = Display.getDefault().getActiveShell();
							if (activeShell != null) {
								activeShell.setLayoutDeferred(true);
							}

							openForEdit();

							if (activeShell != null) {
								activeShell.setLayoutDeferred(false);
							}

							allowHidingOfPaneThatSentRequest();
							workspaceModel.allowRedraw(true);
							ensureUpToDataData(edge);
							notifyTestSynchronizer();
						}
					});
		}

		/**
		 * When another runner still holds the waiting state, nothing is done so the workspace
		 * stays closed. Otherwise a waiting workspace is reopened for this pane, and a non-waiting
		 * one only has its progress indicator removed.
		 */
		final void openForEdit() {
			/*
			 * There are no pending {@code CloseForEdit} requests.
			 */
			if (!requestRunnerHandler.hasPendingWaitingStateRunner()) {
				if (workspaceModel.isWaiting()) {
					if (logger.isDebugEnabled()) {
						logger.debug("{} - Open for edit.", builder.getId());
					}
					workspaceModel.openForEdit(wsPaneId);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("{} - Remove progress.", builder.getId());
					}
					workspaceModel.removeProgress();
				}
			}
		}

		final void allowHidingOfPaneThatSentRequest() {
			workspaceModel.getRoot().lookupWorkspacePane(wsPaneId).hidingIsAllowed();
		}

		/**
		 * Fresh data is requested only after an OK edge and only for non-edit requests.
		 */
		final void ensureUpToDataData(final MiRequestRunner.MeIngoingEdge edge) {
			if (edge == MiRequestRunner.MeIngoingEdge.OK && !isEditRequest) {
				workspaceModel.ensureUpToDateData();
			}
		}

		/**
		 * Fires only when this removal emptied the queue, so the synchronizer sees one
		 * notification per drained queue, not one per response.
		 */
		final void notifyTestSynchronizer() {
			if (!requestRunnerHandler.hasPendingRunners()) {
				synchronizer.responseHandled();
			}
		}

		@Override
		public String toString() {
			return "Open for edit";
		}
	}

	/**
	 * Post-cancel stage that asks the workspace model for focus asynchronously on the display
	 * thread.
	 */
	static final class McRequestFocusPostCancelRunnable implements MiRequestRunner.MiRunnable {
		final McWorkspaceModel workspaceModel;

		McRequestFocusPostCancelRunnable(final McWorkspaceModel workspaceModel) {
			this.workspaceModel = workspaceModel;
		}

		@Override
		public void run() {
			PlatformUI
					.getWorkbench()
					.getDisplay()
					.asyncExec(new Runnable() {

						@Override
						public void run() {
							workspaceModel.requestFocus();
						}
					});
		}

		@Override
		public String toString() {
			return "Request focus on post cancel.";
		}
	}

	/**
	 * Pairs the built request tree with the set of panes that buildWorkspaceRequestTree filled
	 * while building it.
	 */
	private static final class McRequestTreeInformation {
		private final MiWorkspaceRequestTree requestTree;
		private final MiSet<MiIdentifier> panesToOutdate;

		private McRequestTreeInformation(final MiWorkspaceRequestTree requestTree,
				final MiSet<MiIdentifier> panesToOutdate) {
			this.requestTree = requestTree;
			this.panesToOutdate = panesToOutdate;
		}

		private MiWorkspaceRequestTree getRequestTree() {
			return requestTree;
		}

		private MiSet<MiIdentifier> getPanesToOutdate() {
			return panesToOutdate;
		}
	}

	/**
	 * Responsible for supplying the current runner with a request.
	 */
	static final class McWorkspaceRequestWrapper implements MiRequestRunner.MiRunnable {
		static final Logger logger = LoggerFactory.getLogger(McWorkspaceRequestWrapper.class);

		final MiRequestRunner.MiBuilderWorkspace runner;
		final McWorkspaceModel workspaceModel;

		private final MiList<MiRequestRunner.MiCarrierPane> carrierPaneList;
		private final MiIdentifier wsPaneId;
		private final MiSet<XeRefreshType> refreshFlags;
		private final MiSet<MiIdentifier> forceIncludePanesInRequest;
		final McWorkspaceModelRequestRunnerHandler requestRunnerHandler;

		McWorkspaceRequestWrapper(final McWorkspaceModel workspaceModel,
				final MiList<MiRequestRunner.MiCarrierPane> carrierPaneList, final MiRequestRunner.MiBuilderWorkspace runner,
				final MiIdentifier wsPaneId, final MiSet<XeRefreshType> refreshFlags,
				final McWorkspaceModelRequestRunnerHandler requestRunnerHandler,
				final MiSet<MiIdentifier> forceIncludePanesInRequest) {
			this.runner = runner;
			this.workspaceModel = workspaceModel;
			this.carrierPaneList = carrierPaneList;
			this.wsPaneId = wsPaneId;
			this.refreshFlags = refreshFlags;
			this.requestRunnerHandler = requestRunnerHandler;
			this.forceIncludePanesInRequest = forceIncludePanesInRequest;
		}

		@Override
		public void run() {
			final MiList<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequests = getPaneRequestList();

			// Only run if we have a request to send.
			if (!paneRequests.isEmpty()) {
				showProgress();

				MiWrap<MiPaneProxy4Workspace.MiPaneRequest> wrappedPaneRequest = getWrappedPaneRequest(paneRequests);
				final MiOpt<McRequestTreeInformation> ptr = getRequestTree(wrappedPaneRequest);
				if (ptr.isDefined()) {
					final McRequestTreeInformation requestTreeInformation = ptr.get();
					final MiWorkspaceRequestTree wsRequestTree = requestTreeInformation.getRequestTree();
					final MiSet<MiIdentifier> panesToOutdate = requestTreeInformation.getPanesToOutdate();

					final MiWorkspaceRequest wsRequest = workspaceModel.getProxyFactory()
							.createRequest(workspaceModel.getName(), wsPaneId, paneRequests, wsRequestTree);

					// Update the workspace request ID in the runner
					updateWsRequestIdForRunner(wsRequest.getId());

					// Update the outdateDataMap in the workspaceModel and synchronizer
					updateOutdateDataMapAndSynchronizer(wsRequest.getId(), panesToOutdate);

					runner.setRequest(McWrap.wrap(wsRequest));
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Runner {} is outdated.", runner.getId());
					}
					runner.makeOutdated();
				}
			}
		}

		private void showProgress() {
			// The async task checks the queue when it runs; if the response was handled and the
			// queue drained in the meantime, no progress indicator appears.
			if (runner.isProgressShown()) {
				PlatformUI
						.getWorkbench()
						.getDisplay()
						.asyncExec(new Runnable() {

							@Override
							public void run() {
								if (requestRunnerHandler.hasPendingRunners()) {
									if (logger.isDebugEnabled()) {
										logger.debug("{} - Show progress.", runner.getId());
									}
									workspaceModel.showProgress();
								}
							}
						});
			}
		}

		/**
		 * Keeps carrier order, so the first element is the first carrier mapped for this runner,
		 * which for a combined or merged chain is the unclutter carrier.
		 */
		private MiList<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> getPaneRequestList() {
			final MiList<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequestList = McTypeSafe.createArrayList();

			for (final MiRequestRunner.MiCarrierPane carrierPane : carrierPaneList) {
				final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequestPtr = carrierPane
						.getRequest();
				if (paneRequestPtr.isDefined()) {
					paneRequestList.add(paneRequestPtr.get());
				}
			}

			return paneRequestList;
		}

		private MiWrap<MiPaneProxy4Workspace.MiPaneRequest> getWrappedPaneRequest(
				final MiList<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequests) {
			// Callers check the list is non-empty first; only the first pane request drives the
			// request tree.
			return paneRequests.get(0);
		}

		/**
		 * Returns an {@link MiOpt} possibly containing the {@link MiWorkspaceRequestTree} for the request, or none if
		 * the tree could not be determined (ie. request is outdated and runner should be ignored).
		 *
		 * @param wrappedPaneRequest The first pane request of the runner.
		 */
		private MiOpt<McRequestTreeInformation> getRequestTree(
				final MiWrap<MiPaneProxy4Workspace.MiPaneRequest> wrappedPaneRequest) {
			// Starts empty and is handed to buildWorkspaceRequestTree; whatever it holds
			// afterwards travels with the tree into the outdate map.
			final MiSet<MiIdentifier> panesToOutdate = McTypeSafe.createHashSet();
			final MiOpt<MiWorkspaceRequestTree> requestTree = workspaceModel.buildWorkspaceRequestTree(
					wrappedPaneRequest,
					wsPaneId, panesToOutdate, refreshFlags, forceIncludePanesInRequest);

			if (requestTree.isDefined()) {
				return McOpt.opt(new McRequestTreeInformation(requestTree.get(), panesToOutdate));
			}

			return McOpt.none();
		}

		private void updateWsRequestIdForRunner(final MiIdentifier wsRequestId) {
			runner.setWsRequestId(wsRequestId);
		}

		private void updateOutdateDataMapAndSynchronizer(final MiIdentifier workspaceRequestId,
				final MiSet<MiIdentifier> panesToOutdate) {
			workspaceModel.updateOutdateDataMapAndSynchronizer(workspaceRequestId, panesToOutdate);
		}

		@Override
		public String toString() {
			return "Workspace wrap";
		}
	}

	/**
	 * Carrier list and pane id for one builder. The list grows through putCarrier, so the hash
	 * changes after each append. It is only used as a map value, never as a key.
	 */
	private static final class McWrapData {
		private final MiList<MiRequestRunner.MiCarrierPane> carrierPaneList = McTypeSafe.createArrayList();
		private final MiIdentifier wsPaneId;

		private McWrapData(final MiRequestRunner.MiCarrierPane carrierPane, final MiIdentifier wsPaneId) {
			carrierPaneList.add(carrierPane);
			this.wsPaneId = wsPaneId;
		}

		@SuppressWarnings("hiding")
		@Override
		public int hashCode() {
			// Standard 31-based combination: for list hash h and pane hash p the result is 31 *
			// (31 + h) + p, with a null field contributing 0.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((carrierPaneList == null) ? 0 : carrierPaneList.hashCode());
			result = prime * result + ((wsPaneId == null) ? 0 : wsPaneId.hashCode());
			return result;
		}

		@SuppressWarnings("hiding")
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) { return true; }
			if (obj == null) { return false; }
			if (!(obj instanceof McWrapData)) { return false; }
			final McWrapData other = (McWrapData) obj;
			if (carrierPaneList == null) {
				if (other.carrierPaneList != null) { return false; }
			} else if (!carrierPaneList.equals(other.carrierPaneList)) { return false; }
			// Pane ids are compared with equalsTS, matching how pane ids are compared elsewhere in
			// the handler.
			if (wsPaneId == null) {
				if (other.wsPaneId != null) { return false; }
			} else if (!wsPaneId.equalsTS(other.wsPaneId)) { return false; }
			return true;
		}
	}

}
