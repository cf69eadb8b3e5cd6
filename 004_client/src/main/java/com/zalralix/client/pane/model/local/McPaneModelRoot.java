/*
 * Models a main pane, which owns no records and no fields. Data responses are ignored, the data
 * set is always empty, and the pane reports EMPTY mode, no seed, no records and no layout. Its
 * current record is one empty record value created in the constructor. State queries go to an
 * inner McPaneModelEmpty, which getPaneModel4State wraps and getAdapter returns for the state
 * interface. acquireData still sends a refresh for the undefined container pane name through the
 * request runner, and several operations that need records throw.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MiBasicDataSetDescriptor;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.field.McFieldList;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.links.MiPaneLink;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.client.common.property.MiPropertyTreeNode;
import com.zalralix.client.common.requestrunner.McPreconditionDefault;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.model.util.McAbstractPaneModel;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.rmi.RemoteException;
import java.util.NoSuchElementException;

import jaxb.mdml.structure.XeRefreshType;

import org.eclipse.core.runtime.Platform;

/**
 * A pane model dealing with main panes. Main panes are empty.
 */
final class McPaneModelRoot extends McAbstractPaneModel {

	/**
	 * Taken from the proxy once and used for the refresh request and the pane descriptor.
	 */
	private final MiPaneProxy4Model.MiRequestFactory requestFactory;
	/**
	 * Empty record shared by every current-record query, even though the pane has no rows.
	 */
	private final MiRecordValue recordValue;

	private final MiPaneModel4State paneModel4State;

	McPaneModelRoot(final MiContainerPaneName paneName, final McPaneModelSpecFacade paneSpecFacade, final MiPaneProxy4Model paneProxy, final MiPaneModel4Workspace.MiCallback wsCallback,
			final MiOpt<MiList<MiDataProvider>> externalDataProviders) {
		super(paneName, paneProxy, wsCallback);
		this.recordValue = new McRecordValue(new McDataValueMap());
		this.requestFactory = paneProxy.getRequestFactory();
		// paneSpecFacade and externalDataProviders reach only this inner model, which is built
		// here and never replaced.
		this.paneModel4State = new McPaneModelEmpty(paneSpecFacade, paneProxy, wsCallback, externalDataProviders);
	}

	@Override
	public MiWrap<MiPaneModel4State> getPaneModel4State() {
		// Each call returns a new wrapper around the same inner model.
		return new McWrap<MiPaneModel4State>(this.paneModel4State);
	}

	@Override
	public void handleDataResponse(final MiPaneDataResponse data, final MeRequestType requestType, final MiPaneModel4Workspace.MePaneUpdateType updateType) {
		// do nothing
	}

	@Override
	public void dataUpdateComplete() {
		// do nothing
	}

	/**
	 * This is an empty pane - no container-pane correspond to it
	 */
	@Override
	public MiContainerPaneName getContainerPaneName() {
		return McContainerPaneName.undefined();
	}

	/**
	 * This is an empty pane - no title should be derived
	 */
	@Override
	public MiText getTitle() {
		return McText.undefined();
	}

	@Override
	public void acquireData() {
		// The runner gets only a yes-branch creator, a refresh request creator, and is handed to
		// handleRequestRunner as a REFRESH with true and no extra option.
		final MiRequestRunner.MiBuilderPane builderPane = new McRequestRunnerPane();
		builderPane.createYesRequestCreator(this.createRefreshCreator());
		this.handleRequestRunner(builderPane, MeRequestType.REFRESH, true, McOpt.none());
	}

	private MiRequestRunner.MiCreatorPane createRefreshCreator() {
		// The refresh targets the undefined container pane name that getContainerPaneName returns.
		return McRequestCreatorFactory.createRefreshRequestCreator(this.requestFactory, this.getContainerPaneName(),
				true);
	}

	@Override
	public MiWrap<MiPaneProxy4Workspace.MiPaneDescriptor> getPaneDescriptor() {
		// Descriptor built with a null first argument, an empty field list, false and an empty key
		// set.
		return this.requestFactory.createPaneDescriptor(null, new McFieldList(), false, McTypeSafe.<MiKey> createHashSet());
	}

	@Override
	public MiOpt<MiForeignKeyDescriptor> getBindingForeignKey(final MiKey name) {
		return McOpt.none();
	}

	@Override
	public void insertProperties(final MiPropertyTreeNode rootNode) {
		// do nothing
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter) {
		if (adapter.equals(McPaneModelRoot.class)) {
			return this;
		}
		// MiZalralixPaneModel4State resolves to the inner empty model, not to this root.
		if (adapter.equals(MiZalralixPaneModel4State.class)) {
			return this.paneModel4State;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 *********************************
	 * From McAbstractPaneModel.
	 *********************************
	 */

	@Override
	protected MiOpt<MiPaneValue> getPaneValueForCurrentDataProvider() {
		return McOpt.none(); // a main pane has no records
	}

	@Override
	protected MiFieldList getFieldList() {
		// main panes does not get any fields
		return new McFieldList();
	}

	@Override
	protected MiOpt<MiPaneModel4State.MiResponse> updateDataPartition(final MiDataProvider dataProvider, final MeRequestType requestType,
			final MiPaneModel4Workspace.MePaneUpdateType updateType) {
		return McOpt.none();
	}

	@Override
	protected MiList<MiFocusStrategy> getFocusStrategies(final MiDataProvider dataProvider, final boolean mayReceiveAddedRecord, final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		// Always exactly one strategy, the factory's no-focus strategy, whatever provider or
		// request is passed.
		final MiList<MiFocusStrategy> focusStrategies = McTypeSafe.createArrayList(1);
		focusStrategies.add(this.getPaneProxy().getFocusStrategyFactory().createNoFocus());
		return focusStrategies;
	}

	@Override
	protected MiBasicDataSetDescriptor getDataSetForDataProvider(final MiDataProvider dataProvider) throws McError {
		// Empty data set: zero rows at offset zero, a defined total count of 0 and no current row.
		// Any getRecord index throws NoSuchElementException.
		return new MiBasicDataSetDescriptor() {

			@Override
			public MiOpt<Integer> getCurrentRow() {
				return McOpt.none();
			}

			@Override
			public MiRecordValue getRecord(final int index) {
				throw new NoSuchElementException(); // no records in main pane
			}

			@Override
			public int getRowCount() {
				return 0;
			}

			@Override
			public int getRowOffset() {
				return 0;
			}

			@Override
			public MiOpt<Integer> getTotalRowCount() {
				return McOpt.opt(0);
			}
		};
	}

	/**
	 * Ignores the provider and the updated-values flag and returns the shared empty record.
	 */
	@Override
	protected MiOpt<MiRecordValue> getCurrentRecordValue(final MiDataProvider dataProvider, final boolean useUpdatedValues) {
		// Main-panes does not have any data
		return this.getCurrentRecordValue();
	}

	@Override
	public MiOpt<MiRecordValue> getCurrentRecordValue() {
		return McOpt.opt(this.recordValue);
	}

	@Override
	public MiOpt<MiRecordValue> getPerceivedCurrentRecordValue() {
		return this.getCurrentRecordValue();
	}

	@Override
	protected boolean isAboutToInitialize() {
		return false;
	}

	@Override
	public MePaneState getPaneMode() {
		return MePaneState.EMPTY;
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// Callbacks are passed straight to the workspace callback, so its result and exceptions
		// reach the caller unchanged.
		return this.wsCallback.handleCallback(callback);
	}

	@Override
	public boolean readImpliesSideEffects() {
		return false;
	}

	@Override
	public MiOpt<MiDialogLayout> getLayout() {
		// Main-panes have no own layout
		return McOpt.none();
	}

	@Override
	public boolean hasNoSeed() {
		return true;
	}

	@Override
	public boolean hasNoRecords() {
		return true;
	}

	@Override
	public boolean hasNoData() {
		// Both parts are constant true, so this is always true.
		return this.hasNoRecords() || this.hasNoSeed();
	}

	@Override
	public boolean isForeignKeyDynamic(final MiKey foreignKeyName) {
		return false;
	}

	@Override
	public void registerCallback(final MiPaneModel4State.MiCallback callback) {
		// Do nothing
	}

	@Override
	public void applyLink(final MiPaneLink paneLink) {
		// applyLink, unclutter, validity checks, error dialogs and pre triggers all throw on this
		// model, so these calls must not be routed to a main pane.
		throw McError.createNotYetImplemented();
	}

	@Override
	public MiRequestRunner.MiCarrierPane createUnclutterRunner(final MiOpt<MiModelIndex> unclutterRow, final MiOpt<MiModelIndex> navigateRow) {
		throw McError.createNotSupported();
	}

	@Override
	public MiRequestRunner.MiPrecondition createPrecondition(final MeRequestType requestType, final MiOpt<MiModelIndex> row) {
		// Returns a new default precondition whatever the request type or row.
		return new McPreconditionDefault();
	}

	/**
	 * Find the row to focus on (return McOpt.none() if no focus change)
	 */
	@Override
	protected MiOpt<Integer> findRestoreRow(final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		return McOpt.none();
	}

	@Override
	public boolean isPaneInInitMode() {
		return false;
	}

	@Override
	public boolean hasPaneBeenEdited() {
		return false;
	}

	@Override
	public MiRequestRunner.MiCarrierPane createCheckValidityRunner(final MiOpt<MiModelIndex> unclutterRow) {
		throw McError.createNotSupported();
	}

	@Override
	public boolean isPaneConstraintSatisfied() {
		return true;
	}

	@Override
	public void satisfyConstraint() {
		// Do nothing
	}

	/**
	 * Empty enum set shared by all instances and returned by every getRefreshFlags call.
	 */
	private final static MiSet<XeRefreshType> NO_REFRESH_FLAGS = McTypeSafe.createEnumSet(XeRefreshType.class);

	@Override
	public MiSet<XeRefreshType> getRefreshFlags() {
		return NO_REFRESH_FLAGS;
	}

	@Override
	public MiEvaluationContext getPaneEvaluationContext() {
		// Returns the outermost evaluation context instead of one built from pane data.
		return McEvaluationContext.outermostContext();
	}

	@Override
	protected void showErrorDialog(final MiText message) {
		throw McError.createNotSupported();
	}

	@Override
	public MiRequestRunner.MiPreTrigger createPreTriggerForUnclutter() {
		throw McError.create("The root pane should not create a pre trigger.");
	}
}
