/*
 * Abstract base for table pane models. It moves the current row either locally or through a server
 * request, and it assembles the focus strategies used after a request. navigateToRow combines the
 * caller's grant with a local grant, which is given only when navigation has no side effects and
 * the row is valid. With that grant it updates state directly; otherwise it fills the shared
 * builder with a navigate request, buffer-table data and a post-GUI cell-editor start, then hands
 * it to handleRequestRunner. The changedCurrentRowOnCreate flag is set through its setter and
 * cleared at the end of getFocusStrategies, so it affects only the next focus computation.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiDataValues;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.strategy.McFocusStrategyFactory;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.client.common.requestrunner.McLocalRequestGrant;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiLocalRequestGrant;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.McModelIndex;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for table pane models.
 */
abstract class McPaneModelCommonTable extends McPaneModelZalralix {

	private static final Logger logger = LoggerFactory.getLogger(McPaneModelCommonTable.class);
	/**
	 * When true, the next getFocusStrategies call leaves out the added-record and matching-record
	 * strategies; that call then resets the flag to false.
	 */
	private boolean changedCurrentRowOnCreate = false;

	McPaneModelCommonTable(final McPaneModelSpecFacade paneSpecFacade, final MiPaneProxy4Model paneProxy, final MiPaneModel4Workspace.MiCallback wsCallback, final MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		super(paneSpecFacade, paneProxy, wsCallback, externalDataProviders);
	}

	/**
	 * Decides whether a server navigate moves the current row before the request runs; the request
	 * creator receives the opposite value.
	 */
	abstract boolean setCurrentRowImmediately();

	void setChangedCurrentRowOnCreate(final boolean b) {
		this.changedCurrentRowOnCreate = b;
	}

	@Override
	public void navigateToRow(MiRequestRunner.MiBuilderPane builderPane, final MiModelIndex row, final MiLocalRequestGrant grantLocalRequest, final boolean closeForEdit) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - navigate to row = {}.", getEntityTitle().asString(), row);
		}
		// Combining grants means local navigation happens only if both the caller's grant and the
		// grant from grantNavigateLocally permit it.
		final MiLocalRequestGrant grant = grantLocalRequest.combine(grantNavigateLocally(row));
		if (grant.canPerformLocally()) {
			performLocalNavigate(row, grant);
		} else {
			performServerNavigate(builderPane, row, closeForEdit);
		}
	}

	private MiLocalRequestGrant grantNavigateLocally(final MiModelIndex row) {
		// The workspace is asked for a grant only when navigating has no side effects and the
		// index is a valid row; any other case is refused without consulting the workspace.
		if (!navigateHasSideEffects() && isValidRow(row.asInt())) {
			return wsCallback.grantLocallyPerformedRequest(MeRequestType.NAVIGATE_TO_ROW, getOldValueVariableResolver(row));
		}
		return McLocalRequestGrant.refuseGrant();
	}

	private void performLocalNavigate(final MiModelIndex row, final MiLocalRequestGrant grant) {
		if (logger.isDebugEnabled()) {
			logger.debug("Local navigation granted");
		}
		// State callbacks, external panes and the workspace are notified only after the new
		// current row is set, so each of them sees the target row.
		setCurrentRow(McOpt.opt(row));
		stateCallbackManager.currentRowChanged(true);
		notifyExternalPanesOfNewData(true);
		wsCallback.hasNavigatedLocally();
		// The grant's post step is optional and runs after all notifications.
		if (grant.getPost().isDefined()) {
			grant.getPost().get().run();
		}
		// As after a server navigate, the cell editor starts on the new current row.
		stateCallbackManager.startCellEditor();
	}

	private void performServerNavigate(MiRequestRunner.MiBuilderPane builderPane, final MiModelIndex toRow, final boolean closeForEdit) {
		// The source row is read before updateCurrentRow, which may overwrite the current row and
		// would lose the row being left.
		final MiOpt<MiModelIndex> fromRow = getCurrentModelRowIndex();
		updateCurrentRow(toRow);
		// The negated flag means the creator is told to handle the row exactly when
		// updateCurrentRow left it unchanged.
		final MiRequestRunner.MiCreatorPane requestCreator = McRequestCreatorFactory.createTableNavigateToRowRequestCreator(this, toRow.asInt(), !setCurrentRowImmediately());
		updateBufferTableOnNavigate(builderPane, requestCreator, fromRow, toRow);
		// The navigate request is registered first, then the post-GUI cell-editor start is merged,
		// and only then is the builder run.
		builderPane.createYesRequestCreator(requestCreator);
		mergeWithStartEditorRunner(builderPane);
		handleRequestRunner(builderPane, MeRequestType.NAVIGATE_TO_ROW, closeForEdit, McOpt.<Boolean> none());
	}

	private void updateBufferTableOnNavigate(MiRequestRunner.MiBuilderPane builderPane, final MiRequestRunner.MiCreatorPane creatorPane, final MiOpt<MiModelIndex> fromRow, final MiModelIndex toRow) {
		// Only a dirty pane in exist mode sends its pending edits with the navigate. fromRow.get()
		// requires a current row in that state.
		if (isPaneInExistMode() && stateCallbackManager.isDirty()) {
			useBufferTableForUpdate(fromRow.get(), builderPane, creatorPane);
			addUnclutterRow(builderPane, fromRow);
			addNavigateRow(builderPane, toRow);
		}
	}

	private void updateCurrentRow(final MiModelIndex row) {
		if (setCurrentRowImmediately()) {
			setCurrentRow(McOpt.opt(row));
			stateCallbackManager.currentRowChanged(true);
		}
	}

	private void addUnclutterRow(MiRequestRunner.MiBuilderPane builderPane, final MiOpt<MiModelIndex> sourceRow) {
		builderPane.addProperty(MiRequestRunner.MeProperty.UNCLUTTER_ROW, sourceRow);
	}

	private void addNavigateRow(MiRequestRunner.MiBuilderPane builderPane, final MiModelIndex targetRow) {
		builderPane.addProperty(MiRequestRunner.MeProperty.NAVIGATE_ROW, McOpt.opt(targetRow));
	}

	private void mergeWithStartEditorRunner(MiRequestRunner.MiBuilderPane builderPane) {
		// A separate builder holding only the post-GUI step is merged in, so the main builder's
		// request creator is left as it is.
		final MiRequestRunner.MiBuilderPane startEditorbuilder = new McRequestRunnerPane();
		startEditorbuilder.createPostGui(new McStartCellEditorRunnable(stateCallbackManager));
		builderPane.merge(startEditorbuilder);
	}

	@Override
	public void submitAction(MiRequestRunner.MiBuilderPane builderPane) {
		// In init mode the pane's values are sent as a new record; in every other mode they update
		// the existing one.
		if (isPaneInInitMode()) {
			createAction(builderPane, McOpt.none());
		} else {
			updateAction(builderPane, McOpt.none());
		}
	}

	@Override
	protected boolean isIcrudEnabledOnEmptyPaneValue(final MeStandardPaneAction iCrudAction) {
		// On an empty pane value only PRINT and REFRESH stay enabled; every other action is
		// disabled.
		if (iCrudAction != MeStandardPaneAction.PRINT && iCrudAction != MeStandardPaneAction.REFRESH) {
			return false;
		}
		return true;
	}

	@Override
	public void moveRow(final MiModelIndex row, final MiOpt<MiModelIndex> targetRow, final MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - move row. Row = {}. Target row = {}", getEntityTitle().asString(), row, targetRow);
		}
		builderPane.createYesRequestCreator(McRequestCreatorFactory.createMoveRequestCreator(this, row, targetRow));
		// Move, indent and outdent all run their request with closeForEdit set to true.
		handleRequestRunner(builderPane, MeRequestType.MOVE_ROW_AFTER, true, McOpt.<Boolean> none());
	}

	@Override
	public void indentRow(final MiOpt<MiModelIndex> newParentRow, final MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - indent row. Row = {}. New parent row = {}.", getEntityTitle().asString(), getCurrentModelRowIndex(), newParentRow);
		}
		builderPane.createYesRequestCreator(McRequestCreatorFactory.createIndentRequestCreator(this, newParentRow));
		handleRequestRunner(builderPane, MeRequestType.INDENT_ROW_BENEATH, true, McOpt.<Boolean> none());
	}

	@Override
	public void outdentRow(final MiModelIndex newSiblingRow, final MiRequestRunner.MiBuilderPane builderPane) {
		if (logger.isDebugEnabled()) {
			logger.debug("Pane: '{}' - outdent row. Row = {}. New sibling row = {}", getEntityTitle().asString(), getCurrentModelRowIndex(), newSiblingRow);
		}
		builderPane.createYesRequestCreator(McRequestCreatorFactory.createOutdentRequestCreator(this, newSiblingRow));
		handleRequestRunner(builderPane, MeRequestType.OUTDENT_ROW_AFTER, true, McOpt.<Boolean> none());
	}

	boolean navigateHasSideEffects() {
		return stateCallbackManager.navigateHasSideEffects();
	}

	protected MiList<MiFocusStrategy> getFocusStrategies(final MiDataProvider dataProvider, final boolean mayReceiveAddedRecord,
			final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		// Strategies are added in priority order and the list is returned as built, so earlier
		// entries come first.
		final MiList<MiFocusStrategy> focusStrategies = McTypeSafe.<MiFocusStrategy> createArrayList(1);

		boolean transientFocusStrategySet = false;
		if (paneRequest.isDefined() && getPaneProxy().isUpdateRowRequestType(paneRequest.get())) {
			final MiOpt<Integer> navigateRow = getPaneProxy().getNavigateRow(paneRequest.get());
			final MiOpt<Integer> currentRow = getCurrentRow();
			if (currentRow.isDefined() && navigateRow.isDefined()) {
				// MiOpt values are compared, for example current row 3 against navigate row 5
				// gives focus on the current record, and the pushed transient strategy is then
				// skipped.
				if (!currentRow.equals(navigateRow)) {
					// Current row differs from the navigate row - focus on the current record
					focusStrategies.add(McFocusStrategyFactory.getInstance().createFocusOnCurrentRecord());
					transientFocusStrategySet = true;
				}
			}
		}

		// push the transient focus strategy which was set at some earlier time...
		final MiOpt<MiFocusStrategy> pushedTransientFocusStrategy = getPushedTransientFocusStrategy();
		if (pushedTransientFocusStrategy.isDefined() && !transientFocusStrategySet) {
			if (logger.isDebugEnabled()) {
				logger.debug("Pushing transient focus strategy");
			}
			focusStrategies.add(pushedTransientFocusStrategy.get());
		}

		// Tree panes never get the added-record strategy.
		if (!isTree() && mayReceiveAddedRecord && !this.changedCurrentRowOnCreate) {
			focusStrategies.add(getPaneProxy().getFocusStrategyFactory().createFocusOnAddedRecord(getKeyFields()));
		}
		// The row comes from the data provider's entry in the pane data map, not from the pane's
		// own current row.
		final MiOpt<Integer> dataProviderCurrentRow = getPaneDataMap().getTS(dataProvider).getCurrentRow();
		if (dataProviderCurrentRow.isDefined() && !this.changedCurrentRowOnCreate) {
			final MiModelIndex modelRow = McModelIndex.create(dataProviderCurrentRow.get());
			// While the pane is about to initialize, no matching-record strategy is added even if
			// the provider has a current row.
			if (!isAboutToInitialize()) {
				final MiRecordValue currentRecord = getUpdatedRecordValue(dataProvider, modelRow);

				// The instance key is the preferred match; when the record has none, the key
				// fields are copied instead, and if that also yields nothing, no strategy is
				// added.
				MiOpt<? extends MiDataValues> matchConstraints = McRecordValue.getInstanceKey(currentRecord);
				if (matchConstraints.isNone()) {
					matchConstraints = currentRecord.copyValuesOpt(getKeyFields().getFieldNames());
				}
				if (matchConstraints.isDefined()) {
					final MiOpt<Integer> index = getCurrentRow();
					focusStrategies.add(getPaneProxy().getFocusStrategyFactory().createFocusOnMatchingRecord((MiDataValueMap) matchConstraints.get(), index));
				}
			}
		} else if (isAboutToInitialize()) {
			// Focus on the rows just outside the table: before the first and after the last
			focusStrategies.add(getPaneProxy().getFocusStrategyFactory().createFocusOnSpecificRow(-1));
			// For a table of 5 rows this adds row 5, after the -1 entry added just before it; this
			// branch applies only when the provider has no current row or the flag is set.
			focusStrategies.add(getPaneProxy().getFocusStrategyFactory().createFocusOnSpecificRow(getRowCount()));
		}
		// If the request keeps focus on the record, nothing is added here; without any request,
		// focus goes to the current record.
		if (paneRequest.isDefined()) {
			if (!getPaneProxy().keepFocusOnRecord(paneRequest.get())) {
				// move focus to the current line.
				focusStrategies.add(getPaneProxy().getFocusStrategyFactory().createKeepFocusOnLine(getCurrentRow()));
			}
		} else {
			focusStrategies.add(getPaneProxy().getFocusStrategyFactory().createFocusOnCurrentRecord());
		}
		// Delete requests also get a strategy that sets focus near the current row, since that row
		// may no longer exist.
		if (paneRequest.isDefined() && getPaneProxy().isDeleteRowRequestType(paneRequest.get())) {
			focusStrategies.add(getPaneProxy().getFocusStrategyFactory().createSetFocusNearLine(getCurrentRow()));
		}
		// Fallback strategies from the workspace come last and are added only when a workspace
		// callback exists.
		if (wsCallback != null) {
			focusStrategies.addAll(wsCallback.getFallbackFocusStrategies(getPaneProxy().getFocusStrategyFactory()));
		}
		// The flag is cleared even when it was already false, so a set flag affects one call only.
		setChangedCurrentRowOnCreate(false);
		return focusStrategies;
	}

	@Override
	protected boolean hasReadRestoreData(final MiDataProvider dataProvider) {
		// Delegates unchanged to the inherited check.
		return super.hasReadRestoreData(dataProvider);
	}
}
