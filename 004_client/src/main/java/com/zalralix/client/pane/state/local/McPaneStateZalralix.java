/*
 * Holds the client-side state of one pane between its pane model and its GUI. It builds field
 * states from the model's field names and from layout blocks, and tracks the sorted current row,
 * the dirty row and an edited flag. It also drives focus, wizards, triggers and undo. Data comes
 * in through dataReceived, which cleans up undo and paging, has the subclass redraw, runs deferred
 * triggers, then updates read-only state, pane mode and action enablement. Expressions are
 * evaluated in a pane evaluation context built once in the constructor, to which either a sorted
 * row's old values or the perceived current record are bound.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.container.McParameters;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.MiDynamicDataSource;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.filter.MiSearchFavorite;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.links.McLinkUtils;
import com.zalralix.api.links.McPaneLink;
import com.zalralix.api.links.MiClientLink;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.messages.MiMsg;
import com.zalralix.api.parsers.mdml.macros.MiIncludedLayoutResolver;
import com.zalralix.api.parsers.mdml.references.McReferenceProcessor;
import com.zalralix.api.parsers.mdml.references.MeReferenceAnnotations;
import com.zalralix.api.parsers.mdml.references.MiAnnotatedReference;
import com.zalralix.api.parsers.mdml.references.MiPaneReferences;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.view.McLayoutView;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.api.workspace.request.connection.MiReferenceSpec;
import com.zalralix.client.common.action.McLayoutActionsFactory;
import com.zalralix.client.common.action.MeLaunchType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.focus.McFocusReconcilerFactory;
import com.zalralix.client.common.focus.MiCommonFocusGuiCallback;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.gui.MiEmbedHandler;
import com.zalralix.client.common.gui.MiEmbedHandlerProvider;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.property.MePropertyConstants;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.selection.MiFieldSelection;
import com.zalralix.client.common.selection.MiPaneSelection;
import com.zalralix.client.common.table.MiLayoutTotal;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.common.undomanager.MiOriginUndoManager;
import com.zalralix.client.common.undomanager.command.MiUndoableCommand;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.field.state.MiFieldStateFactory;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.layer.state.McStateIndex;
import com.zalralix.client.layer.state.MiStateIndex;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Workspace;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.pane.state.local.mdml.McMdmlLayoutBuilder;
import com.zalralix.client.pane.state.local.mdml.MiMdmlLayout;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.client.pane.state.local.mdml.local.MeTotalTypes;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McTableMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiElementAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiPane;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.client.pane.state.local.mdml.structure.report.McMdmlReport;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.McPaneTriggers;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.McTriggerResult;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiPaneTrigger;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiPaneTriggers;
import com.zalralix.client.pane.state.local.mdml.structure.triggers.MiTriggerResult;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAttributeUtils;
import com.zalralix.client.pane.state.local.mdml.structure.util.McLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.wizards.MiWizardLayout;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.McLookupResult;
import com.zalralix.expression.contexts.McVariableResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContextProvider;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.expression.contexts.MiTypeResolver;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.metadata.McMetadataQualifier;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.MeTableRowHeightMode;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.collections.McPredicate;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiFunction;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.util.McUtils;
import com.zalralix.widgets.values.MiGuiValue;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the field, group and table builder interfaces itself, so getFieldBuilder,
 * getGroupBuilder and getTableBuilder return this object; getTotalBuilder returns none here even
 * though the total builder interface is implemented. Subclasses supply the pane type and all
 * GUI-specific refresh, focus, sorting and waiting behaviour through the abstract methods.
 */
public abstract class McPaneStateZalralix implements MiPaneStateZalralix.MiFieldBuilder, MiPaneStateZalralix.MiGroupBuilder, MiPaneStateZalralix.MiTableBuilder,
		MiPaneStateZalralix.MiTotalBuilder, MiPaneStateZalralix, MiEvaluationContextProvider, MiEmbedHandlerProvider, MiDataConfirmation {
	private static final Logger logger = LoggerFactory.getLogger(McPaneStateZalralix.class);
	private final MiZalralixPaneModel4State paneModel;
	/**
	 * Registry of field states queried by model name, identifier and layout projection; cleared,
	 * but never replaced, when fields are torn down.
	 */
	private final MiPaneFields paneFields = McPaneFields.create();
	private final MiPaneActions paneActions;
	private final MiPaneTriggers paneTriggers = McPaneTriggers.create();
	private final MiPaneSearchHandler paneSearchHandler;
	/**
	 * Notified whenever the pane's dirty state may have changed; listeners are added through
	 * addDirtyStateListener.
	 */
	private final McDirtyStateObservable dirtyStateNotifier = new McDirtyStateObservable();
	private final MiPaneState4Workspace.MiCallBack wsCallBack;
	private final McPaneStateGuiCallbackManager paneGuiCallbackManager = new McPaneStateGuiCallbackManager();
	/**
	 * Key-field value maps of tree rows that are collapsed; isExpanded treats a row as expanded
	 * exactly when its key map is absent from this set.
	 */
	private final MiSet<MiDataValueMap> collapsedState = McTypeSafe.createHashSet();
	/**
	 * Stands in as the sort column identifier when the sort column name matches no field, so
	 * getSortColumn always returns an identifier.
	 */
	private final MiIdentifier rowIndexFieldId = new McIdentifier();
	private final MiPaneEvaluationContext paneEvaluationContext;
	private final MiKey name;
	private final McPaneStateClientCallback clientCallback;
	/**
	 * Layout groups by name; createLayoutGroup overwrites an entry with the same name and
	 * resetFields empties the map.
	 */
	private final MiMap<MiKey, MiPaneStateLayoutGroup> layoutGroups = McTypeSafe.createHashMap();
	/**
	 * Undotted field names referenced by the layout; rebuilt on each setReferences call and merged
	 * into getFieldsInUse.
	 */
	private final MiSet<MiKey> localStaticFields = McTypeSafe.createHashSet();
	/**
	 * Field names added on demand through addLocalAdHocFields; they stay until
	 * resetLocalAdHocFields and are also merged into getFieldsInUse.
	 */
	private final MiSet<MiKey> localAdHocFields = McTypeSafe.createHashSet();
	/**
	 * Grows only: setAdditionalLoginRules adds to it and nothing in this class removes entries.
	 */
	private final MiSet<MiKey> loginRules = McTypeSafe.createHashSet();
	private final McPaneControlsManager paneControlsManager = new McPaneControlsManager();
	/**
	 * Layout tree for the GUI; several re-evaluation methods do nothing until both this and the
	 * view are defined.
	 */
	private MiOpt<MiZalralixPaneState4Gui.MiBasicElementLayout> conceptLayout = McOpt.none();
	/**
	 * True once a field became dirty since the last clean point; together with INIT mode it makes
	 * isDirty true.
	 */
	private boolean hasBeenEdited;
	/**
	 * Index of the current row in the sorted table, or none when there is no current row; most
	 * per-row lookups use it.
	 */
	private MiOpt<Integer> sortedCurrentRow = McOpt.none();
	/**
	 * Sorted index of the row holding unsaved edits; isDirtyRow translates it to a model index,
	 * and updateGuiAfterSorting moves it when the order changes.
	 */
	private MiOpt<Integer> dirtyRow = McOpt.none();
	/**
	 * Maps model field names to their pre-built field states and records which of them already
	 * have a layout; replaced by resetFields.
	 */
	private MiPaneFieldStateMap paneFieldStateMap;
	/**
	 * A defined wizard makes isWizardPane true, which switches resolveValue to the new-value
	 * environment.
	 */
	private MiOpt<McPaneStateWizard> currentWizard = McOpt.none();
	/**
	 * Set by setMdmlView; findWizardLayout asserts it is defined.
	 */
	private MiOpt<MiView> view = McOpt.none();
	private MiLayoutActions layoutActions = McLayoutActionsFactory.createEmptyLayoutActions();
	private MiLayoutReport layoutReport = McMdmlReport.createEmptyReport();
	/**
	 * Starts as workspace qualifier plus pane name and is rebuilt in setMdmlView so a view
	 * identity never stacks onto an older one.
	 */
	private MiMetadataQualifier metadataQualifier;
	private MiWorkspace.MeLayoutType layoutType = MiWorkspace.MeLayoutType.NORMAL;
	/**
	 * None means the compactable decision is left entirely to the workspace; see isCompactable.
	 */
	private MiOpt<Boolean> hasCompactLayout = McOpt.none();
	private boolean isRefreshingAfterRecordHasChanged = false;
	private boolean isEditRunnerInProgress = false;
	private final MiIncludedLayoutResolver includedLayoutResolver;
	private MiRichIterable<MiAnnotatedReference> unconditionalLayoutReferences = McRichIterable.empty();
	private MiPaneReferences paneReferences = McReferenceProcessor.getInstance().emptyReferences();
	/**
	 * The field or pane control that should get focus; may be a field state or an internal pane
	 * control, told apart by adapting.
	 */
	private MiOpt<MiFocusablePanePart> focusCandidate = McOpt.none();
	/**
	 * Turned off while an error dialog is pending and back on once focus has moved to the invalid
	 * field on the display thread.
	 */
	private boolean isAutoSubmitEnabled = true;
	/**
	 * Read-and-reset flag: isFocusChangedByErrorHandling returns it and clears it in one call.
	 */
	private boolean focusChangedByErrorHandling = false;
	private boolean isWaiting = false;
	/**
	 * Makes isWaiting true until the next change out of the waiting state clears it.
	 */
	private boolean isHandlingCheckError = false;
	/**
	 * Text selection saved when the pane starts waiting, compared with the selection when waiting
	 * ends, then cleared.
	 */
	private MiOpt<Object> oldSelectedTextInFocusedFieldState = McOpt.none();

	/**
	 * The order of assignments matters: wsCallBack is set before createBaseMetadataQualifier reads
	 * it, and paneModel before createAllFields calls getPaneModel. The evaluation context is built
	 * after the fields exist. On any RuntimeException or Error the partly built pane is cleaned up
	 * and the same throwable is rethrown, which is why the teardown helpers check their members
	 * for null.
	 */
	McPaneStateZalralix(MiKey name, MiZalralixPaneModel4State paneModel, MiPaneState4Workspace.MiCallBack callBack) {
		final boolean hasPaneModel = paneModel != null;
		try {
			// A null model fails here before any member is assigned.
			McAssert.assertTrue(hasPaneModel, "Parameter error, 'paneModel' must be != null");
			this.name = name;
			this.paneModel = paneModel;
			// Actions and search handler receive this object while it is still under construction,
			// so they must not call back into members assigned later in this constructor.
			this.paneActions = McPaneActions.create(this);
			this.paneSearchHandler = McPaneSearchHandler.create(this);
			this.wsCallBack = callBack;
			// Qualifier is workspace qualifier plus pane name; setMdmlView may extend it with the
			// view identity later.
			this.metadataQualifier = createBaseMetadataQualifier();
			this.includedLayoutResolver = McIncludedLayoutResolver.create(callBack);
			this.dirtyRow = McOpt.none();
			this.hasBeenEdited = false;
			// Creates a field state for every model field name before any layout is known.
			this.paneFieldStateMap = createAllFields(getPaneModel());

			// The outermost context gets a resolver for dotted names that reads the model's
			// internal, not perceived, values (the false argument) and the pane functions built
			// for this object. Row values are bound on top of it per evaluation, never stored in
			// it.
			final MiEvaluationContext initialContext = McEvaluationContext
					.outermostContext()
					.bindVariables(new McExternalPaneVariableResolver(false))
					.bindFunctions(McPaneFunctionsBuilder.buildPaneFunctions(this));
			this.paneEvaluationContext = McPaneEvaluationContext.create(initialContext);

			this.clientCallback = new McPaneStateClientCallback(this);
		} catch (final RuntimeException e) {
			if (logger.isErrorEnabled()) {
				logger.error("Exception when creating the pane: {}", e);
			}
			cleanUp();
			throw e;
		} catch (final Error e) {
			if (logger.isErrorEnabled()) {
				logger.error("Exception when creating the pane: {}", e);
			}
			cleanUp();
			throw e;
		}
	}

	/**
	 * Shared by dispose and the constructor's failure path: fields first, then actions, search
	 * handler and the model callback.
	 */
	private void cleanUp() {
		tearDownFields();
		tearDownActions();
		clearSearchHander();
		tearDownListeners();
	}

	void clearUndoHistory() {
		getUndoManager().clearHistory();
	}

	private void tearDownActions() {
		if (this.layoutActions != null) {
			this.layoutActions.dispose();
		}
	}

	/**
	 * Null check covers a constructor that failed before the search handler was created.
	 */
	private void clearSearchHander() {
		if (getPaneSearchHandler() != null) {
			getPaneSearchHandler().clear();
		}
	}

	/**
	 * Tears down all listeners that might notify this class in future
	 */
	private void tearDownListeners() {
		getPaneModel().removeCallback();
	}

	/**
	 * Releases fields, actions, search state and the model callback; the object is not meant to be
	 * used afterwards.
	 */
	void dispose() {
		cleanUp();
	}

	/**
	 * None means the pane has no type; getMdmlPaneKind then uses the EMPTY layout kind.
	 */
	abstract MiOpt<MePaneType> getPaneType();

	@Override
	public boolean isPaneType(final MePaneType paneType) {
		final MiOpt<MePaneType> optPaneType = getPaneType();
		if (optPaneType.isDefined() && paneType == optPaneType.get()) {
			return true;
		}
		return false;
	}

	void addDirtyStateListener(final MiDirtyStateListener listener) {
		this.dirtyStateNotifier.add(listener);
	}

	@Override
	public void dataReceived(final MiPaneModel4State.MiResponse response) {
		makePaneCleanAfterReceivingData();
		updatePageOffsetFromModel();
		updateDataInGui(response.getResponseType());
		executeDeferredTriggers();
		checkAndUpdateReadOnlyStateInGui(response);
		checkAndUpdatePaneModeInGui(response);
		evaluateShadowTitle();
		updateEnableStateOfActions();
		this.getWsCallBack().currentRowChanged();
		updateWizardButtons();
		restrictionUpdated();
	}

	private void evaluateShadowTitle() {
		// Uses getEvaluationContext, so shadow titles see the old values of the current row, or no
		// row values when there is none.
		for (final MiPaneFieldState field : this.paneFields.getGrossFields()) {
			field.evaluateShadowTitleExpression(getEvaluationContext());
		}
	}

	/**
	 * Only the transition out of INIT discards new values and the dirty state; a response in any
	 * other previous mode keeps user edits.
	 */
	private void makePaneCleanAfterReceivingData() {
		clearUndoAfterReceivingData();
		if (isInitPreviousPaneMode()) {
			resetNewValues();
			resetDirtyState(false);
		}
	}

	void clearUndoAfterReceivingData() {
		getUndoManager().clearOrigin();
	}

	private boolean isInitPreviousPaneMode() {
		if (this.paneModel.getPreviousPaneMode() == MePaneState.INIT) {
			return true;
		}
		return false;
	}

	void resetNewValues() {
		// Covers gross fields, labels included.
		for (final MiPaneFieldState field : this.paneFields.getGrossFields()) {
			field.resetNewValue();
		}
	}

	/**
	 * Clears the dirty row, the edited flag and undo history; the workspace is only made clean
	 * when no pane is in INIT mode, otherwise a new record elsewhere would be reported as saved.
	 * Listeners are notified in every case. forceClean is passed straight through to the
	 * workspace.
	 */
	void resetDirtyState(final boolean forceClean) {
		clearDirtyRow();
		this.hasBeenEdited = false;
		clearUndoHistory();
		if (!this.wsCallBack.isAnyPaneInInitMode()) {
			this.wsCallBack.setWorkspaceClean(forceClean);
		}
		this.dirtyStateNotifier.dirtyStateChanged();
	}

	private void clearDirtyRow() {
		this.dirtyRow = McOpt.none();
	}

	private void updatePageOffsetFromModel() {
		// Keeps the search handler's page offset in step with the model's row offset after each
		// response.
		getPaneSearchHandler().setPageOffset(this.paneModel.getRowOffset());
	}

	/**
	 * Applies the new page size and then lets the subclass react to the changed row limit.
	 */
	void updatePageDropDownInGui(final int limit) {
		getPaneSearchHandler().updatePageSize(limit, true);
		rowLimitChanged();
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		return getPaneModel().getTotalRowCount();
	}

	abstract void updateDataInGui(MiPaneModel4State.MiResponseType responseType);

	/**
	 * Checks if the read-only state has changed and if so updates the corresponding states in the UI
	 */
	private void checkAndUpdateReadOnlyStateInGui(final MiPaneModel4State.MiResponse response) {
		if (response.isReadOnlyChanged()) {
			updateReadOnlyStateInGui();
		}
	}

	abstract void updateReadOnlyStateInGui();

	/**
	 * Dirty state and wizard buttons follow only a real mode change, but mandatory and closed
	 * states and the workspace notification are refreshed on every response.
	 */
	private void checkAndUpdatePaneModeInGui(final MiPaneModel4State.MiResponse response) {
		if (response.isPaneModeChanged()) {
			updateDirtyStateAfterPaneModeChange();
			updateWizardButtons();
		}
		updateMandatoryAndClosedStateOfFields();
		this.wsCallBack.paneModeChanged();
	}

	/**
	 * Each gross field recomputes both states, since either can depend on the pane mode or the
	 * current row.
	 */
	private void updateMandatoryAndClosedStateOfFields() {
		for (final MiPaneFieldState field : this.paneFields.getGrossFields()) {
			field.updateMandatoryState();
			field.updateClosedState();
		}
	}

	/**
	 * Entering INIT marks the current row dirty and the workspace dirty without setting the edited
	 * flag; isDirty still reports true through isPaneInInitMode. Undo history is cleared so
	 * nothing from before the new record can be undone into it.
	 */
	void updateDirtyStateAfterPaneModeChange() {
		if (isPaneInInitMode()) {
			setDirtyRowIndex(getCurrentRow());
			this.wsCallBack.setWorkspaceDirty();
			requestFocusAfterInitialize();
			clearUndoHistory(); // Make sure to clear out the undo-history
			this.dirtyStateNotifier.dirtyStateChanged();
			if (logger.isDebugEnabled()) {
				logger.debug("Pane '{} is in init mode'. It is submittable.", getTitle().asString());
			}
		}
	}

	abstract void requestFocusAfterInitialize();

	/**
	 * Group members are expanded so each contained action refreshes its enabled state. The REVERT
	 * action is looked up among the non-standard actions and must exist there, because its
	 * optional is read without a check.
	 */
	void updateEnableStateOfActions() {
		for (final MiLayoutActions.MiMember member : getLayoutActions().getMembers()) {
			if (member.asGroup().isDefined()) {
				for (final MiLayoutActions.MiLayoutAction action : member.asGroup().get().getLayoutActions()) {
					action.getRuntimeAction().enabledChanged();
				}
			} else {
				member.asAction().get().getRuntimeAction().enabledChanged();
			}
		}
		getNonStandardAction(MeStandardPaneAction.REVERT.getModelName()).get().enabledChanged();
	}

	abstract void refreshDataInGui();

	public MiLayoutActions getLayoutActions() {
		return this.layoutActions;
	}

	/**
	 * None when the layout has no action of that name.
	 */
	public MiOpt<MiPresentableAction> getRuntimeAction(final MiKey actionName) {
		final MiOpt<MiLayoutActions.MiLayoutAction> memberPtr = getLayoutActions().getAction(actionName);
		if (memberPtr.isDefined()) {
			return McOpt.opt(memberPtr.get().getRuntimeAction());
		} else {
			return McOpt.none();
		}
	}

	@Override
	public MiPaneActions getActions() {
		return this.paneActions;
	}

	/**
	 * Looks the action up by source in the pane actions rather than in the layout actions.
	 */
	public MiOpt<MiPresentableAction> getNonStandardAction(final MiKey actionSource) {
		return this.paneActions.getRuntimeActionBySource(actionSource);
	}

	@Override
	public void setLayoutActions(final MiLayoutActions newLayoutActions) {
		this.layoutActions = newLayoutActions;
	}

	@Override
	public void setLayoutReport(final MiLayoutReport newLayoutReport) {
		this.layoutReport = newLayoutReport;
	}

	MiLayoutReport getLayoutReport() {
		return this.layoutReport;
	}

	@Override
	public MiPaneTriggers getTriggers() {
		return this.paneTriggers;
	}

	@Override
	public void addPaneTrigger(final MiPaneTrigger trigger) {
		this.paneTriggers.addTrigger(trigger);
	}

	@Override
	public void resolveTriggerNames(final MiList<MiKey> triggerNames) {
		for (final MiKey triggerName : triggerNames) {
			final MiOpt<MiPaneTrigger> triggerDefinition = this.paneTriggers.getTriggerByName(triggerName);
			McAssert.assertDefined(triggerDefinition, "Invocation cannot refer an undefined trigger.");
		}
	}

	/**
	 * Works on a copy and empties the deferred list before running, so triggers queued while these
	 * run wait for the next response. Triggers run in order; the first failure ends the loop. When
	 * that failure names an error field, focus moves to it and the deferred triggers are marked
	 * failed, which isCurrentRowValid checks; a failure without an error field just stops.
	 */
	private void executeDeferredTriggers() {
		if (this.paneTriggers.getDeferredTriggers().size() > 0) {
			this.paneTriggers.resetDeferredTriggers();
			final MiList<MiPaneTrigger> deferredTriggersCopy = McTypeSafe.<MiPaneTrigger> createArrayList();
			deferredTriggersCopy.addAll(this.paneTriggers.getDeferredTriggers());
			this.paneTriggers.getDeferredTriggers().clear();
			for (final MiPaneTrigger deferredTrigger : deferredTriggersCopy) {
				// Triggers are evaluated against the perceived current record, so they see values
				// the user typed but has not submitted.
				final MiTriggerResult triggerResult = deferredTrigger.execute(getEnvironmentForWizard(), this);
				if (triggerResult.isSuccessful()) {
					continue;
				}
				if (triggerResult.getErrorField().isDefined()) {
					requestFocusToField(triggerResult.getErrorField().get());
					this.paneTriggers.failDeferredTriggers();
				}
				break;
			}
		}
	}

	@Override
	public void addDeferredTrigger(final MiKey triggerName) {
		this.paneTriggers.addDeferredTrigger(triggerName);
	}

	@Override
	public MiTriggerResult executeTrigger(final MiKey triggerName) {
		final MiOpt<MiPaneTrigger> trigger = this.paneTriggers.getTriggerByName(triggerName);
		if (trigger.isDefined()) {
			return trigger.get().execute(getEnvironmentForWizard(), this);
		}
		return McTriggerResult.createEmpty();
	}

	@Override
	public boolean performPreTrigger(final MeStandardPaneAction type) {
		final MiOpt<MiPresentableAction> action = findPreTriggerAction(type);
		if (action.isDefined()) {
			final MiOpt<McAbstractSpecAction> specAction = McTypeSafeAdapter.getAdapter(McAbstractSpecAction.class, action.get());
			final boolean isSuccessful = specAction.isDefined() ? specAction.get().executeActionTriggers(this) : false;
			updateFocusAfterPreTrigger(isSuccessful);
			return isSuccessful;
		}
		return true;
	}

	private void updateFocusAfterPreTrigger(final boolean isSuccessful) {
		if (!isSuccessful) {
			this.focusChangedByErrorHandling = true;
		}

	}

	private MiOpt<MiPresentableAction> findPreTriggerAction(final MeStandardPaneAction type) {
		if (type == MeStandardPaneAction.UPDATE) {
			return getRuntimeActionByModelName(MeStandardPaneAction.UPDATE.getModelName());
		} else if (type == MeStandardPaneAction.CREATE) {
			return getRuntimeActionByModelName(MeStandardPaneAction.CREATE.getModelName());
		}
		return McOpt.none();
	}

	/**
	 * Looks up by model name, unlike getRuntimeAction which looks up by action name.
	 */
	private MiOpt<MiPresentableAction> getRuntimeActionByModelName(final MiKey actionModelName) {
		final MiOpt<MiLayoutActions.MiLayoutAction> ptr = getLayoutActions().getActionByModelName(actionModelName);
		return ptr.isDefined() ? McOpt.opt(ptr.get().getRuntimeAction()) : McOpt.none();
	}

	@Override
	public void setAdditionalLoginRules(final MiSet<MiKey> additionalLoginRules) {
		this.loginRules.addAll(additionalLoginRules);
	}

	@Override
	public MiSet<MiKey> getLoginRules() {
		// Callers get a read-only view; the set still changes when more rules are added.
		return McTypeSafe.unmodifiableSet(this.loginRules);
	}

	/**
	 * Requires setMdmlView to have run; throws when the view's pane has no wizard with that name.
	 */
	private MiWizardLayout findWizardLayout(final MiKey wizardName) {
		McAssert.assertDefined(this.view, "The view must be defined at this point.");
		final MiPane pane = this.view.get().getPane();
		final MiOpt<MiWizardLayout> wizardPtr = pane.getWizard(wizardName);
		if (wizardPtr.isDefined()) {
			return wizardPtr.get();
		} else {
			throw McError.create("Could not find wizard with the name " + wizardName);
		}
	}

	/**
	 * Resolves with the new-value environment so page conditions see what the user has entered so
	 * far.
	 */
	MiOpt<MiWizardLayout.MiWizardPageLayout> getNextWizardPage(final MiOpt<MiWizardLayout.MiWizardPageLayout> currentWizardPage, final MiKey wizardName) {
		final MiEvaluationContext context = getEnvironmentForWizard();
		final MiWizardLayout wizard = findWizardLayout(wizardName);
		return wizard.resolveNextPage(currentWizardPage, context);
	}

	/**
	 * Static context plus the perceived current record; with no current record an empty resolver
	 * is bound and variables resolve to nothing.
	 */
	private MiEvaluationContext getEnvironmentForWizard() {
		final MiVariableResolver variableResolver = buildEnvironmentFromNewValues();
		return getStaticEvaluationContext().bindVariables(variableResolver);
	}

	private boolean isMandatoryWizard(final MiWizardLayout wizardLayout) {
		return wizardLayout.isMandatory(getEnvironmentForWizard());
	}

	/**
	 * The wizard's own mandatory flag is computed once and handed to every page; returns true at
	 * the first mandatory page and false for an empty page list.
	 */
	boolean containsMandatoryWizardPage(final MiWizardLayout wizardLayout, final MiList<McPaneStateWizardPage> pages) {
		final MiEvaluationContext env = getEnvironmentForWizard();
		final boolean wizardMandatory = isMandatoryWizard(wizardLayout);
		for (final McPaneStateWizardPage page : pages) {
			if (page.isMandatory(env, wizardMandatory)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setMdmlView(final MiView newView) {
		this.view = McOpt.opt(newView);
		this.metadataQualifier = createBaseMetadataQualifier();
		if (newView.getIdentity().isDefined()) {
			this.metadataQualifier = McMetadataQualifier.create(this.metadataQualifier, newView.getIdentity());
		}
		updateFieldsMetadataQualifiers();
		getPaneSearchHandler().resetPageSizeToDefault();
		applyInitialRestriction(false);
	}

	private void updateFieldsMetadataQualifiers() {
		for (final MiPaneFieldState paneField : this.paneFields.getGrossFields()) {
			paneField.metadataContextChanged();
		}
	}

	private MiMetadataQualifier createBaseMetadataQualifier() {
		return McMetadataQualifier.create(this.wsCallBack.getMetadataQualifier(), this.name);
	}

	/**
	 * No embed handler in the base class.
	 */
	public MiOpt<MiEmbedHandler> getEmbedHandler() {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiView> getMdmlView() {
		return this.view;
	}

	/**
	 * Does nothing until both the layout and the view exist; evaluates without row values bound
	 * and then puts wizard focus back in the first open field.
	 */
	public void reEvaluateLayout() {
		if (this.conceptLayout.isDefined() && this.view.isDefined()) {
			this.view.get().reEvaluateLayout(this.paneEvaluationContext.get(), this, getPaneModel());
			updateFocusInWizardAfterLayoutChange();
		}
	}

	/**
	 * Empty set when either the layout description or the view is missing.
	 */
	MiSet<MiKey> getNextVisibleFieldNames() {
		if (getLayoutDescription().isDefined() && getMdmlView().isDefined()) {
			return getMdmlView().get().reEvaluateVisibleFields(getStaticEvaluationContext());
		} else {
			return McTypeSafe.<MiKey> emptySet();
		}
	}

	/**
	 * Puts focus in the first open field of the current wizard page after a layout change
	 */
	private void updateFocusInWizardAfterLayoutChange() {
		// Only a visible wizard gets focus moved, so a hidden wizard does not steal focus.
		if (isWizardPane() && isVisible()) {
			// Only update if the wizard is visible.
			currentWizard.get().getCurrentPage().putFocusInFirstOpenField();
		}
	}

	/**
	 * Same guard as reEvaluateLayout; totals use the context without row values.
	 */
	void reEvaluateTotalStyles() {
		if (this.conceptLayout.isDefined() && this.view.isDefined()) {
			this.view.get().reEvaluateTotalStyles(this.paneEvaluationContext.get(), this);
		}
	}

	@Override
	public void reEvaluateMandatoryness(final boolean updateGui) {
		if (this.conceptLayout.isDefined() && this.view.isDefined()) {
			this.view.get().reEvaluateMandatoryness(getEnvironmentForWizard(), this, getPaneModel());
		}
		if (updateGui) {
			for (final MiPaneFieldState paneField : this.paneFields.getVisibleFields(getLayoutType().getKey()).filter(McPaneFieldPredicates.isDerived())) {
				paneField.update();
			}
			updateWizardButtons();
		}

	}

	/**
	 * Resets fields<br/>
	 * <b>Existing layout must be defined before invocation</b>
	 *
	 * @return The field name for the field on which focus should be requested after the data is replaced
	 */
	@Override
	public MiKey resetFields() {
		// The focus field name is taken before the field states are torn down so the caller can
		// refocus the same field later; it is undefined when the candidate is a pane control or
		// unset. Layout groups go with the fields, and a fresh state map is built from the model.
		McAssert.assertDefined(this.conceptLayout, "An old concept layout should already be defined before we reset.");
		final MiOpt<MiPaneFieldState> currentFocusField = getFocusCandidateAsPaneField();
		final MiKey focusFieldName = currentFocusField.isDefined() ? currentFocusField.get().getName() : McKey.undefined();
		tearDownFields();
		this.layoutGroups.clear();
		this.paneFieldStateMap = createAllFields(getPaneModel());
		return focusFieldName;
	}

	/**
	 * None when the candidate is unset or is a pane control rather than a field.
	 */
	MiOpt<MiPaneFieldState> getFocusCandidateAsPaneField() {
		return this.focusCandidate.isDefined() ? McTypeSafeAdapter.getAdapter(MiPaneFieldState.class, this.focusCandidate.get()) : McOpt.<MiPaneFieldState> none();
	}

	/**
	 * Besides clearing the fields, resets the evaluation context and makes the model drop its
	 * external references; null checks cover a failed constructor.
	 */
	private void tearDownFields() {
		if (this.paneFields != null) {
			this.paneFields.clear();
		}
		if (this.paneEvaluationContext != null) {
			this.paneEvaluationContext.reset();
		}
		getPaneModel().tearDownExternalReferences();
	}

	/**
	 * Creates one field state per model field name with an empty layout view and the pane's layout
	 * kind; layout blocks later reuse these states through createField.
	 */
	private MiPaneFieldStateMap createAllFields(final MiZalralixPaneModel4State currentPaneModel) {
		final MiSet<MiKey> modelFieldNames = getPaneModel().getAllFieldNames();
		MiPaneFieldStateMap fieldNamesMap = new McPaneFieldStateMap();
		final McMdmlLayoutBuilder.MeMdmlPaneKind thisPaneKind = getMdmlPaneKind();
		fieldNamesMap.set(modelFieldNames, this, McLayoutContext.create(McLayoutView.emptyLayoutView(), thisPaneKind, this));
		return fieldNamesMap;
	}

	/**
	 * FILTER, CARD and TABLE map one-to-one; a pane without a type maps to EMPTY, and any other
	 * type fails an assertion.
	 */
	private McMdmlLayoutBuilder.MeMdmlPaneKind getMdmlPaneKind() {
		McMdmlLayoutBuilder.MeMdmlPaneKind thisPaneKind;
		if (getPaneType().isNone()) {
			thisPaneKind = McMdmlLayoutBuilder.MeMdmlPaneKind.EMPTY;
		} else {
			final MePaneType thisPaneType = getPaneType().get();
			switch (thisPaneType) {
			case FILTER:
				thisPaneKind = McMdmlLayoutBuilder.MeMdmlPaneKind.FILTER;
				break;
			case CARD:
				thisPaneKind = McMdmlLayoutBuilder.MeMdmlPaneKind.CARD;
				break;
			case TABLE:
				thisPaneKind = McMdmlLayoutBuilder.MeMdmlPaneKind.TABLE;
				break;
			default:
				McAssert.fail("Unhandled pane type: {}", thisPaneType);
				throw McError.createUnreachableCode();
			}
		}
		return thisPaneKind;
	}

	@Override
	public MiPaneStateZalralix.MiFieldBuilder getFieldBuilder() {
		return this;
	}

	@Override
	public MiPaneStateZalralix.MiFilterOptionBuilder getFilterOptionBuilder() {
		throw McError.createUnreachableAbstractMethod();
	}

	MiFilterOption getOrInitFilter() {
		throw McError.createUnreachableAbstractMethod();
	}

	/**
	 * No totals in the base class, although the total builder interface is implemented.
	 */
	@Override
	public MiOpt<MiPaneStateZalralix.MiTotalBuilder> getTotalBuilder() {
		return McOpt.none();
	}

	/**
	 * Context without row values; callers bind variables on top of it.
	 */
	public MiEvaluationContext getStaticEvaluationContext() {
		return this.paneEvaluationContext.get();
	}

	/**
	 * Same environment wizards use: static context plus the perceived current record.
	 */
	public MiEvaluationContext getDynamicEvaluationContext() {
		return getEnvironmentForWizard();
	}

	@Override
	public MiEvaluationContext getEvaluationContext() {
		final MiOpt<Integer> currentRowPtr = getCurrentRow();
		if (currentRowPtr.isDefined()) {
			final int currentRow = currentRowPtr.get();
			final MiVariableResolver paneVariables = buildEnvironmentFromOldValues(currentRow);
			return getStaticEvaluationContext().bindVariables(paneVariables);
		} else {
			return getStaticEvaluationContext();
		}
	}

	@Override
	public void bindFunctionDefinitions(final MiFunctionResolver functionDefinitions) {
		this.paneEvaluationContext.bindFunctionDefinitions(functionDefinitions);
	}

	@Override
	public <T extends McDataValue> void addTemporaryFunction(final MiMdmlFunction<T> function) {
		this.paneEvaluationContext.defineTemporaryFunction(function);
	}

	@Override
	public MiOpt<MiReferenceSpec> getReferenceSpec(final MiKey foreignKey) {
		if (foreignKey.isDefined()) {
			return getPaneModel().getReferenceSpec(foreignKey);
		}
		return McOpt.none();
	}

	@Override
	public McDataValue resolveValue(final MiKey functionName, final MiOpt<Integer> sortedRow) {
		return resolveValueInternal(functionName, sortedRow, isWizardPane());
	}

	/**
	 * The function is looked up in the context chosen by the wizard flag. With a row, wizard mode
	 * binds the new-value resolver and other modes bind that row's old values, both on the static
	 * context; without a row only the static context is used. A wizard evaluation error retries
	 * once in non-wizard mode, for example when a temporary function is not yet defined. Outside
	 * wizard mode an error falls back to the expression's default value or throws.
	 */
	private McDataValue resolveValueInternal(final MiKey functionName, final MiOpt<Integer> sortedRow, final boolean isInWizardContext) {

		final MiEvaluationContext evaluationContext;
		if (isInWizardContext) {
			evaluationContext = getEnvironmentForWizard();
		} else {
			evaluationContext = this.paneEvaluationContext.get();
		}

		final MiOpt<MiEvaluable<? extends McDataValue>> expressionPtr = evaluationContext.getFunctionResolver().resolveFunction(functionName);
		if (expressionPtr.isDefined()) {
			final MiEvaluationContext context;
			if (sortedRow.isDefined()) {
				final MiVariableResolver envVals;
				if (isInWizardContext) {
					envVals = evaluationContext.getVariableResolver();
				} else {
					envVals = buildEnvironmentFromOldValues(sortedRow.get());
				}
				context = this.paneEvaluationContext.get().bindVariables(envVals);
			} else {
				context = this.paneEvaluationContext.get();
			}
			final MiEvaluable<? extends McDataValue> expression = expressionPtr.get();
			try {
				return expression.eval(context);
			} catch (final McEvaluatorException e) {
				if (isInWizardContext) {
					// Try again with definitive values if the first fails due to unset temporary function
					return resolveValueInternal(functionName, sortedRow, false);
				} else {
					final MiOpt<? extends McDataValue> defaultValuePtr = expression.getDefaultValue();
					if (defaultValuePtr.isDefined()) {
						return defaultValuePtr.get();
					} else {
						// Both evaluation and the default failed, so the evaluator exception is
						// wrapped in the error.
						throw McError.create("Unable to resolve value and no default value is defined", e);
					}
				}
			}
		}
		// Reached only when no function of that name resolves.
		throw McError.create("Tried to invoke an undefined function " + functionName.asCanonical());
	}

	@Override
	public MiVariableResolver buildEnvironmentFromOldValues(final int sortedRow) {
		return new MiVariableResolver() {
			@Override
			public MiVariableResolver.MiLookupResult resolveVariable(final MiKey fieldModelName) {
				try {
					for (final MiPaneFieldState field : paneFields.getFieldsByModelName(fieldModelName)) {
						final MiOpt<McDataValue> value = McOpt.<McDataValue> opt(field.getOldValueAsDataValue(sortedRow));
						return McLookupResult.value(value);
					}

					final MiOpt<MiPaneFieldState> field = findFieldByName(fieldModelName);
					if (field.isDefined()) {
						final MiOpt<McDataValue> value = McOpt.<McDataValue> opt(field.get().getOldValueAsDataValue(sortedRow));
						return McLookupResult.value(value);
					}
				} catch (final Exception e) {
					// Suppressed
				}
				return McLookupResult.empty();
			}
		};
	}

	@Override
	public MiVariableResolver buildEnvironmentFromNewValues() {
		final MiOpt<MiRecordValue> currentRecordValuePtr = getPaneModel().getPerceivedCurrentRecordValue();
		if (currentRecordValuePtr.isDefined()) {
			final MiRecordValue recordValue = currentRecordValuePtr.get();
			return new MiVariableResolver() {
				@Override
				public MiVariableResolver.MiLookupResult resolveVariable(final MiKey variableIdentifier) {
					return McLookupResult.value(recordValue.getValOpt(variableIdentifier));
				}
			};
		} else {
			return McVariableResolver.empty();
		}
	}

	@Override
	public MiTypeResolver getTypeResolver() {
		return new MiTypeResolver() {
			public MiOpt<MiDataType> resolveDataType(final MiKey fieldName) {
				// For now we disallow parent references in the view
				if (isParentReference(fieldName)) {
					return McOpt.none();
				} else {
					return resolveTypeFromFieldState(fieldName);
				}
			}

			private MiOpt<MiDataType> resolveTypeFromFieldState(final MiKey fieldName) {
				final MiOpt<MiPaneFieldState> fieldPtr = findFieldByName(fieldName);
				if (fieldPtr.isDefined()) {
					final MiPaneFieldState field = fieldPtr.get();
					final MiDataType fieldType = field.getType();
					return McOpt.opt(fieldType);
				}
				return McOpt.none();
			}

			private boolean isParentReference(final MiKey fieldName) {
				// A dot in the name denotes a reference to a parent pane
				if (fieldName.asCanonical().indexOf('.') >= 0) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public MiPaneFieldState createPaneField(final MiBlockAttributes blockAttributes) {
		return createField(blockAttributes, blockAttributes.getFieldName());
	}

	@Override
	public MiPaneFieldState createPaneField(final MiKey fieldName, final MiElementAttributes elementAttributes) {
		return new McPaneFieldState(getFieldModel(fieldName), this, elementAttributes.getName());
	}

	@Override
	public MiPaneFieldState createInvisiblePaneField(final MiKey fieldName, final MiElementAttributes elementAttributes) {
		return new McPaneFieldState(getFieldModel(fieldName), this, elementAttributes.getName(), false /* not visible */);
	}

	@Override
	public MiPaneFieldState createPaneFieldLabel(final MiTitleExpression titleExpression, final MiBlockAttributes blockAttributes,
			final MiOpt<MiPaneFieldState> titleProviderField) {
		final MiPaneFieldState label = createPaneFieldLabel(titleExpression, blockAttributes);
		if (titleProviderField.isDefined()) {
			label.addParameterFieldState(MeSecondaryFieldType.TITLE_PROVIDER_FIELD, titleProviderField.get());
		}
		return label;
	}

	/**
	 * Names are made unique within the layout context from the base "Label". A literal title gives
	 * a plain label state; any other title goes through createField so it can be evaluated like a
	 * field.
	 */
	private MiPaneFieldState createPaneFieldLabel(final MiTitleExpression titleExpression, final MiBlockAttributes blockAttributes) {
		final MiElementAttributes attributes = blockAttributes.getElementAttributes();
		final MiLayoutContext layoutContext = attributes.getLayoutContext();
		final MiKey labelFieldName = McAttributeUtils.resolveUniqueName(McKey.undefined(), "Label", layoutContext);
		if (titleExpression.hasLiteralValue()) {
			return createLabel(labelFieldName, titleExpression, blockAttributes);
		} else {
			return createField(blockAttributes, labelFieldName);
		}
	}

	/**
	 * A new state is built when the block is a label, its element name differs from the field
	 * name, the model has no pre-built state, that state already has a layout, the GUI type is not
	 * STANDARD, or the widget is a chart or calendar. Otherwise the pre-built state is reused. For
	 * example, the first block showing "Amount" reuses the pre-built state and marks it as having
	 * a layout. A second "Amount" block then gets its own new state.
	 */
	private MiPaneFieldState createField(final MiBlockAttributes blockAttributes, final MiKey fieldName) {
		final MiPaneFieldState fieldState;
		if (blockAttributes.isLabel()
				|| !blockAttributes.getElementAttributes().getName().equalsTS(fieldName)
				|| !this.paneFieldStateMap.containsKeyTS(fieldName)
				|| this.paneFieldStateMap.hasLayout(fieldName)
				|| blockAttributes.getGuiType() != MeGuiValueType.STANDARD
				|| blockAttributes.getWidgetType().isDefined() && (blockAttributes.getWidgetType().get().isChart() || blockAttributes.getWidgetType().get().isCalendar())) {
			final MiKey mdmlElementName = blockAttributes.getElementAttributes().getName();
			// Charts read their data from an expression-based data source built from the block's
			// source definition.
			if (blockAttributes.getWidgetType().isDefined() && blockAttributes.getWidgetType().get().isChart()) {
				final MiDynamicDataSource<McDataMapDataValue> dataMapSource = new McExpressionDataMapDataSource(this, blockAttributes.getDataSourceDefinition());
				fieldState = new McPaneFieldState(fieldName, this, mdmlElementName, blockAttributes.getWidgetType().get(), dataMapSource, blockAttributes.getGuiType());
			} else if (blockAttributes.isDerivedField()) {
				fieldState = new McPaneFieldState(fieldName, this, mdmlElementName);
			} else {
				fieldState = new McPaneFieldState(getFieldModel(fieldName), this, mdmlElementName, blockAttributes.getGuiType());
			}
		} else {
			// The conditions above ensure the map contains the name, so this lookup is expected to
			// succeed.
			final MiOpt<MiPaneFieldState> fieldStatePtr = findFieldByName(fieldName);
			if (fieldStatePtr.isDefined()) {
				fieldState = fieldStatePtr.get();
			} else {
				// This should never happen
				if (logger.isDebugEnabled()) {
					logger.debug("Internal error occurred: Field state for {} not found.", fieldName);
				}
				throw McError.create("Internal error occurred: Field state for " + fieldName + " not found.");
			}
		}
		// Hidden elements still get a state and are marked as having a layout, but are not added
		// to the layout projection.
		if (!blockAttributes.getElementAttributes().isHidden().getElse(false)) {
			addLayoutField(fieldState);
		}
		// Marked on every path, so any further block for the same model name builds a separate
		// state.
		this.paneFieldStateMap.setHasLayout(fieldState.getModelName());
		return fieldState;
	}

	@Override
	public void updateLayout(final MiFieldState4Pane.MiAlternativeKey alternativeKey, final MiPaneFieldState fieldState, final MiBlockAttributes blockAttributes) {
		final MiFieldState4Pane.MiLayout layout = getFieldLayoutBuilder(blockAttributes).build();
		fieldState.addLayout(alternativeKey, layout);
	}

	@Override
	public MiFieldState4Pane.MiAlternativeKey getDefaultAlternativeKey() {
		return McDefaultAlternativeKey.getInstance();
	}

	/**
	 * Trigger names are validated first, so a block naming an undefined trigger fails before its
	 * layout is built. Auto-select is evaluated now against the current row's old values. When
	 * hasInputField is given, it overrides the widget type: true selects
	 * CALENDAR_WITH_INPUT_FIELD, while false, a failed evaluation or no value selects
	 * CALENDAR_WITHOUT_INPUT_FIELD.
	 */
	private MiFieldStateFactory.MiLayoutBuilder getFieldLayoutBuilder(final MiBlockAttributes blockAttributes) {
		resolveTriggerNames(blockAttributes.getPreTriggers());
		final MiFieldStateFactory.MiLayoutBuilder layoutBuilder = McMainFactory.getInstance().getFieldStateFactory().createLayoutBuilder()
				.setName(blockAttributes.getName())
				.setCellProperties(blockAttributes.resolveStaticCellProperties())
				.setIsRequired(blockAttributes.getElementAttributes().isRequired())
				.setIsAutoSubmit(blockAttributes.getElementAttributes().isAutoSubmit())
				.setIsFramedWhenClosed(blockAttributes.isFramedWhenClosed())
				.setWidgetType(blockAttributes.getWidgetType())
				.setLabel(blockAttributes.isLabel())
				.setShadowTitleExpression(blockAttributes.getShadowTitleExpression())
				.setSearchLayoutName(blockAttributes.getSearchLayout())
				.setSearchOption(blockAttributes.getSearchOption())
				.setSearchLayoutView(blockAttributes.getSearchView())
				.setSuggestions(blockAttributes.getSuggestions())
				.setIcon(blockAttributes.getIcon())
				.setIsLinkDefined(blockAttributes.isLinkDefined())
				.setResolveFrameFunction(blockAttributes.getResolveDefaultFramedFunction())
				.setDimensions(blockAttributes.getDimensions())
				.setTriggers(blockAttributes.getPreTriggers())
				.setIsAutoSelectEnabled(eval(blockAttributes.isAutoSelectEnabled()))
				.setSelectionPeriod(blockAttributes.getSelectionPeriod());
		if (blockAttributes.getHasInputField().isDefined()) {
			// The field has attribute hasInputField. Set the field widget type to CALENDAR_WITH_INPUT_FIELD or CALENDAR_WITHOUT_INPUT_FIELD
			final MeGuiWidgetType widgetType = eval(blockAttributes.getHasInputField()).getElse(false) ? MeGuiWidgetType.CALENDAR_WITH_INPUT_FIELD : MeGuiWidgetType.CALENDAR_WITHOUT_INPUT_FIELD;
			layoutBuilder.setWidgetType(McOpt.opt(widgetType));
		}
		return layoutBuilder;
	}

	/**
	 * Evaluates against the current row's old values; an evaluation error is logged and returns
	 * none, the same as an absent predicate.
	 */
	private MiOpt<Boolean> eval(final MiOpt<MiExpression<McBooleanDataValue>> predicate) {
		if (predicate.isDefined()) {
			try {
				final McBooleanDataValue res = predicate.get().eval(getEvaluationContext());
				return McOpt.opt(res.booleanValue());
			} catch (final McEvaluatorException e) {
				if (logger.isErrorEnabled()) {
					logger.error("Failed to evaluate predicate: " + predicate.get(), e);
				}
				return McOpt.none();
			}
		} else {
			return McOpt.none();
		}
	}

	private MiPaneFieldState createLabel(final MiKey modelName, final MiTitleExpression titleExpression, final MiBlockAttributes blockAttributes) {
		return new McPaneFieldState(modelName, titleExpression, this, blockAttributes.getElementAttributes().getName());
	}

	/**
	 * Adds the field to the named projection and, for model-backed fields, activates its model
	 * field. The first activation error is thrown, and the return value tells whether the model
	 * needs a refresh. Fields without a model name return false.
	 */
	boolean addLayoutField(final MiPaneFieldState paneFieldState, final MiKey layoutName) {
		paneFieldState.addToLayout(layoutName);

		// Tell the pane model that this field is now providing layout data
		if (paneFieldState.getModelName().isDefined()) {
			final MiList<MiKey> singleton = McTypeSafe.<MiKey> createArrayList();
			singleton.add(paneFieldState.getModelName());
			final MiList<McError> errors = McTypeSafe.<McError> createArrayList();
			final boolean refresh = this.paneModel.activateFields(singleton, errors);
			if (!errors.isEmpty()) {
				throw errors.get(0);
			}
			return refresh;
		} else {
			return false;
		}
	}

	/**
	 * Also records the field in the default layout of the current layout type, which
	 * getDefaultFieldList orders by.
	 */
	void addLayoutField(final MiPaneFieldState paneFieldState) {
		final MiKey layoutName = getLayoutType().getKey();
		addLayoutField(paneFieldState, layoutName);
		paneFieldState.addToDefaultLayout(layoutName);
	}

	@Override
	public MiOpt<MiWrap<MiFieldState4Gui<?>>> getWrappedFieldState(final MiIdentifier fieldId) {
		final MiOpt<MiPaneFieldState> fieldState = getFieldState(fieldId);
		if (fieldState.isDefined()) {
			return McOpt.<MiWrap<MiFieldState4Gui<?>>> opt(fieldState.get().getFieldState4Gui());
		} else {
			return McOpt.none();
		}
	}

	@Override
	public MiIdentifier getRowIndexFieldId() {
		return this.rowIndexFieldId;
	}

	@Override
	public MePaneState getPaneMode() {
		return getPaneModel().getPaneMode();
	}

	@Override
	public boolean isDirty() {
		if (hasBeenEdited() || isPaneInInitMode()) {
			return true;
		}
		return false;
	}

	// Checks only if the user has entered data since last submit.
	@Override
	public boolean hasBeenEdited() {
		return this.hasBeenEdited;
	}

	@Override
	public MiRequestRunner.MiPrecondition getPreconditionForUnclutter(final MiOpt<MiModelIndex> row) {
		return new McPaneStatePrecondition(this, translateModelRowToSortedRow(row), createDeltaMap());
	}

	boolean isPaneInInitMode() {
		if (getPaneModel().getPaneMode() == MePaneState.INIT) {
			return true;
		}
		return false;
	}

	boolean isPaneInExistMode() {
		if (getPaneModel().getPaneMode() == MePaneState.EXIST) {
			return true;
		}
		return false;
	}

	@Override
	public void setGuiCallback(final MiZalralixPaneState4Gui.MiCallback callback) {
		this.paneGuiCallbackManager.registerCallback(callback);
		getPaneSearchHandler().resetPageSizeToDefault();
	}

	@Override
	public void removeGuiCallback() {
		this.paneGuiCallbackManager.removeCallback();
	}

	@Override
	public MiText getWorkspaceTitle() {
		return this.wsCallBack.getWorkspaceTitle();
	}

	@Override
	public MiKey getPaneName() {
		return this.paneModel.getContainerPaneName().getFullName();
	}

	@Override
	public void executeCallback(final Runnable r, final boolean forceInitialization) {
		r.run();
	}

	@Override
	public boolean isFieldSealed(final MiKey fieldName) {
		// A field that does not exist in the pane is not considered sealed
		if (!this.paneFields.exists(fieldName)) {
			return false;
		}
		for (final MiPaneFieldState field : this.paneFields.getFieldsByModelName(fieldName)) {
			if (!field.isClosed(getCurrentRow())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isMandatory(final boolean mandatoryInit, final boolean mandatoryExist) {
		if ((isPaneInInitMode() && mandatoryInit) || (isPaneInExistMode() && mandatoryExist)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when we are waiting for an operation to complete or are handling a check error
	 */
	@Override
	public boolean isWaiting() {
		if (this.isWaiting || isHandlingCheckError()) {
			return true;
		}
		return false;
	}

	/**
	 * Computes and returns whether the pane is closed for input or not. The computation takes into account:<br>
	 * i) If the pane mode is EMPTY pane closed is true.<br>
	 * ii) If the pane mode is INIT pane closed is true if the layout does not provide a CREATE action or if the pane is read-only.<br>
	 * iii) If the pane mode is EXIST pane closed is true if the layout does not provide an UPDATE action or if the pane is read-only.<br>
	 */
	@Override
	public boolean isClosed() {
		final MePaneState paneMode = this.paneModel.getPaneMode();
		switch (paneMode) {
		case EMPTY:
			return true;
		case INIT:
			return isClosedInInitMode();
		case EXIST:
			return isClosedInExistsMode();
		default:
			throw McError.create("Unknown pane mode: " + paneMode);
		}
	}

	private boolean isClosedInExistsMode() {
		if (!isReadOnly() && layoutHasUpdateAction()) {
			return false;
		}
		return true;
	}

	private boolean isClosedInInitMode() {
		if (!isReadOnly() && layoutHasCreateAction()) {
			return false;
		}
		return true;
	}

	private boolean isReadOnly() {
		return getPaneModel().isReadOnly();
	}

	@Override
	public boolean layoutHasUpdateAction() {
		return getLayoutActions().isActionInLayout(MeStandardPaneAction.UPDATE.getModelName());
	}

	@Override
	public boolean layoutHasCreateAction() {
		return getLayoutActions().isActionInLayout(MeStandardPaneAction.CREATE.getModelName());
	}

	@Override
	public int getRowCount() {
		return getPaneModel().getRowCount();
	}

	@Override
	public void updateDirtyState(final MiPaneFieldState field, final boolean doEdit) {
		if (field.isDirty() && !this.hasBeenEdited) {
			if (logger.isDebugEnabled()) {
				logger.debug("Pane '{}' is dirty.", getTitle().asString());
			}
			setPaneDirty(field, doEdit);
		} else if (!field.isDirty() && this.hasBeenEdited) {
			setPaneCleanIfAllFieldsAreClean();
		}
		updateWizardButtons();
	}

	void updateWizardButtons() {
		if (this.currentWizard.isDefined()) {
			this.currentWizard.get().updateButtons();
		}
	}

	/**
	 * Records the current row as the dirty row; with doEdit an edit request goes to the model
	 * through a request runner.
	 */
	private void setPaneDirty(final MiPaneFieldState field, final boolean doEdit) {
		if (logger.isDebugEnabled()) {
			logger.debug("The pane {} is dirty.", getTitle().asString());
		}
		this.hasBeenEdited = true;
		setDirtyRowIndex(getCurrentRow());
		setWorkspaceDirty(false);
		if (doEdit) {
			getPaneModel().edit(createEditRunner(field));
		}
	}

	/**
	 * When another pane already made the workspace dirty and force is off, nothing happens,
	 * listeners included.
	 */
	void setWorkspaceDirty(final boolean force) {
		if (this.wsCallBack.isOtherPaneDirty() && !force) {
			// Do nothing: another pane has already made the workspace dirty.
		} else {
			this.wsCallBack.setWorkspaceDirty();
			this.dirtyStateNotifier.dirtyStateChanged();
		}
	}

	/**
	 * Builds the runner's phases: a pre-GUI step, a post-GUI step with the changed fields, a
	 * cancel step that also gets the triggering field, and a finalize step.
	 */
	private MiRequestRunner.MiBuilderPane createEditRunner(final MiPaneFieldState field) {
		final MiRequestRunner.MiBuilderPane builderPane = new McRequestRunnerPane();
		builderPane.createPreGui(new McEditPreRunnable(this));
		final MiList<MiPaneFieldState> changedFields = getChangedFields(field);
		builderPane.createPostGui(new McEditPostRunnable(changedFields, this));
		builderPane.createPostGuiCancel(new McEditPostCancelRunnable(field, changedFields, this));
		builderPane.createFinalize(new McEditFinalizeRunnable(this));
		return builderPane;
	}

	void setEditRequestInProgress(boolean value) {
		this.isEditRunnerInProgress = value;
	}

	boolean isEditRequestInProgress() {
		return this.isEditRunnerInProgress;
	}

	/**
	 * A field searched through a foreign key stands for all host fields of that key; each host
	 * field must resolve to a state, as the optional is read without a check. Any other field
	 * stands only for itself.
	 */
	private MiList<MiPaneFieldState> getChangedFields(final MiPaneFieldState field) {
		final MiList<MiPaneFieldState> result = McTypeSafe.createArrayList();

		// For foreign key fields, all host fields of the foreign key are added
		final MiOpt<MiKey> searchForeignKeyName = field.getSearchForeignKeyName();
		if (searchForeignKeyName.isDefined()) {
			for (final MiKey hostFieldName : this.paneModel.getHostFieldNamesForFkField(searchForeignKeyName.get())) {
				result.add(findFieldByName(hostFieldName).get());
			}
		} else {
			result.add(field);
		}

		return result;
	}

	/**
	 * Nothing happens while any gross field is still dirty. In INIT mode only the flag and dirty
	 * row are cleared, because the mode itself keeps the pane dirty. In EXIST mode the workspace
	 * is forced clean and the model is released from editing.
	 */
	private void setPaneCleanIfAllFieldsAreClean() {
		if (areAllFieldsClean()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Pane '{}' is clean.", getTitle().asString());
			}
			this.hasBeenEdited = false;
			clearDirtyRow();

			// In EXIST mode the workspace is made clean and the pane is released from editing
			if (isPaneInExistMode()) {
				this.wsCallBack.setWorkspaceClean(true);
				this.dirtyStateNotifier.dirtyStateChanged();
				release();
			}
		}
	}

	private boolean areAllFieldsClean() {
		for (final MiPaneFieldState field : this.paneFields.getGrossFields()) {
			if (field.isDirty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends an unedit request with an empty runner.
	 */
	public void release() {
		final MiRequestRunner.MiBuilderPane builderPane = new McRequestRunnerPane();
		getPaneModel().unedit(builderPane);
	}

	@Override
	public boolean isWizardPane() {
		return this.currentWizard.isDefined();
	}

	@Override
	public MiOpt<Integer> getDirtyRowIndex() {
		return this.dirtyRow;
	}

	void setDirtyRowIndex(final MiOpt<Integer> dr) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane '{} - the dirty row index= {}.", getTitle().asString(), dr);
		}
		this.dirtyRow = dr;
	}

	/**
	 * The new value is used only when the field is dirty and the model row is the dirty row; an
	 * undefined new value falls back to the field's empty value. All other rows give the old
	 * value.
	 */
	McDataValue getValue(final MiKey fieldName, final MiModelIndex modelRowIndex) {
		final MiOpt<MiPaneFieldState> fieldPtr = getPaneFields().getFieldByModelName(fieldName);
		McAssert.assertDefined(fieldPtr, "The column must be defined {}", fieldName);
		final MiPaneFieldState field = fieldPtr.get();
		// Opportunistically access the new value

		if (field.isDirty() && isDirtyRow(modelRowIndex)) {
			return field.getNewValueAsDataValue().getElse(field.getEmptyDataValue());
		} else {
			return field.getOldValueAsDataValue(modelRowIndex);
		}
	}

	/**
	 * Example: dirty sorted row 2 translates to model row 5; then only model row 5 is dirty. No
	 * dirty row, or a row that cannot be translated, gives false.
	 */
	boolean isDirtyRow(final MiModelIndex modelRowIndex) {
		final MiOpt<Integer> dirtyRowIndex = getDirtyRowIndex();
		if (dirtyRowIndex.isDefined()) {
			// We need to apply translation here, as the dirty row is stored in sorted values
			final MiOpt<MiModelIndex> dirtyRowModelIndex = translateSortedRowToModelRow(dirtyRowIndex.get());
			if (dirtyRowModelIndex.isDefined() && dirtyRowModelIndex.get().equalsTS(modelRowIndex)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public void setLayoutDescription(final MiZalralixPaneState4Gui.MiBasicElementLayout newT) {
		this.conceptLayout = McOpt.opt(newT);
	}

	@Override
	public void layoutChanged() {
		this.paneGuiCallbackManager.layoutChanged();
		if (this.hasFocus()) {
			requestFocusAfterColumnChanges();
		}
	}

	/**
	 * A hidden pane control as candidate sends focus to the next pane control; otherwise focus
	 * goes back to the pane.
	 */
	void requestFocusAfterColumnChanges() {
		if (isFocusedPaneControlHidden()) {
			navigateToPaneControl(McOpt.<MiFocusablePanePart> none());
		} else {
			requestFocus();
		}
	}

	private boolean isFocusedPaneControlHidden() {
		final MiOpt<MiInternalFocusablePart> ptr = getFocusCandidateAsPaneControl();
		return ptr.isDefined() ? !ptr.get().isVisible() : false;
	}

	/**
	 * Called once the references have been recalculated.
	 */
	public void setReferences(final MiPaneReferences references) {
		this.paneReferences = references;
		if (logger.isTraceEnabled()) {
			logger.trace("References: {}", paneReferences);
		}
		this.unconditionalLayoutReferences = this.paneReferences.getGlobalReferences();
		updateLocalStaticFields();
		updateExternallyReferencedFields();
	}

	/**
	 * Keeps undotted expression references that do not come from filter options, plus undotted
	 * references from field attributes. The set is cleared first, so names no longer referenced
	 * drop out.
	 */
	private void updateLocalStaticFields() {
		final MiRichIterable<MiAnnotatedReference> localExpressionFields = this.unconditionalLayoutReferences
				.filter(MeReferenceAnnotations.FROM_EXPRESSION.getPredicate())
				.filter(McPredicate.not(MeReferenceAnnotations.IS_DOTTED.getPredicate()))
				.filter(McPredicate.not(MeReferenceAnnotations.FROM_FILTER_OPTION.getPredicate()));
		final MiRichIterable<MiAnnotatedReference> staticFields = this.unconditionalLayoutReferences
				.filter(MeReferenceAnnotations.FROM_FIELD_ATTRIBUTE.getPredicate())
				.filter(McPredicate.not(MeReferenceAnnotations.IS_DOTTED.getPredicate()));
		this.localStaticFields.clear();
		// Goes through all the references
		for (final MiAnnotatedReference fieldReference : McRichIterable.concat(localExpressionFields, staticFields)) {
			final MiKey fieldName = fieldReference.getReference();
			addLocalStaticField(fieldName);
		}
	}

	/**
	 * Protected so subclasses can record static fields of their own.
	 */
	protected void addLocalStaticField(final MiKey fieldName) {
		this.localStaticFields.add(fieldName);
	}

	/**
	 * Activates externally reference dotted fields.
	 */
	private void updateExternallyReferencedFields() {
		// Pick the dotted fields referenced as variables in expressions in the view
		final MiRichIterable<MiAnnotatedReference> externalExpressionFields = this.unconditionalLayoutReferences
				.filter(MeReferenceAnnotations.FROM_EXPRESSION.getPredicate())
				.filter(MeReferenceAnnotations.IS_DOTTED.getPredicate());
		final MiList<McError> errors = McTypeSafe.<McError> createArrayList();

		final MiSet<MiKey> qualifiedNames = McTypeSafe.<MiKey> createHashSet();
		// Goes through all the references
		for (final MiAnnotatedReference fieldReference : externalExpressionFields) {
			qualifiedNames.add(fieldReference.getReference());
		}
		this.paneModel.activateFields(qualifiedNames, errors);
		if (logger.isDebugEnabled()) {
			for (final McError e : errors) {
				if (logger.isDebugEnabled()) {
					logger.debug("Error handling reference {} in pane {}", e.getMessage(), getName().asString());
				}
			}
		}
	}

	@Override
	public MiOpt<MiZalralixPaneState4Gui.MiBasicElementLayout> getLayoutDescription() {
		return this.conceptLayout;
	}

	public MiWrap<MiPaneState4Gui> getPaneState4Gui() {
		return new McWrap<MiPaneState4Gui>(this);
	}

	@Override
	public MiText getTitle() {
		MiText title = McText.undefined();
		if (this.conceptLayout.isDefined()) {
			title = this.conceptLayout.get().getPaneTitle();
		}
		if (!title.isDefined()) {
			// no pane title specified. use entity title
			title = getPaneModel().getTitle();
		}
		return title;
	}

	@Override
	public MiText getPaneTitle() {
		return getWsCallBack().getTitle();
	}

	/**
	 * Shows the layout resource when the model has one, otherwise a placeholder text.
	 */
	public void insertProperties(final MiPropertyTreeNode rootNode) {
		final MiOpt<MiDialogLayout> layoutPtr = getPaneModel().getLayout();
		if (layoutPtr.isDefined()) {
			final MiDialogLayout layout = layoutPtr.get();
			rootNode.addResourceProperty(MePropertyConstants.LAYOUT.getProperty(), layout.get());
		} else {
			rootNode.addProperty(MePropertyConstants.LAYOUT.getProperty(), "(no source)");
		}
	}

	protected boolean isForeignKeySearchPane() {
		return false;
	}

	@Override
	public boolean isRestrictionUpdated() {
		return getPaneSearchHandler().isRestrictionUpdated();
	}

	@Override
	public boolean createSearchButton() {
		return getPaneSearchHandler().createSearchButton();
	}

	@Override
	public boolean preferEqualsOperator() {
		return getPaneSearchHandler().preferEqualsOperator();
	}

	@Override
	public boolean shouldWarnAddFavorite() {
		return getPaneSearchHandler().shouldWarnAddFavorite();
	}

	@Override
	public boolean showEmptyPaneMessage() {
		return getPaneSearchHandler().showEmptyPaneMessage();
	}

	abstract void restrictionUpdated();

	abstract void filterOptionChanged();

	abstract void sortColumnUpdated();

	abstract void rowLimitChanged();

	abstract void updateCurrentRowInGui();

	abstract void updateSortingIfNecessary();

	@Override
	public MiIdentifier getSortColumn() {
		final MiKey sortColumnName = getSortColumnName();
		final MiOpt<MiPaneFieldState> sortColumn = getFirstFieldWithModelName(sortColumnName);
		return sortColumn.isDefined() ? sortColumn.get().getId() : getRowIndexFieldId();
	}

	McCommonTableSorter createTableSorter() {
		return new McPaneStateTableSorter(this);
	}

	MiKey getSortColumnName() {
		return getPaneSearchHandler().getTableSorter().getSortColumnName();
	}

	private MiOpt<MiPaneFieldState> getFirstFieldWithModelName(final MiKey modelName) {
		return getPaneFields().getFieldByModelName(modelName);
	}

	@Override
	public void setSortColumn(final MiIdentifier columnId) {
		getPaneSearchHandler().applySortColumn(columnId);
	}

	/**
	 * The dirty row is stored as a sorted index, so when the pane is dirty it is moved to the
	 * current row's new position. With no new current row, both indexes keep their old values.
	 */
	void updateGuiAfterSorting(final MiOpt<Integer> newCurrentRow) {
		if (newCurrentRow.isDefined()) {
			setSortedCurrentRow(newCurrentRow);
			if (isDirty()) {
				setDirtyRowIndex(newCurrentRow);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Pane '{}' - update gui table after sorting. New current row = {}.", getTitle().asString(), newCurrentRow);
		}
		updateEnableStateOfActions();
		refreshDataInGui();
	}

	@Override
	public void applyUserDefinedRestriction() {
		getPaneSearchHandler().applyUserDefinedRestriction();
	}

	@Override
	public void setPermanentRestriction(final MiExpression<McBooleanDataValue> permanentRestriciton) {
		getPaneSearchHandler().setPermanentRestriction(permanentRestriciton);
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane '{}' - handle callback. .", getTitle().asString());
		}
		try {
			final MiOpt<T> result = this.paneGuiCallbackManager.handleCallback(callback);
			requestFocusToFieldFromCallbackMessage(callback, result);

			this.clientCallback.handleCallback(callback);
			return result;
		} catch (final McError err) {
			// Fall back to the workspace callback
			return this.wsCallBack.handleCallback(callback);
		}
	}

	/**
	 * Applies only to message callbacks whose result is not true; a message naming a field focuses
	 * that field if it is in the layout, otherwise focus goes to the pane.
	 */
	private <T> void requestFocusToFieldFromCallbackMessage(final MiCallbackMethod<T> callback, final MiOpt<T> result) {
		if (callback instanceof MiCallbackMethod.MiMessageCallback && isCallbackResultValidForFocusToField(result)) {
			final MiMsg message = ((MiCallbackMethod.MiMessageCallback) callback).getMessage();
			if (message.getFieldName().isDefined()) {
				final MiKey fieldName = message.getFieldName();
				final MiOpt<MiPaneFieldState> field = findFieldInLayout(fieldName, true);
				if (field.isDefined()) {
					this.focusChangedByErrorHandling = true;
					requestFocusToField(field.get());
				} else {
					requestFocus();
				}
			} else {
				requestFocus();
			}
		}
	}

	/**
	 * Only a defined Boolean true returns false; none, false and non-Boolean results return true.
	 */
	private <T> boolean isCallbackResultValidForFocusToField(final MiOpt<T> result) {
		if (!result.isNone() && result.get() instanceof Boolean && (Boolean) result.get()) {
			return false;
		}
		return true;
	}

	boolean isFocusChangedByErrorHandling() {
		final boolean result = this.focusChangedByErrorHandling;
		resetFocusSetByErrorHandling();
		return result;
	}

	void resetFocusSetByErrorHandling() {
		this.focusChangedByErrorHandling = false;
	}

	@Override
	public boolean canHandleServerCallback() {
		return true;
	}

	/**
	 * A layout naming a field the model lacks is logged and thrown with a message naming the
	 * field, layout and entity.
	 */
	private MiWrap<MiFieldModel4State> getFieldModel(final MiKey fieldName) {
		final MiOpt<MiWrap<MiFieldModel4State>> fieldModel = getPaneModel().getField(fieldName);
		if (fieldModel.isNone()) {
			if (logger.isErrorEnabled()) {
				logger.error(getErrorMessageForFieldNotFoundInLayout(fieldName));
			}
			throw McError.create(getErrorMessageForFieldNotFoundInLayout(fieldName));
		}
		return fieldModel.get();
	}

	private String getErrorMessageForFieldNotFoundInLayout(final MiKey fieldName) {
		final StringBuilder sb = new StringBuilder();
		sb.append("Field '");
		sb.append(fieldName.asString());
		sb.append("' specified in the layout '");
		sb.append(this.wsCallBack.getLayoutTitle());
		sb.append("' does not exist or is not available in the pane '");
		sb.append(getPaneModel().getEntityTitle().asString());
		sb.append("'.");
		return sb.toString();
	}

	void removeTransientFocusStrategy() {
		getPaneModel().removeTransientFocusStrategy();
	}

	void markForRefreshAfterRecordHasChanged() {
		this.isRefreshingAfterRecordHasChanged = true;
	}

	boolean isRefreshingAfterRecordHasChanged() {
		return this.isRefreshingAfterRecordHasChanged;
	}

	void resetRefreshAfterRecordHasChanged() {
		this.isRefreshingAfterRecordHasChanged = false;
	}

	MiPaneSearchHandler getPaneSearchHandler() {
		return this.paneSearchHandler;
	}

	@Override
	public void submit() {
		final MeStandardPaneAction actionType = isPaneInExistMode() ? MeStandardPaneAction.UPDATE : MeStandardPaneAction.CREATE;
		final MiOpt<MiPresentableAction> submitAction = getRuntimeAction(actionType.getModelName());
		if (submitAction.isDefined()) {
			submitAction.get().execute();
		}
	}

	/**
	 * Invalid values are checked before empty mandatory fields. The invalid check uses the current
	 * row; the row argument only affects the mandatory check.
	 */
	MiOpt<McInValidField> getInvalidOrEmptyMandatoryField(final MiOpt<Integer> row) {
		reEvaluateMandatoryness(false);
		final MiOpt<MiPaneFieldState> invalidFieldPtr = getFirstInvalidField();
		if (invalidFieldPtr.isDefined()) {
			final MiPaneFieldState invalidField = invalidFieldPtr.get();
			return McOpt.opt(new McInValidField(invalidField, invalidField.getValidationMessage()));
		}
		return getEmptyMandatoryField(row);
	}

	/**
	 * With no row, none is returned without checking any field.
	 */
	MiOpt<McInValidField> getEmptyMandatoryField(final MiOpt<Integer> row) {
		reEvaluateMandatoryness(false);
		if (row.isDefined()) {
			final MiList<MiPaneFieldState> mandatoryFields = getMandatoryFieldsInLayout(row);
			for (final MiPaneFieldState field : mandatoryFields) {
				if (field.isEmptyMandatoryField(row)) {
					return McOpt.opt(new McInValidField(field, McClientText.emptyMandatoryFieldErrorDialogMessageText()));
				}
			}
		}
		return McOpt.none();
	}

	/**
	 * Shows a dialog for the first problem only: the mandatory check is skipped when an invalid
	 * field was already reported.
	 */
	boolean checkValidityOfCurrentRow() {
		reEvaluateMandatoryness(false);
		if (!checkForInValidField() && !checkForEmptyMandatoryField()) {
			return true;
		}
		return false;
	}

	private boolean checkForInValidField() {
		final MiOpt<MiPaneFieldState> invalidFieldPtr = getFirstInvalidField();
		if (invalidFieldPtr.isDefined()) {
			final MiPaneFieldState invalidField = invalidFieldPtr.get();
			final MiText message = invalidField.getValidationMessage();
			showMessageAndFocusInvalidField(invalidField, message);
		}
		return invalidFieldPtr.isDefined();
	}

	private boolean checkForEmptyMandatoryField() {
		final MiOpt<MiPaneFieldState> emptyMandatoryField = getFirstEmptyMandatoryField();
		if (emptyMandatoryField.isDefined()) {
			showMessageAndFocusInvalidField(emptyMandatoryField.get(), McClientText.emptyMandatoryFieldErrorDialogMessageText());
			return true;
		}
		return false;
	}

	/**
	 * Auto-submit stays off until the posted task has moved focus to the field on the display
	 * thread, after the dialog.
	 */
	private void showMessageAndFocusInvalidField(final MiPaneFieldState invalidField, final MiText message) {
		this.paneGuiCallbackManager.showErrorDialog(message);
		this.isAutoSubmitEnabled = false;
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				requestFocusToField(invalidField);
				isAutoSubmitEnabled = true;
			}
		});
	}

	/**
	 * The current row is resynchronized from the model before the field is focused.
	 */
	void handleFailedPrecondition(final MiPaneFieldState invalidField, final MiText message) {
		this.paneGuiCallbackManager.showErrorDialog(message);
		setCurrentRowByModel();
		updateCurrentRowInGui();
		this.focusChangedByErrorHandling = true;
		requestFocusToField(invalidField);
	}

	/**
	 * Mandatory fields are checked without a row index.
	 */
	boolean isWizardPageComplete() {
		if (areFieldsInWizardFilledOut() && areFieldsWizardValid()) {
			return true;
		}
		return false;
	}

	private boolean areFieldsInWizardFilledOut() {
		for (final MiPaneFieldState fieldState : getMandatoryFieldsInLayout()) {
			if (fieldState.isEmptyMandatoryField(McOpt.<Integer> none())) {
				return false;
			}
		}
		return true;
	}

	private boolean areFieldsWizardValid() {
		for (final MiPaneFieldState fieldState : getVisibleFields()) {
			if (fieldState.isNewValueInvalid()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A failed deferred trigger makes the row invalid before any field is examined.
	 */
	boolean isCurrentRowValid() {
		if (this.paneTriggers.isDeferredTriggersFailed()) {
			return false;
		}
		final MiOpt<MiPaneFieldState> invalidField = getFirstInvalidField();
		final MiOpt<MiPaneFieldState> emptyMandatoryField = getFirstEmptyMandatoryField();

		if (!invalidField.isDefined() && !emptyMandatoryField.isDefined()) {
			return true;
		}
		return false;
	}

	/**
	 * Requires the model layout and, through resetFields, an existing layout description. Rebuilds
	 * the fields, builds a CARD layout for the named view with the wizard environment, installs
	 * the resolved tree and returns visible fields in layout order.
	 */
	MiList<MiPaneFieldState> rebuildWizardLayout(final MiKey layoutName) {
		McAssert.assertDefined(getPaneModel().getLayout(), "The layout of the pane should be defined to create a wizard page.");
		resetFields();
		final MiLayoutView noArgsLayoutView = McLayoutView.createNoArgs(layoutName);
		final MiLayoutContext<MiView.MiForm> layoutContext = McLayoutContext.create(noArgsLayoutView, McMdmlLayoutBuilder.MeMdmlPaneKind.CARD, this, getEnvironmentForWizard());
		final MiMdmlLayout layout = McMdmlLayoutBuilder.build(layoutContext);
		final MiZalralixPaneState4Gui.MiBasicElementLayout guiLayoutTree = layout.parse().resolve(true);
		setLayoutDescription(guiLayoutTree);
		return getVisibleFieldList();
	}

	boolean isFieldInList(final MiKey fieldName, final MiList<MiPaneFieldState> fieldList) {
		for (final MiPaneFieldState field : fieldList) {
			if (field.getModelName().equalsTS(fieldName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Without a current row no field is examined. Labels are skipped, and the first match in
	 * visible-field iteration order wins rather than in layout order.
	 */
	private MiOpt<MiPaneFieldState> getFirstInvalidField() {
		if (getCurrentRow().isDefined()) {
			for (final MiPaneFieldState field : getVisibleFields()) {
				if (field.isNewValueInvalid() && !field.isLabel()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Invalid field: {}", field.getModelName());
					}
					return McOpt.opt(field);
				}
			}
		}
		return McOpt.none();
	}

	private MiOpt<MiPaneFieldState> getFirstEmptyMandatoryField() {
		if (getCurrentRow().isDefined()) {
			for (final MiPaneFieldState field : getVisibleFields()) {
				if (field.isEmptyMandatoryField(McOpt.<Integer> none())) {
					if (!field.isLabel()) { // Shouldn't be possible for a label to be mandatory, but we better make certain
						if (logger.isDebugEnabled()) {
							logger.debug("An empty mandatory field: {}", field.getModelName());
						}
						return McOpt.opt(field);
					}
				}
			}
		}
		return McOpt.none();
	}

	/**
	 * Arguments are partially evaluated against the current row's old values; any failure is
	 * rethrown as McError with the cause attached.
	 */
	MiParameters evaluateActionArguments(final MiMap<MiKey, MiExpression<?>> actionArguments) {
		try {
			return evaluateActionArgumentsExn(actionArguments);
		} catch (final Exception e) {
			throw McError.create("An error occurred evaluating action arguments", e);
		}
	}

	private MiParameters evaluateActionArgumentsExn(final MiMap<MiKey, MiExpression<?>> actionArguments) throws McEvaluatorException {
		final MiMap<MiKey, MiExpression<?>> result = McTypeSafe.hashMap();
		for (final Map.Entry<MiKey, MiExpression<?>> argument : actionArguments.entrySetTS()) {
			final MiExpression<?> partiallyEvaluateExpr = argument.getValue().partiallyEvaluate(getEvaluationContext());
			result.putTS(argument.getKey(), partiallyEvaluateExpr);
		}
		return McParameters.createCopy(result);
	}

	/**
	 * Adds a post-GUI step that requests focus back to this pane after the merged request.
	 */
	void mergeWithFocusRequestRunner(final MiRequestRunner.MiBuilderPane builderPane) {
		final MiRequestRunner.MiBuilderPane focusRequestBuilder = new McRequestRunnerPane();
		focusRequestBuilder.createPostGui(new McRequestFocusToPanePostRunnable(this));
		builderPane.merge(focusRequestBuilder);
	}

	MiDataValueMap getKeyFieldsDataValueMap(final MiModelIndex row) {
		return getPaneModel().getKeyFieldsDataValueMap(row);
	}

	MiDataValueMap getVisibleFieldsOldDataValueMap(final MiModelIndex row) {
		return getPaneModel().getVisibleFieldsOldDataValueMap(row);
	}

	MiDataValueMap getVisibleFieldsNewDataValueMap(final MiModelIndex row) {
		return getPaneModel().getVisibleFieldsNewDataValueMap(row);
	}

	abstract void repaintCurrentRowInGui();

	@Override
	public void invokeSearch(final MiKey foreignKeyName, final MiKey searchFromFieldName, final MiLayoutName layoutFileName, final MiLayoutView viewName,
			final MiZalralixPaneModel4State.MiCallback.MiLaunchHandler launchHandler, final MeLaunchType launchType, final boolean isSearchRow) {
		this.paneModel.launchSearch(foreignKeyName, searchFromFieldName, layoutFileName, viewName, launchHandler, launchType, isSearchRow);
	}

	/***********************************************************************************************************************
	 ********************************************** Wizard handling ********************************************************
	 ***********************************************************************************************************************/

	private void resetWizard() {
		setCurrentWizard(McOpt.<McPaneStateWizard> none());
	}

	/**
	 * Show a wizard for a pane child in the workspace.
	 */
	public MiPaneState4Workspace.MiWizard asWizard(final MiLayoutView wizardName, final MiOpt<MiAction> finishAction, final MiOpt<MiAction> cancelAction) {
		final MiWizardStrategy strategy = new MiWizardStrategy() {
			@Override
			public boolean performFinish() {
				if (finishAction.isDefined()) {
					// Set the operation which we will execute when the pane is waiting for its data set from the server
					setModalActionOperation(getCloseWizardOperation());
					finishAction.get().execute();
					return false;
				}
				return true;
			}

			@Override
			public void performCancel() {
				if (getPaneMode() != MePaneState.EMPTY && cancelAction.isDefined()) {
					cancelAction.get().execute();
				}
			}

			@Override
			public boolean canFinish() {
				return getCurrentRow().isDefined() && isCurrentRowValid();
			}

			@Override
			public MiText finishButtonTitle() {
				if (finishAction.isDefined()) {
					return finishAction.get().getTitle();
				} else {
					return McText.undefined();
				}
			}

			@Override
			public MiText cancelButtonTitle() {
				if (cancelAction.isDefined()) {
					return cancelAction.get().getTitle();
				} else {
					return McText.undefined();
				}
			}
		};

		McAssert.assertDefined(wizardName, "The name of the wizard layout must be defined");

		// Throws when the view has no wizard with that view name.
		setCurrentWizard(McOpt.<McPaneStateWizard> opt(new McPaneStateWizard(this, findWizardLayout(wizardName.getViewName()), strategy)));
		return getCurrentWizard().get();
	}

	/**
	 * Closing the dialog and clearing the wizard reference happen together; without a wizard
	 * nothing happens.
	 */
	private void closeWizard() {
		if (getCurrentWizard().isDefined()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Pane '{} closes wizard.", getTitle().asString());
			}
			getCurrentWizard().get().closeWizardDialog(true);
			resetWizard();
		}
	}

	/**
	 * The close is posted asynchronously to the display thread so it runs after the current work.
	 */
	private MiOpt<MiRequestRunner.MiRunnable> getCloseWizardOperation() {
		final MiRequestRunner.MiRunnable op = new MiRequestRunner.MiRunnable() {
			@Override
			public void run() {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						closeWizard();
					}
				});
			}
		};
		return McOpt.opt(op);
	}

	/************************************************************************************************************************
	 * Converting between names of fields and fields themselves *
	 ************************************************************************************************************************/
	MiOpt<MiPaneFieldState> getFieldState(final MiIdentifier fieldId) {
		McAssert.assertNotNull(fieldId, "Parameter error, 'fieldName' must be != null");
		return this.paneFields.getField(fieldId);
	}

	/************************************************************************************************************************
	 * Methods for handling messages *
	 ************************************************************************************************************************/

	@Override
	public void showNotificationDialog(final MiText message) {
		if (logger.isDebugEnabled()) {
			logger.debug("Show a notification dialog in pane '{}' with message '{}'.", getTitle().asString(), message.asString());
		}
		this.wsCallBack.activateWorkspace();
		this.paneGuiCallbackManager.showNotificationDialog(message);
	}

	@Override
	public boolean showQuestionDialog(final MiText question) {
		if (logger.isDebugEnabled()) {
			logger.debug("Show a question dialog in pane '{}' with message '{}'.", getTitle().asString(), question.asString());
		}
		return this.paneGuiCallbackManager.showQuestionDialog(question);
	}

	@Override
	public void showErrorDialog(final MiText message) {
		if (logger.isDebugEnabled()) {
			logger.debug("Show an error dialog in pane '{}' with message '{}'.", getTitle().asString(), message.asString());
		}
		this.wsCallBack.activateWorkspace();
		this.paneGuiCallbackManager.showErrorDialog(message);
	}

	/**
	 * Returns the OK/Cancel answer for the revert confirmation titled with the pane title.
	 */
	boolean showConfirmationDialogForRevert() {
		this.wsCallBack.activateWorkspace();
		return this.paneGuiCallbackManager.showOkCancelDialog(McClientText.revertConfirmationQuestion(getTitle()));
	}

	@Override
	public MiPaneFields getPaneFields() {
		return this.paneFields;
	}

	/**
	 * Returns the first state with the model name. If none exists but the model has the field, a
	 * state is created through the state map and the lookup repeats. The repeated call expects to
	 * find the new state. Otherwise none is returned.
	 */
	@Override
	public MiOpt<MiPaneFieldState> findFieldByName(final MiKey fieldName) {
		final MiList<MiIdentifier> fieldIds = McTypeSafe.createArrayList();
		for (final MiPaneFieldState field : this.paneFields.getFieldsByModelName(fieldName)) {
			fieldIds.add(field.getId());
		}
		if (!fieldIds.isEmpty()) {
			final MiIdentifier fieldId = fieldIds.get(0);
			return this.paneFields.getField(fieldId);
		}
		if (getPaneModel().getField(fieldName).isDefined()) {
			final MiSet<MiKey> fieldSet = McTypeSafe.createHashSet();
			fieldSet.add(fieldName);
			final McMdmlLayoutBuilder.MeMdmlPaneKind thisPaneKind = getMdmlPaneKind();
			this.paneFieldStateMap.set(fieldSet, this, McLayoutContext.create(McLayoutView.emptyLayoutView(), thisPaneKind, this));
			return findFieldByName(fieldName);
		}
		return McOpt.none();
	}

	/**
	 * With ordering the visible fields are sorted by layout order first, so the first match is the
	 * one earliest in the layout.
	 */
	MiOpt<MiPaneFieldState> findFieldInLayout(final MiKey fieldName, final boolean applyLayoutOrdering) {
		final Iterable<MiPaneFieldState> visibleFields = applyLayoutOrdering ? getVisibleFieldList() : getVisibleFields();
		for (final MiPaneFieldState fieldState : visibleFields) {
			if (fieldState.getModelName().equalsTS(fieldName)) {
				return McOpt.opt(fieldState);
			}
		}
		return McOpt.none();
	}

	void setSortedCurrentRow(final MiOpt<Integer> sortedCurrentRow) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane '{}' - sorted current row = {}.", getTitle().asString(), sortedCurrentRow);
		}
		this.sortedCurrentRow = sortedCurrentRow;
	}

	/**
	 * Returns the index of the current row in the sorted table.
	 *
	 * @return The current row index if there is a current row in the table, otherwise McOpt.none()
	 */
	@Override
	public MiOpt<Integer> getCurrentRow() {
		return this.sortedCurrentRow;
	}

	/**
	 * Wraps the sorted current row in a state index.
	 */
	MiStateIndex getCurrentRowIndex() {
		return McStateIndex.create(getCurrentRow());
	}

	/**
	 * Sets the current row of the pane state from the row cursor in the pane model.
	 */
	abstract void setCurrentRowByModel();

	@Override
	public MiZalralixPaneModel4State getPaneModel() {
		return this.paneModel;
	}

	@Override
	public MiIncludedLayoutResolver getIncludedLayoutResolver() {
		return this.includedLayoutResolver;
	}

	MiPaneState4Workspace.MiCallBack getWsCallBack() {
		return this.wsCallBack;
	}

	@Override
	public McPaneStateGuiCallbackManager getGuiCallback() {
		return this.paneGuiCallbackManager;
	}

	public MiText getSaveDataQuestion(final MiText paneTitle) {
		return getPaneModel().getEntitySpecificTextProvider().getSaveDataQuestion(paneTitle);
	}

	/**
	 * Keeps the order of the given fields.
	 */
	static MiList<MiIdentifier> getIdList(final Iterable<MiPaneFieldState> paneFieldList) {
		final MiList<MiIdentifier> fieldIdList = McTypeSafe.createArrayList();
		for (final MiPaneFieldState paneFieldState : paneFieldList) {
			fieldIdList.add(paneFieldState.getId());
		}
		return fieldIdList;
	}

	/**
	 * Each field contributes the fields its element's expressions require plus its own model name.
	 * The trace output lists element names separated by commas.
	 */
	private MiSet<MiKey> getRequiredFields(final Iterable<MiPaneFieldState> fieldStates) {
		if (logger.isTraceEnabled()) {
			final StringBuilder elementNames = new StringBuilder("elementNames");
			char separator = ':';
			for (final MiPaneFieldState fieldState : fieldStates) {
				final MiKey elementName = fieldState.getElementName();
				if (elementName.isDefined()) {
					elementNames.append(separator).append(' ').append(elementName.asString());
					separator = ',';
				}
			}
			logger.trace("{}", elementNames.toString());
		}
		final MiSet<MiKey> requiredFieldModelNames = McTypeSafe.<MiKey> createHashSet();
		for (final MiPaneFieldState fieldState : fieldStates) {
			// From field expressions
			requiredFieldModelNames.addAll(this.paneReferences.getRequiredFields(fieldState.getElementName()));
			// Model field name must always be added to the required fields (in some cases they may not be added from field expressions).
			requiredFieldModelNames.add(fieldState.getModelName());
		}
		if (logger.isTraceEnabled()) {
			logger.trace("requiredFields: {}", requiredFieldModelNames);
		}
		return requiredFieldModelNames;
	}

	@Override
	public MiSet<MiKey> getFieldsInUse() {
		final MiSet<MiKey> fieldsInUse = McTypeSafe.createHashSet();
		final Iterable<MiPaneFieldState> visibleFields = getAllProjectionsVisibleFields();
		final MiSet<MiKey> requiredFields = getRequiredFields(visibleFields);
		fieldsInUse.addAll(requiredFields);
		fieldsInUse.addAll(this.localStaticFields);

		fieldsInUse.addAll(this.localAdHocFields);
		return fieldsInUse;
	}

	@Override
	public void addLocalAdHocFields(final Collection<MiKey> adHocFields) {
		this.localAdHocFields.addAll(adHocFields);
	}

	@Override
	public void resetLocalAdHocFields() {
		this.localAdHocFields.clear();
	}

	/**
	 * Labels are excluded, and the result is sorted alphabetically.
	 */
	MiList<MiPaneFieldState> getSortedGrossFieldList() {
		final MiRichIterable<MiPaneFieldState> grossFields = getGrossFields();
		return grossFields.sort(McPaneFields.alphabetically());
	}

	/**
	 * Sorted by the default layout order of the current layout type; dirty fields missing from
	 * that list are appended at the end.
	 */
	MiList<MiPaneFieldState> getDefaultFieldList() {
		final MiRichIterable<MiPaneFieldState> defaultFields = getDefaultFields();
		final MiKey orderingName = getLayoutType().getKey();

		final Comparator<MiPaneFieldState> layoutOrder = this.paneFields.getDefaultLayoutOrder(orderingName);
		final MiList<MiPaneFieldState> sortedList = defaultFields.sort(layoutOrder);

		addDirtyFieldsToList(sortedList);
		return sortedList;
	}

	/**
	 * Dirty fields already in the list are not added twice.
	 */
	private void addDirtyFieldsToList(final MiList<MiPaneFieldState> list) {
		final MiRichIterable<MiPaneFieldState> dirtyFields = this.paneFields.getDirtyFields(getLayoutType().getKey(), getCurrentRow());

		for (final MiPaneFieldState dirtyField : dirtyFields) {
			if (!list.containsTS(dirtyField)) {
				list.add(dirtyField);
			}
		}
	}

	// Do NOT depend on this for anything related to unclutter, because the "default" list may contain more items!
	MiList<MiPaneFieldState> getVisibleFieldList() {
		final MiRichIterable<MiPaneFieldState> visibleFields = getVisibleFields();
		final MiKey orderingName = getLayoutType().getKey();

		final Comparator<MiPaneFieldState> layoutOrder = this.paneFields.getVisibleLayoutOrder(orderingName);
		return visibleFields.sort(layoutOrder);
	}

	/**
	 * A set, so a field visible in several projections appears once.
	 */
	private MiSet<MiPaneFieldState> getAllProjectionsVisibleFields() {
		final MiSet<MiPaneFieldState> fieldSet = McTypeSafe.createHashSet();
		for (final MiKey projectionName : this.paneFields.getProjectionNames()) {
			final MiList<MiPaneFieldState> visibleFields = this.paneFields.getVisibleFields(projectionName).toList();
			fieldSet.addAll(visibleFields);
		}
		return fieldSet;
	}

	/**
	 * Excludes labels only; getAvailableFields also excludes secret fields.
	 */
	MiRichIterable<MiPaneFieldState> getGrossFields() {
		return this.paneFields.getGrossFields().filter(McPredicate.not(McPaneFieldPredicates.isLabel()));
	}

	public MiRichIterable<MiPaneFieldState> getAvailableFields() {
		return this.paneFields.getGrossFields().filter(McPredicate.not(McPaneFieldPredicates.isLabel()).and(McPredicate.not(McPaneFieldPredicates.isSecret())));
	}

	/**
	 * Secret fields are excluded here but not in getVisibleFields.
	 */
	@Override
	public MiRichIterable<MiPaneFieldState> getDefaultFields() {
		final MiKey projectionName = getLayoutType().getKey();
		return this.paneFields.getDefaultFields(projectionName).filter(McPredicate.not(McPaneFieldPredicates.isSecret()));
	}

	@Override
	public MiRichIterable<MiPaneFieldState> getVisibleFields() {
		final MiKey projectionName = getLayoutType().getKey();
		return this.paneFields.getVisibleFields(projectionName);
	}

	MiSet<MiKey> getVisibleFieldsNames() {
		return getVisibleFields().map(getFieldName()).toSet();
	}

	MiSet<MiKey> getGrossFieldsNames() {
		return getGrossFields().map(getFieldName()).toSet();
	}

	private MiFunction<MiPaneFieldState, MiKey> getFieldName() {
		return new MiFunction<MiPaneFieldState, MiKey>() {
			@Override
			public MiKey apply(final MiPaneFieldState field) {
				return field.getModelName();
			}
		};
	}

	/**
	 * Replaces the fields of the current layout projection with the given fields.
	 */
	void setFieldsInLayout(final MiList<MiPaneFieldState> layoutFields) {
		final MiKey layoutName = getLayoutType().getKey();
		this.paneFields.clearProjection(layoutName);
		for (final MiPaneFieldState paneFieldState : layoutFields) {
			addLayoutField(paneFieldState, layoutName);
		}
	}

	MiOpt<McPaneStateWizard> getCurrentWizard() {
		return this.currentWizard;
	}

	void setCurrentWizard(final MiOpt<McPaneStateWizard> wizard) {
		this.currentWizard = wizard;
	}

	/**
	 * Standard pane actions: revert.
	 */
	public void revert() {
		final MiOpt<MiPresentableAction> revertAction = getRuntimeAction(MeStandardPaneAction.REVERT.getModelName());
		if (revertAction.isDefined()) {
			revertAction.get().execute();
		}
	}

	@Override
	public void revert(final boolean unedit, final boolean forceClean) {
		if (isPaneInInitMode()) {
			cancelInitMode();
		} else if (isPaneInExistMode()) {
			revertPaneInExistMode(unedit, forceClean);
		}

		if (!isClosed()) {
			reEvaluateMandatoryness(true);
		}
	}

	private void cancelInitMode() {
		McAssert.assertTrue(this.paneModel.getPaneMode() == MePaneState.INIT, "We should be in init mode.");
		if (logger.isDebugEnabled()) {
			logger.debug("Revert pane '{}' in init mode.", getTitle().asString());
		}
		cancelEditing();
		getPaneSearchHandler().refresh(false);
	}

	/**
	 * Values are reset before the redraw so the GUI shows old values; the dirty state is cleared
	 * afterwards, and the model is released only when unedit is set.
	 */
	private void revertPaneInExistMode(final boolean unedit, final boolean forceClean) {
		McAssert.assertTrue(this.paneModel.getPaneMode() == MePaneState.EXIST, "We should be in exist mode.");
		if (logger.isDebugEnabled()) {
			logger.debug("Revert pane '{}' in exist mode.", getTitle().asString());
		}
		resetNewValues();
		refreshDataInGui();
		resetDirtyState(forceClean);
		if (unedit) {
			release();
		}
	}

	@Override
	public void setLayoutType(final MiWorkspace.MeLayoutType type) {
		this.layoutType = type;
	}

	//----------------------------------------------------------------------------------------------------------------
	// Methods for debugging
	//----------------------------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		final String TAB = "    \n";
		final StringBuilder retValue = new StringBuilder();
		retValue.append("PaneState: ").append(getPaneModel().getContainerPaneName()).append(TAB)
				.append("Title = ").append(getTitle().asString()).append(TAB)
				.append("Type = ").append(this.getClass()).append(TAB)
				.append("hasFocus = ").append(hasFocus()).append(TAB)
				.append("hasBeenEdited = ").append(this.hasBeenEdited).append(TAB)
				.append("sortedCurrentRow = ").append(this.sortedCurrentRow).append(TAB)
				.append("dirtyRow = ").append(this.dirtyRow).append(TAB)
				.append("row count = ").append(getRowCount()).append(TAB);
		retValue.append("Table values: \n");
		for (final MiPaneFieldState fieldState : this.paneFields.getGrossFields()) {
			final String orgTitle = fieldState.getTitle().asString();
			retValue.append(orgTitle).append(" | ");
		}
		retValue.append("\n");
		for (int i = 0; i < getRowCount(); i++) {
			for (final MiPaneFieldState fieldState : this.paneFields.getGrossFields()) {
				retValue.append(fieldState.getValue(i)).append(", ");
			}
			retValue.append("\n");
		}
		return retValue.toString();
	}

	public MiKey getName() {
		return this.name;
	}

	//----------------------------------------------------------------------------------------------------------------
	// Implementation of MiGroupBuilder
	//----------------------------------------------------------------------------------------------------------------

	@Override
	public MiPaneStateZalralix.MiGroupBuilder getGroupBuilder() {
		return this;
	}

	//----------------------------------------------------------------------------------------------------------------
	// Implementation of MiTableBuilder
	//----------------------------------------------------------------------------------------------------------------

	@Override
	public MiPaneStateZalralix.MiTableBuilder getTableBuilder() {
		return this;
	}

	@Override
	public void setMultilineConfiguration(final MeTableRowHeightMode tableRowHeightMode, final int tableRowHeight) {
		throw McError.createNotSupported();
	}

	@Override
	public MiPaneStateLayoutGroup createLayoutGroup(final MiKey groupName, final MiWidgetStyle widgetStyle, final MiTitleExpression titleExpression) {
		McAssert.assertNotNull(groupName, "A layout group must have a name");
		final McPaneStateLayoutGroup layoutGroup = McPaneStateLayoutGroup.create(titleExpression);
		this.layoutGroups.put(groupName, layoutGroup);
		layoutGroup.applyWidgetStyle(widgetStyle);
		return layoutGroup;
	}

	@Override
	public MiPaneStateLayoutGroup getLayoutGroup(final MiKey groupName) {
		return this.layoutGroups.getTS(groupName);
	}

	@Override
	public void setPageOffsetValue(final int pageOffsetValue) {
		getPaneSearchHandler().setPageOffset(pageOffsetValue);
	}

	void resetPageOffset() {
		getPaneSearchHandler().resetPageOffset();
	}

	@Override
	public void selectionChanged() {
		final MiPaneSelection paneSelection = new McPaneSelection(this);
		this.wsCallBack.setSelection(paneSelection);
	}

	/**
	 * Sets the indicated field selection on the pane selection
	 */
	@Override
	public void setSelection(final MiFieldSelection fieldSelection) {
		final MiPaneSelection paneSelection = new McPaneSelection(this, fieldSelection);
		this.wsCallBack.setSelection(paneSelection);
	}

	//-------------------------------------------------------------------------------------------------------------------
	// Methods from the IAdaptable interface
	//-------------------------------------------------------------------------------------------------------------------

	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(final Class adapter) {
		if (adapter == MiZalralixPaneModel4State.MiCallback.class) {
			return this;
		}

		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	//-------------------------------------------------------------------------------------------------------------------
	// Setting up the basics for basic panes
	//-------------------------------------------------------------------------------------------------------------------

	@Override
	public MiOpt<MiPaneStateZalralix.MiBrowserBuilder> getBrowserBuilder() {
		return McOpt.none();
	}

	@Override
	public MiMetadataContext getMetadataContext() {
		return this.paneModel.getMetadataContext(this.metadataQualifier);
	}

	@Override
	public MiMetadataQualifier getMetadataQualifier() {
		return this.metadataQualifier;
	}

	@Override
	public void setIsCompactable(final boolean compactable) {
		this.hasCompactLayout = McOpt.opt(compactable);
	}

	@Override
	public boolean isCompactable() {
		if (this.hasCompactLayout.isDefined()) {
			if (this.hasCompactLayout.get() && this.wsCallBack.isPaneCompactable()) {
				return true;
			} else {
				return false;
			}
		} else {
			return this.wsCallBack.isPaneCompactable();
		}
	}

	@Override
	public boolean isExpanded(final int rowIndex) {
		boolean isExpanded = false;
		final MiOpt<MiModelIndex> modelIndex = getPaneSearchHandler().getTableSorter().translateSortedRowToModelRow(rowIndex);
		if (modelIndex.isDefined()) {
			final MiDataValueMap rowKey = getKeyFieldsDataValueMap(modelIndex.get());
			isExpanded = !getCollapsedState().containsTS(rowKey);
		}
		return isExpanded;
	}

	@Override
	public boolean isTree() {
		return getPaneModel().isTree();
	}

	MiOpt<Integer> getParent(final MiOpt<Integer> rowIndex) {
		if (rowIndex.isNone()) {
			return McOpt.none();
		}
		return getParent(rowIndex.get());
	}

	@Override
	public MiOpt<Integer> getParent(final int rowIndex) {
		return getPaneSearchHandler().getTableSorter().getParentSortedIndex(rowIndex);
	}

	/**
	 * Scans rows below for the first with the same indentation and stops at a shallower one.
	 * Example with indents [0,1,2,2,1]: from row 1, rows 2 and 3 are deeper and row 4 is returned.
	 * From row 3, row 4 is shallower, so none.
	 */
	MiOpt<Integer> getSiblingRowBelowInSubtree(final MiOpt<Integer> rowPtr) {
		if (rowPtr.isNone()) {
			return McOpt.none();
		}
		final int row = rowPtr.get();
		final int indentLevelForRow = getIndentationLevel(row);
		for (int i = row + 1; i < getRowCount(); i++) {
			final int siblingIndentLevel = getIndentationLevel(i);
			if (siblingIndentLevel == indentLevelForRow) {
				return McOpt.opt(i);
			} else if (siblingIndentLevel < indentLevelForRow) {
				return McOpt.none();
			} else {
				// Go down one level (i.e. the one in the for loop)
			}
		}
		return McOpt.none();
	}

	int getIndentationLevel(final int sortedRow) {
		return getPaneSearchHandler().getTableSorter().getIndentationLevel(sortedRow);
	}

	MiSet<MiDataValueMap> getCollapsedState() {
		return this.collapsedState;
	}

	@Override
	public boolean isFocusInSearchRow() {
		return false;
	}

	@Override
	public MiOpt<MiDialogLayout> getLayout() {
		return this.paneModel.getLayout();
	}

	@Override
	public MiWorkspace.MeLayoutType getLayoutType() {
		return this.layoutType;
	}

	boolean isCompactMode() {
		if (getLayoutType() == MiWorkspace.MeLayoutType.COMPACTED) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public MiText getCompactButtonTitle() {
		return getLayoutType() == MiWorkspace.MeLayoutType.COMPACTED ? McClientText.showFilterList() : McClientText.closeFilterList();
	}

	@Override
	public final void requestLayoutType(final MiWorkspace.MeLayoutType type, final boolean requestFocusWhenNormal) {
		if (isCompactable()) {
			setLayoutType(type);
			applyLayoutType(type, requestFocusWhenNormal);
			this.paneGuiCallbackManager.applyCompactMode(type);
			this.wsCallBack.notifyCompactMode();
		}
	}

	protected abstract void applyLayoutType(final MiWorkspace.MeLayoutType type, final boolean requestFocusWhenNormal);

	@Override
	public MiFieldState4Pane.MiFieldChangeUndoCommandBuilder createFieldUndoCommandBuilder(final MiPaneFieldState field, final MiGuiValue<?> oldValue, final MiGuiValue<?> newValue) {
		return new McFieldChangeUndoableCommand.Builder(this, field, oldValue, newValue);
	}

	@Override
	public void addUndoCommand(final MiUndoableCommand command) {
		final MiOriginUndoManager undoManager = this.getUndoManager();
		if (wsCallBack.isOtherPaneDirty()) {
			undoManager.addPendingCommand(command);
		} else {
			undoManager.addCommand(command);
		}
	}

	/**
	 * Adds a pending command to the undo manager.
	 */
	public void addPendingUndoCommand(MiUndoableCommand command) {
		getUndoManager().addPendingCommand(command);
	}

	/**
	 * The undo manager belongs to the workspace, so all its panes share it.
	 */
	MiOriginUndoManager getUndoManager() {
		return this.wsCallBack.getOriginUndoManager();
	}

	@Override
	public boolean isFieldInLayout(final MiPaneFieldState field) {
		for (final MiPaneFieldState f : getVisibleFields()) {
			if (f.equals(field)) {
				return true;
			}
		}
		return false;
	}

	boolean isLastDirtyPane() {
		return this.wsCallBack.isLastDirtyPane();
	}

	void refreshDirtyBorderInGui() {
		this.paneGuiCallbackManager.updateDirtyState();
	}

	@Override
	public MiOpt<MiPaneStateZalralix.MiFilterBuilder> getFilterBuilder() {
		return McOpt.none();
	}

	/**
	 * A selection is saved on entering the waiting state. On leaving it, text is reselected when
	 * the selection is unchanged or there was none before or after. In the base class both values
	 * are none, so text is always reselected. Leaving also clears the check-error flag.
	 */
	public void waitingStateChanged(final boolean newWaiting) {
		final boolean waitingChanged = (this.isWaiting ^ newWaiting);
		if (waitingChanged && newWaiting) {
			// Update selection only when changing from NOT waiting to waiting
			this.oldSelectedTextInFocusedFieldState = getSelectedTextInFocusedFieldState();
		}
		if (newWaiting != this.isWaiting) {
			this.isWaiting = newWaiting;
			updateEnableStateOfActions();
			if (newWaiting) {
				setWaitingModeTypeSpecific();
			} else {
				isHandlingCheckError = false;
				setReadyWaitingModeTypeSpecific();
			}
		}
		if (waitingChanged && !newWaiting) {
			final MiOpt<Object> currentSelectedTextInFocusedFieldState = getSelectedTextInFocusedFieldState();
			try {
				if ((this.oldSelectedTextInFocusedFieldState.isDefined() && currentSelectedTextInFocusedFieldState.isDefined()) &&
						this.oldSelectedTextInFocusedFieldState.get().equals(currentSelectedTextInFocusedFieldState.get())) {
					// Selection may have been lost while waiting, so update since we have the same field selected
					selectTextInFocusedField();
				}
				if (!this.oldSelectedTextInFocusedFieldState.isDefined() && !currentSelectedTextInFocusedFieldState.isDefined()) {
					// No selected text previously, and no selected text in field currently, update
					selectTextInFocusedField();
				}
			} finally {
				this.oldSelectedTextInFocusedFieldState = McOpt.none();
			}
		}
	}

	abstract void setWaitingModeTypeSpecific();

	abstract void setReadyWaitingModeTypeSpecific();

	abstract void selectTextInFocusedField();

	/**
	 * None in the base class.
	 */
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return McOpt.none();
	}

	public int getCompactHeight() {
		return McThemeManager.getInstance().getCurrentTheme().getDefaultCompactHeight();
	}

	@Override
	public boolean isDataHandlingAllowed() {
		return !isWaiting();
	}

	@Override
	public void batchEdit(final MiPaneFieldState primaryField, final MiDataValueMap fieldValues, final boolean endEditing, final boolean enforceUndoMerge) {
		final MiMap<MiKey, MiGuiValue<?>> fieldGuiValues = McTypeSafe.createHashMap();
		for (final Map.Entry<MiKey, McDataValue> fieldValue : fieldValues.entrySetTS()) {
			final MiOpt<MiPaneFieldState> field = findFieldByName(fieldValue.getKey());
			if (field.isDefined()) {
				final MiGuiValue<?> newValue = field.get().convertValue(fieldValue.getValue());
				fieldGuiValues.put(fieldValue.getKey(), newValue);

			} else {
				McAssert.assertDefined(field, "field not defined: " + fieldValue.getKey());
			}
		}
		setMultipleFieldValues(fieldGuiValues, primaryField, endEditing, enforceUndoMerge);
		if (endEditing) {
			requestFocusToField(primaryField);
		}
	}

	@Override
	public void batchSetRestriction(final MiPaneFieldState primaryField, final MiDataValueMap fieldValues) {
		getPaneSearchHandler().applyFieldsRestrictions(primaryField, fieldValues);
		requestFocusToField(primaryField);
	}

	/**
	 * Sets the values of several fields as one undoable command.
	 */
	private void setMultipleFieldValues(final MiMap<MiKey, MiGuiValue<?>> fieldValues, final MiPaneFieldState primaryField, final boolean endEditing, final boolean mergeAllowed) {
		final McAcceptSearchUndoableCommand undoCommand = new McAcceptSearchUndoableCommand(this, primaryField, mergeAllowed);
		final int currentRow = getCurrentRow().get();
		MiOpt<MiPaneFieldState> dirtyField = McOpt.none();
		for (final Map.Entry<MiKey, MiGuiValue<?>> fieldValueKvp : fieldValues.entrySetTS()) {
			final MiKey fieldModelName = fieldValueKvp.getKey();
			final MiGuiValue<?> newValue = fieldValueKvp.getValue();
			final MiOpt<MiPaneFieldState> fieldPtr = findFieldByName(fieldModelName);
			if (!fieldPtr.isDefined()) {
				McAssert.assertDefined(fieldPtr, "field in search foreign key not defined: " + fieldModelName);
			}
			final MiPaneFieldState field = fieldPtr.get();
			// Get the old value
			final MiGuiValue<?> oldValue = field.getValue(currentRow);
			// Set the new value
			field.setNewValueFromPane(newValue, false, true);
			// Add undo command
			final MiFieldState4Pane.MiFieldChangeUndoCommandBuilder undoCommandBuilder = createFieldUndoCommandBuilder(field, oldValue, newValue).noFocus();
			undoCommand.add(undoCommandBuilder.build());
			// Update the dirty state if the field is dirty
			if (field.isDirty()) {
				dirtyField = fieldPtr;
			}
		}
		// Add the compound command to the text undo manager
		addUndoCommand(undoCommand);
		if (primaryField.isDirty()) {
			updateDirtyState(primaryField, true);
		} else if (dirtyField.isDefined()) {
			updateDirtyState(dirtyField.get(), true);
		} else {
			// Not dirty, but explicitly update state
			updateDirtyState(primaryField, true);
		}
		if (endEditing) {
			// Make sure the cell editor is ended
			final MiOpt<MiPaneFieldState> currentFocusField = getFocusCandidateAsPaneField();
			if (currentFocusField.isDefined()) {
				currentFocusField.get().endEditing();
			}
		}
		repaintCurrentRowInGui();
	}

	/**
	 * Hands the operation to the model, which runs it when the pending modal action completes.
	 */
	public void setModalActionOperation(final MiOpt<MiRequestRunner.MiRunnable> operation) {
		this.paneModel.setModalActionOperation(operation);
	}

	abstract void refreshTableCellEditor();

	abstract void focusSearchRow();

	@Override
	public void clearSearchRow() {
		getPaneSearchHandler().applyClearSearchRow();
	}

	/**
	 * Sets the initial restriction of the pane.
	 *
	 * @param force whether the initial restriction is applied even if it is already set
	 */
	public void applyInitialRestriction(final boolean force) {
		getPaneSearchHandler().setInitialRestriction(force);
	}

	@Override
	public int getDefaultFieldWidth(final MiFieldState4Pane field) {
		return McTableMember.computeColumnSize(field.hasKeyContent(), field.getType(), McOpt.none(), McOpt.none());
	}

	@Override
	public boolean navigateHasSideEffects() {
		return false;
	}

	MiOpt<MiFilterOption> getCurrentFilter() {
		return getPaneSearchHandler().getFilterOption();
	}

	abstract void storeInMetadata(final MiFilterOption filterOption);

	/**
	 * In order to get full layout-specific support, this must return McOpt.none() if none of its views contain any filter options.
	 */
	MiOpt<MiFilterOption> getCurrentLayoutFilter() {
		return McOpt.none();
	}

	public MiRichIterable<MiSearchFavorite> getSearchFavorites() {
		return McRichIterable.<MiSearchFavorite> empty();
	}

	MiList<MiPaneFieldState> getMandatoryFieldsInLayout() {
		return getMandatoryFieldsInLayout(getCurrentRow());
	}

	/**
	 * Uses visible fields of the current layout type and the given row, which may be none.
	 */
	MiList<MiPaneFieldState> getMandatoryFieldsInLayout(final MiOpt<Integer> row) {
		final MiList<MiPaneFieldState> result = McTypeSafe.createArrayList();
		for (final MiPaneFieldState field : getVisibleFields()) {
			if (field.isMandatory(row)) {
				result.add(field);
			}
		}
		return result;
	}

	//----------------------------------------------------------------------------------------------------------------
	// Methods related to focus handling
	//----------------------------------------------------------------------------------------------------------------

	@Override
	public boolean hasFocus() {
		return this.wsCallBack.hasFocus();
	}

	@Override
	public void updateFocusCandidate(final MiKey focusFieldName) {
		final MiOpt<MiPaneFieldState> ptr = getPaneFields().getField(focusFieldName);
		if (ptr.isDefined()) {
			this.focusCandidate = McOpt.<MiFocusablePanePart> opt(ptr.get());
		}
	}

	@Override
	public void requestFocusToField(final MiPaneFieldState field) {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}.", getName().asString());
		}
		requestFocusForFocusableControl(field, field.getFocusReconciler());
	}

	/**
	 * Turns on and off navigation in pane controls.
	 */
	public void togglePaneControlNavigation() {
		if (isPaneControlsNavigationAllowed()) {
			if (isFieldFocusCandidate()) {
				saveFieldFocusCandidate();
				preparePaneControlManager();
				navigateToPaneControl(McOpt.<MiFocusablePanePart> none());
			} else {
				finishPaneControlNavigation(false);
			}
		}
	}

	/**
	 * Only a normal, non-card layout allows pane control navigation.
	 */
	private boolean isPaneControlsNavigationAllowed() {
		if (getLayoutType() == MiWorkspace.MeLayoutType.NORMAL && !isCard()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Saves the current focus candidate if it is a field, so it can be restored when pane control navigation ends.
	 */
	@Override
	public void saveFieldFocusCandidate() {
		// Only a field candidate is saved, so a pane control never overwrites the saved field.
		if (isFieldFocusCandidate()) {
			this.paneControlsManager.saveFocusCandidate(this.focusCandidate);
		}
	}

	private boolean isFieldFocusCandidate() {
		return getFocusCandidateAsPaneField().isDefined();
	}

	/**
	 * In case the current focus is not a radio button, set the button group as not selected.<br/>
	 * This method must be called before giving focus to the tab control. Otherwise the radio button is not reset.
	 */
	void preparePaneControlManager() {
		// Must run before the tab control gets focus, as the existing note says; it is skipped
		// when the pane has focus on a pane control.
		if (!hasFocus() || isFieldFocusCandidate()) {
			this.paneControlsManager.resetPreviousFocusRadioButton();
		}
	}

	/**
	 * Asks the controls manager for the control after the given one; with none passed in, the
	 * manager picks where to start.
	 */
	private void navigateToPaneControl(final MiOpt<MiFocusablePanePart> current) {
		if (isPaneControlsNavigationAllowed()) {
			final MiOpt<MiFocusablePanePart> part = this.paneControlsManager.getNext(current);
			if (part.isDefined()) {
				requestFocusForFocusableControl(part.get(), part.get().getFocusReconciler());
			}
		}
	}

	public void requestFocusToNextPaneControl() {
		navigateToPaneControl(this.focusCandidate);
	}

	public void requestFocusToPreviousPaneControl() {
		if (isPaneControlsNavigationAllowed()) {
			final MiOpt<MiFocusablePanePart> part = this.paneControlsManager.getPrevious(this.focusCandidate);
			if (part.isDefined()) {
				requestFocusForFocusableControl(part.get(), part.get().getFocusReconciler());
			}
		}
	}

	/**
	 * Applies or discards the control selection, returns focus to the saved field and redraws the
	 * data.
	 */
	public void finishPaneControlNavigation(final boolean applySelection) {
		this.paneControlsManager.select(this.focusCandidate, applySelection);
		requestFocusToSavedFocusCandidate();
		refreshDataInGui();
	}

	/**
	 * When a pane control holds focus, the saved field is restored; if none was saved the
	 * candidate is cleared, so requestFocus picks the first open field.
	 */
	void requestFocusToSavedFocusCandidate() {
		if (isPaneControlFocusCandidate()) {
			final MiOpt<MiFocusablePanePart> savedFocusCandidate = this.paneControlsManager.getSavedFocusCandidate();
			if (savedFocusCandidate.isDefined()) {
				this.setFocusCandidate(savedFocusCandidate.get());
				this.paneControlsManager.resetSavedFocusCandidate();
			} else {
				this.focusCandidate = McOpt.none();
			}
		}
		requestFocus();
	}

	private boolean isPaneControlFocusCandidate() {
		return getFocusCandidateAsPaneControl().isDefined();
	}

	MiOpt<MiInternalFocusablePart> getFocusCandidateAsPaneControl() {
		return this.focusCandidate.isDefined() ? McTypeSafeAdapter.getAdapter(MiInternalFocusablePart.class, this.focusCandidate.get()) : McOpt.<MiInternalFocusablePart> none();
	}

	McPaneControlsManager getPaneControlManager() {
		return this.paneControlsManager;
	}

	/**
	 * Return true when both this pane has focus and the focus candidate is a pane control.
	 */
	public boolean isFocusInPaneControl() {
		// Both conditions are needed, since the candidate persists after the workspace loses
		// focus.
		if (isPaneControlFocusCandidate() && this.wsCallBack.hasFocus()) {
			return true;
		} else {
			return false;
		}
	}

	void pushTransientFocusStrategySpecificRow(final MiModelIndex modelIndex) {
		this.getPaneModel().pushTransientFocusStrategySpecificRow(modelIndex);
	}

	abstract void cancelEditing();

	//----------------------------------------------------------------------------------------------------------------
	// Methods related to focus handling - push up version
	//----------------------------------------------------------------------------------------------------------------

	@Override
	public void requestFocus() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}.", getName().asString());
		}
		initializeFocusCandidate();
		getUndoManager().setLastCommandNonmergeable();

		// Make sure that the pane control gets reset.
		preparePaneControlManager();
		this.wsCallBack.requestFocus(getFocusReconciler());
	}

	void initializeFocusCandidate() {
		// Only replaces a missing or hidden candidate, and never while the workspace is compacted.
		if ((this.focusCandidate.isNone() || isFocusCandidateHidden()) && !wsCallBack.isCompacted()) {
			setFocusCandidateToFirstOpenField();
		}
	}

	/**
	 * A field focus candidate is hidden if it is neither in the layout nor a label.
	 */
	private boolean isFocusCandidateHidden() {
		final MiOpt<MiPaneFieldState> ptr = getFocusCandidateAsPaneField();
		return ptr.isDefined() ? !isFieldInLayout(ptr.get()) && !ptr.get().isLabel() : false;
	}

	/**
	 * <p>
	 * Finds the first open field, and sets it as focus candidate.<br/>
	 * Otherwise the first non-derived field, otherwise the first visible field is used.<br/>
	 * If there are no fields, does nothing.
	 * </p>
	 */
	void setFocusCandidateToFirstOpenField() {
		retrieveFocusFromPaneControlCandidate();
		final MiOpt<MiPaneFieldState> firstField = getFirstOpenField();
		if (firstField.isDefined()) {
			this.focusCandidate = convertFieldToFocusablePanePart(firstField.get());
		} else {
			final MiOpt<MiPaneFieldState> firstFieldWithLayout = getFirstNonDerivedField();
			if (firstFieldWithLayout.isDefined()) {
				this.focusCandidate = convertFieldToFocusablePanePart(firstFieldWithLayout.get());
			} else {
				final MiList<MiPaneFieldState> visibleFieldList = getVisibleFieldList();
				if (!visibleFieldList.isEmpty()) {
					this.focusCandidate = convertFieldToFocusablePanePart(visibleFieldList.get(0));
				}
			}
		}
	}

	private void retrieveFocusFromPaneControlCandidate() {
		if (this.focusCandidate.isDefined()) {
			this.focusCandidate.get().getFocusReconciler().reconcileFocusRetrieve();
		}
	}

	private static MiOpt<MiFocusablePanePart> convertFieldToFocusablePanePart(final MiPaneFieldState field) {
		return McOpt.<MiFocusablePanePart> opt(field);
	}

	/**
	 * Layout order decides which field is first; closedness is evaluated at the current row.
	 */
	private MiOpt<MiPaneFieldState> getFirstOpenField() {
		for (final MiPaneFieldState fieldState : getVisibleFieldList()) {
			if (!fieldState.isClosed(getCurrentRow())) {
				return McOpt.opt(fieldState);
			}
		}
		return McOpt.none();
	}

	private MiOpt<MiPaneFieldState> getFirstNonDerivedField() {
		final MiList<MiPaneFieldState> visibleFieldList = getVisibleFieldList();
		return McRichIterable.wrap(visibleFieldList).filter(McPredicate.not(McPaneFieldPredicates.isDerived())).toPtr();
	}

	void requestFocusInFirstOpenField() {
		setFocusCandidateToFirstOpenField();
		requestFocus();
	}

	//----------------------------------------------------------------------------------------------------------------
	// Methods related to focus handling - navigate down version
	//----------------------------------------------------------------------------------------------------------------
	@Override
	public void requestFocusFor(final MiFocusablePanePart part, final MiFocusReconciler reqFieldFocusReconciler) {
		if (!hasFocus() || isDifferentFromCurrentFocusCandidate(part)) {
			final MeFocusablePanePartType type = part.getFocusablePartType();
			switch (type) {
			case FIELD:
			case INTERNAL_FOCUS:
				requestFocusForFocusableControl(part, reqFieldFocusReconciler);
				break;
			case INTERNAL_NO_FOCUS:
				if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
					logger.debug(McStandardMarkers.FOCUS, "{} - Internal part no focus: {}.", getName().asString(), part);
				}
				requestFocus();
				break;
			default:
				throw McError.create("Unknown focusable part type:" + type);
			}
		}
	}

	private boolean isDifferentFromCurrentFocusCandidate(final MiFocusablePanePart part) {
		if (this.focusCandidate.isNone() || !this.focusCandidate.get().equals(part)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Entry point for focus requests for all controls directly below the pane
	 *
	 * @param part the control requesting focus
	 * @param reqFieldFocusReconciler the focus reconciler of the requesting control
	 */
	void requestFocusForFocusableControl(final MiFocusablePanePart part, final MiFocusReconciler reqFieldFocusReconciler) {
		if (isFocusChangeForFieldAllowed(part)) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "{} - candidate: {}.", getName().asString(), part);
			}
			final MiOpt<MiFocusablePanePart> previousFocusCandidate = this.focusCandidate;
			this.focusCandidate = McOpt.opt(part);
			this.wsCallBack.requestFocus(createPaneFocusReconciler(part, reqFieldFocusReconciler, previousFocusCandidate));
			getUndoManager().setLastCommandNonmergeable();
		}
	}

	/**
	 * Re-focusing the same part is always allowed without running triggers.
	 */
	private boolean isFocusChangeForFieldAllowed(final MiFocusablePanePart part) {
		if (isSameAsCurrentFocusCandidate(part) || isFocusChangeAllowed()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isSameAsCurrentFocusCandidate(final MiFocusablePanePart part) {
		if (this.focusCandidate.isDefined() && this.focusCandidate.get().equals(part)) {
			return true;
		} else {
			return false;
		}
	}

	boolean isFocusChangeAllowedInWs() {
		return getWsCallBack().isFocusChangeAllowedInWs();
	}

	@Override
	public boolean isFocusChangeAllowed() {
		if (hasBeenEdited() && isFocusedFieldDirty()) {
			final boolean areTriggersValid = getFocusCandidateAsPaneField().get().executeFieldTriggers();
			requestFocusToTriggerField(areTriggersValid);
			return areTriggersValid;
		}
		return true;
	}

	private boolean isFocusedFieldDirty() {
		final MiOpt<MiPaneFieldState> focusedField = getFocusCandidateAsPaneField();
		if (focusedField.isDefined() && focusedField.get().isDirtyOrHasBeenDirty()) {
			return true;
		}
		return false;
	}

	private void requestFocusToTriggerField(final boolean isTriggerValid) {
		if (!isTriggerValid) {
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Field trigger fail in pane {}.", getName().asString());
			}
			requestFocus();
		}
	}

	/**
	 * The requested part itself becomes the new candidate passed to the reconciler.
	 */
	private MiFocusReconciler createPaneFocusReconciler(final MiFocusablePanePart reqPart, final MiFocusReconciler reqFieldFocusReconciler,
			final MiOpt<MiFocusablePanePart> previousFocusCandidate) {
		final MiOpt<MiFocusablePanePart> newFocusCandidate = findNewFocusCandidate(reqPart);
		return McFocusReconcilerFactory.createOnChildRequest(reqPart, reqFieldFocusReconciler, previousFocusCandidate, newFocusCandidate, McOpt.opt(getGuiCallbackForFocusReconciler()),
				McOpt.none());
	}

	private MiOpt<MiFocusablePanePart> findNewFocusCandidate(final MiFocusablePanePart reqPart) {
		return McOpt.opt(reqPart);
	}

	/**
	 * Initializes the candidate first, so the reconciler normally has a field to focus.
	 */
	@Override
	public MiFocusReconciler getFocusReconciler() {
		initializeFocusCandidate();
		return McFocusReconcilerFactory.createBasic(this.focusCandidate, McOpt.opt(getGuiCallbackForFocusReconciler()), false);
	}

	MiCommonFocusGuiCallback getGuiCallbackForFocusReconciler() {
		return this.paneGuiCallbackManager;
	}

	void setFocusCandidate(final MiFocusablePanePart newFocusCandidate) {
		this.focusCandidate = McOpt.opt(newFocusCandidate);
	}

	void requestFocusToDirtyPane() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "Cancel navigate row in pane {}.", getName().asString());
		}
		this.wsCallBack.requestFocusToDirtyPane();
	}

	//----------------------------------------------------------------------------------------------------------------
	// Methods related to focus handling - end
	//----------------------------------------------------------------------------------------------------------------

	@Override
	public MiOpt<MiZalralixPaneState4Gui.MiInternalPaneControl> getInternalPaneControl(final MeInternalWidgetFocusType type, final MiKey internalControlName) {
		// None when no control exists or it cannot be cast to an internal pane control.
		final MiOpt<MiInternalFocusablePart> ptr = this.paneControlsManager.get(type, internalControlName);
		final MiOpt<MiZalralixPaneState4Gui.MiInternalPaneControl> asPaneControl = McOpt.safecast(ptr);
		return ptr.isDefined() ? asPaneControl : McOpt.<MiZalralixPaneState4Gui.MiInternalPaneControl> none();
	}

	void addInternalPaneControl(final MeInternalWidgetFocusType type, final MiInternalFocusablePart control) {
		this.paneControlsManager.add(type, control);
	}

	boolean isVisible() {
		return this.wsCallBack.isVisible();
	}

	@Override
	public boolean isFocusInDetachedClump() {
		return this.wsCallBack.isFocusInDetachedClump();
	}

	void refreshFocusInWs() {
		this.wsCallBack.refreshFocus();
	}

	void requestFocusToPaneBeforeWizard() {
		this.wsCallBack.requestFocusToPaneBeforeWizard();
	}

	@Override
	public boolean isAutoSubmitEnabled() {
		return this.isAutoSubmitEnabled;
	}

	public void notifyDirtyStateListeners() {
		this.dirtyStateNotifier.dirtyStateChanged();
	}

	@Override
	public MiOpt<MiModelIndex> getCurrentRowInStateTranslatedToModel() {
		return getCurrentRow().isDefined() ? translateSortedRowToModelRow(getCurrentRow().get()) : McOpt.<MiModelIndex> none();
	}

	// Updates the closed state of the layout fields whose foreign key has been switched by the given field
	@Override
	public void handleForeignKeySwitches(final McPaneFieldState paneField) {

		final MiSet<MiKey> fieldModelNames = this.paneModel.getSwitchedForeignKeyFields(paneField.getModelName());
		for (final MiKey fieldModelName : fieldModelNames) {
			final MiOpt<MiPaneFieldState> layoutField = findFieldInLayout(fieldModelName, false);
			if (layoutField.isDefined()) {
				layoutField.get().updateClosedState();
			}
		}

	}

	@Override
	public void setInitialSortOrder(final MiOpt<McSortOrder> sortOrder) {
		throw McError.createNotSupported();
	}

	@Override
	public MiOpt<McSortOrder> getInitialSortOrder() {
		throw McError.createNotSupported();
	}

	/******************************************************************
	 *
	 * Totals
	 *
	 ******************************************************************/

	@Override
	public MiLayoutTotal createPaneTotal(final MiKey totalName, final MiTitleExpression titleExpression, final MiOpt<MiExpression<McBooleanDataValue>> restrictionPtr, final MeTotalTypes type) {
		// Always throws; totals are not supported by the base class.
		throw McError.createNotSupported();
	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(final int row, final MiIdentifier fieldId) {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(final MiKey totalName, final MiIdentifier fieldId) {
		return McOpt.none();
	}

	/**
	 * True once a GUI callback has been registered.
	 */
	public boolean isGuiBuilt() {
		return this.paneGuiCallbackManager.isDefined();
	}

	@Override
	public boolean areAllFieldsClosed() {
		for (final MiPaneFieldState field : getVisibleFields()) {
			if (!field.isClosed(getCurrentRow())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void applyLink(final MiPaneLink paneLink) {
		if (paneLink.getTargetPaneField().isDefined()) {
			for (final MiPaneFieldState targetFieldState : this.paneFields.getFieldByModelName(paneLink.getTargetPaneField())) {
				requestFocusToField(targetFieldState);
			}
		}
	}

	/**
	 * The link's text form is placed on the clipboard.
	 */
	public void copyZalralixLink() {
		final MiClientLink link = this.wsCallBack.getLink();
		McUtils.copyToClipboard(((Object) link).toString());
	}

	/**
	 * The link carries the workspace pane name, the key values of the current row, the user
	 * restriction of the current filter unless it matches all records, and the focused field. The
	 * field is only added while the workspace has focus. A title provider field supplies the field
	 * name when present, converted to its URI form.
	 */
	public MiPaneLink getLink() {
		final MiKey givenName = this.wsCallBack.getWorkspacePaneGivenName();

		final McPaneLink.Builder builder = new McPaneLink.Builder(givenName);

		final MiOpt<MiModelIndex> modelRowIndex = getCurrentRowInStateTranslatedToModel();
		if (modelRowIndex.isDefined()) {
			final MiDataValueMap keyMap = getKeyFieldsDataValueMap(modelRowIndex.get());
			builder.setFocusKeyMap(keyMap);
		}

		final MiOpt<MiFilterOption> currentFilter = getCurrentFilter();
		if (currentFilter.isDefined()) {
			final MiExpression<McBooleanDataValue> restriction = getPaneSearchHandler().getUserDefinedRestriction().getExpression().getExpression();
			// A restriction to all records ("All" without a search) is left out: applied, it would be a second "All" beside the pane's own.
			if (!restriction.equals(McExpressionUtil.TRUE)) {
				builder.setPaneRestrictionTitle(currentFilter.get().getTitle());
				builder.setPaneRestriction(restriction);
			}
		}

		final MiOpt<MiPaneFieldState> focusedField = getFocusCandidateAsPaneField();
		if (this.wsCallBack.hasFocus() && focusedField.isDefined()) {
			MiPaneFieldState field = focusedField.get();
			final MiOpt<MiFieldState4Pane> titleProviderField = field.getParameterFieldState4Pane(MeSecondaryFieldType.TITLE_PROVIDER_FIELD);
			final MiKey fieldName = titleProviderField.isDefined() ? titleProviderField.get().getModelName() : field.getModelName();
			final MiKey uriFieldName = McLinkUtils.convertToUriTargetFieldName(fieldName);
			builder.setTargetPaneField(uriFieldName);
		}

		return builder.build();
	}

	/**
	 * Empty without a current row; otherwise each dirty field's identifier maps to its old and
	 * current GUI values at that row.
	 */
	MiMap<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>> createDeltaMap() {
		final MiMap<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>> deltaMap = McTypeSafe.createHashMap();
		if (getCurrentRow().isDefined()) {
			final int currentRow = getCurrentRow().get();
			final MiRichIterable<MiPaneFieldState> dirtyFields = getPaneFields().getDirtyFields(getLayoutType().getKey(), getCurrentRow());
			for (final MiPaneFieldState field : dirtyFields) {
				final MiPair<MiGuiValue<?>, MiGuiValue<?>> valuePair = McPair.<MiGuiValue<?>, MiGuiValue<?>> create(field.getOldValueAsGuiValue(currentRow),
						field.getValue(currentRow));
				deltaMap.putTS(field.getId(), valuePair);
			}
			return deltaMap;
		}
		return deltaMap;
	}

	@Override
	public void makeClean() {

		for (final MiPaneFieldState field : this.paneFields.getGrossFields()) {
			if (field.isDirty()) {
				field.resetNewValue();
			}
		}

		resetDirtyState(true);

		this.getUndoManager().submitPendingCommand();
	}

	//----------------------------------------------------------------------------------------------------------------
	// Dirty state below
	//----------------------------------------------------------------------------------------------------------------

	@Override
	public boolean isOtherPaneDirty() {
		return this.wsCallBack.isOtherPaneDirty();
	}

	/**
	 * Return the record value for the search row of a filter pane.
	 *
	 * @return the search row record value
	 */
	@Override
	public MiRecordValue getSearchRowRecordValue() {
		return getPaneSearchHandler().getSearchRowRecordValue();
	}

	/**
	 * Cleared when the pane leaves the waiting state.
	 */
	void setHandlingCheckError() {
		this.isHandlingCheckError = true;
	}

	boolean isHandlingCheckError() {
		return this.isHandlingCheckError;
	}

	/**
	 * Discards edits the model still holds as pending.
	 */
	void clearBufferTable() {
		this.paneModel.clearPendingEdits();
	}

	abstract void setCurrentRowLocally(int rowIndex, MiOpt<MiPaneFieldState> newFocusCandidate);

	//```````````````````````````````````````````````````````````````````````````````````````````````````````````````````
	// Evaluation context handling
	//```````````````````````````````````````````````````````````````````````````````````````````````````````````````````

	/**
	 * PaneVariableResolver which resolves dotted variables from the current values of the pane model,
	 * using either the perceived or the internal values.
	 */
	final class McExternalPaneVariableResolver implements MiVariableResolver {
		private final boolean usePerceivedValues;

		McExternalPaneVariableResolver(final boolean usePerceivedValues) {
			this.usePerceivedValues = usePerceivedValues;
		}

		@Override
		public MiVariableResolver.MiLookupResult resolveVariable(final MiKey key) {
			try {
				if (key.asString().indexOf('.') >= 0) {
					final MiOpt<McDataValue> currentValue = getPaneModel().resolveCurrentValue(key, this.usePerceivedValues);
					return McLookupResult.value(currentValue);
				}
			} catch (@SuppressWarnings("unused") final McError e) { // Ignored, an empty result is returned below
				//
			}
			return McLookupResult.empty();
		}
	}

}
