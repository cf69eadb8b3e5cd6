/*
 * Base pane model that registers data providers, turns them into data-partition requests for the
 * workspace, and sends partition responses back to the provider they belong to. Each provider gets
 * a fresh identifier as its map key, and that key serves as the partition id. getDataPartitions
 * builds one partition per provider from abstract hooks (data set, current record, restore row,
 * focus strategies, field list), and handleDataPartitionResponse uses the id to find the provider
 * before handing off to updateDataPartition. Requests pass through handleRequestRunner, which puts
 * a data precondition ahead of the caller's builder. The class also tracks whether data has
 * arrived and holds a pushed transient focus strategy.
 */
package com.zalralix.client.pane.model.util;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiBasicDataSetDescriptor;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.field.McFieldList;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.coupling.protocol.pane.McDefaultRestoreData;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.Map;

public abstract class McAbstractPaneModel implements MiPaneModel4Workspace, MiPaneModel4State {

	/**
	 * Keys are created anew on each addDataProvider call, so adding the same provider twice gives
	 * two entries. These keys are the partition ids sent out and later looked up.
	 */
	private final MiMap<MiIdentifier,MiDataProvider> dataProviderMap = McTypeSafe.createHashMap();
	private final MiContainerPaneName name;
	/**
	 * Set only through updateHasData's OR and reset only by clearHasData; hasNoSeed reports the
	 * negation.
	 */
	private boolean hasData = false;
	private MiOpt<MiFocusStrategy> pushedTransientFocusStrategy = McOpt.none();
	/**
	 * Cleared and refilled with the pane's field list on every getDataPartitions call, so it holds
	 * the fields of the latest request.
	 */
	private final MiFieldList oldFieldList;
	protected final MiPaneModel4Workspace.MiCallback wsCallback;
	/**
	 * The first provider passed to addDataProvider; it stays null until then. Restore data and the
	 * initialize flag apply only to this provider.
	 */
	protected MiDataProvider currentDataProvider;

	private final MiPaneProxy4Model paneProxy;

	protected McAbstractPaneModel(
			final MiContainerPaneName name,
			final MiPaneProxy4Model paneProxy,
			final MiPaneModel4Workspace.MiCallback wsCallback) {
		this.oldFieldList = new McFieldList();
		this.name = name;
		this.paneProxy = paneProxy;
		this.wsCallback = wsCallback;
	}

	/**
	 * Serves as both the runner's selector and its post-GUI cancel action. isApproved stores its
	 * result in hasOkData and run reads it, so run shows the dialog only after a failed isApproved
	 * call; before any check, hasOkData is true and run does nothing.
	 */
	private final class McDataConstrain implements MiRequestRunner.MiPrecondition, MiRequestRunner.MiRunnable {

		private final MeRequestType requestType;
		private boolean hasOkData = true;
		private boolean requireNoData = false;

		private McDataConstrain(final MeRequestType requestType, final MiOpt<Boolean> requireNoData) {
			this.requestType = requestType;
			this.requireNoData = requireNoData.getElse(false);
		}

		/**
		 * Is model in a good state, and do we want to handle this request?
		 */
		@Override
		public boolean isApproved() {
			// Example: the pane has no data, the request type needs old data, and requireNoData is
			// none, so every term is false and the request is refused.
			hasOkData = hasNoData() == false || requestType.doNotNeedOldData() || requireNoData;
			return hasOkData;
		}

		/**
		 * Invoked when preconditions has not been met
		 */
		@Override
		public void run() {
			if(hasOkData == false) {
				showErrorDialog(McClientText.noDataForActionText());
			}
		}

		@Override
		public String toString() {
			return "Data constraint";
		}
	}

	/**
	 * The constraint is checked once right away. If it passes, it is registered on a new pane
	 * builder, the caller's builder is merged into that one, and the result goes to the workspace
	 * callback together with closeForEdit.
	 */
	public void handleRequestRunner(final MiRequestRunner.MiBuilderPane builder, final MeRequestType requestType, final boolean closeForEdit, final MiOpt<Boolean> requireNoData) {
		final McDataConstrain dataConstrain = new McDataConstrain(requestType, requireNoData);
		// If the check fails here, the request never reaches the workspace and the cancel action
		// shows the dialog directly.
		if(dataConstrain.isApproved()) {
			final MiRequestRunner.MiBuilderPane paneHasDataBuilder = new McRequestRunnerPane();
			paneHasDataBuilder.createSelector(dataConstrain);
			paneHasDataBuilder.createPostGuiCancel(dataConstrain);
			paneHasDataBuilder.merge(builder);
			wsCallback.handleRequestRunner(paneHasDataBuilder.build(), requestType, closeForEdit);
		} else {
			dataConstrain.run();
		}
	}

	protected void addDataProvider(final MiDataProvider dataProvider) {
		// Only the first provider added becomes current; later additions never change
		// currentDataProvider.
		if(dataProviderMap.isEmpty()) {
			currentDataProvider = dataProvider;
		}
		dataProviderMap.put(new McIdentifier(), dataProvider);
	}

	/**
	 * Builds one partition per registered provider, in map iteration order. Before each partition
	 * is added, the provider's data set and current record (without updated values) are refreshed.
	 * With no providers, the empty descriptor is returned as is.
	 */
	@Override
	public MiWrap<MiPaneProxy4Workspace.MiDataPartitionList> getDataPartitions(final MeDataFetchOptimizationVariant optimizationVariant, final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		final MiFieldList paneFieldList = getFieldList();
		oldFieldList.clear();
		oldFieldList.addFields(paneFieldList);
		final MiPaneProxy4Model.MiDataPartitions dataPartitions = paneProxy.getRequestFactory().createEmptyDataPartitionsDescriptor();
		for(final Map.Entry<MiIdentifier,MiDataProvider> entry : dataProviderMap.entrySetTS()) {
			final MiDataProvider dataProvider = entry.getValue();
			dataProvider.setDataSet(getDataSetForDataProvider(dataProvider));
			dataProvider.setCurrentRecordValue(getCurrentRecordValue(dataProvider, false));
			dataPartitions.addDataPartition(
					entry.getKey(),
					dataProvider,
					paneFieldList,
					getReadRestoreDataForDataProvider(dataProvider, findRestoreRow(paneRequest), paneRequest),
					isAboutToInitialize() && dataProvider.equals(currentDataProvider),
					optimizationVariant,
					getFocusStrategies(dataProvider, optimizationVariant == MeDataFetchOptimizationVariant.ADDED_RECORD_REFRESH, paneRequest),
					dataProvider.equals(currentDataProvider));
		}
		return dataPartitions.getWrappedForWorkspace();
	}

	protected abstract MiOpt<Integer> findRestoreRow(MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest);

	protected abstract void showErrorDialog(MiText txt);

	/**
	 * Provide restore data for a read operation
	 * @param dataProvider the data provider for which restore data is requested
	 * @param rowNumber the row to restore; no restore data is provided unless it is defined
	 * @return the restore data or none if no restore data is to be used
	 */
	protected MiOpt<MiRestoreData> getReadRestoreDataForDataProvider(final MiDataProvider dataProvider, final MiOpt<Integer> rowNumber, final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		// Example: for the current provider, with a pane value present, a non-refresh request and
		// row 5, restore data for row 5 is returned. If the request is a refresh, or the provider
		// is not current, the result is none.
		if(dataProvider.equals(currentDataProvider)) {
			final MiOpt<MiPaneValue> optPaneValue = getPaneValueForCurrentDataProvider();
			if(optPaneValue.isDefined() && paneRequest.isDefined() && isRefreshRequest(paneRequest) == false && rowNumber.isDefined()) {
				return McOpt.opt((MiRestoreData)McDefaultRestoreData.create(optPaneValue.get(), rowNumber));
			}
		}
		return McOpt.none();
	}

	protected abstract MiOpt<MiPaneValue> getPaneValueForCurrentDataProvider();

	@Override
	public MiKey getPaneName() {
		return getContainerPaneName().getFullName();
	}

	@Override
	public void invokeLink(final MiLink link) {
		wsCallback.invokeLink(link);
	}

	protected abstract MiFieldList getFieldList();

	protected MiOpt<MiResponse> handleDataPartitionResponse(
			final MiDataPartitionResponse dataPartitionResponse,
			final MeRequestType requestType,
			final MePaneUpdateType updateType) {
		// The response id must be one of the keys issued by getDataPartitions. The provider
		// prepares the response value before the subclass updates the partition.
		final MiDataProvider dataProvider = dataProviderMap.getTS(dataPartitionResponse.getId());
		dataProvider.prepareDataResponse(dataPartitionResponse.getValue());
		return updateDataPartition(dataProvider, requestType, updateType);
	}

	@Override
	public boolean hasNoSeed() {
		return !hasData;
	}

	protected void clearHasData() {
		hasData = false;
	}

	/**
	 * Because this ORs, a false argument never clears the flag; true followed by false still
	 * leaves hasData true.
	 */
	protected void updateHasData(final boolean b) {
		hasData |= b;
	}

	protected Iterable<MiDataProvider> getDataProviders() {
		return dataProviderMap.values();
	}

	protected abstract MiOpt<MiResponse> updateDataPartition(final MiDataProvider dataProvider, final MeRequestType requestType, final MePaneUpdateType updateType);

	protected abstract MiList<MiFocusStrategy> getFocusStrategies(MiDataProvider dataProvider, boolean addedRecordRefresh, MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest);

	protected abstract MiBasicDataSetDescriptor getDataSetForDataProvider(MiDataProvider dataProvider) throws McError;

	/**
	 * Returns the live map itself, so changes made through it affect the partitions built later.
	 */
	protected final MiMap<MiIdentifier,MiDataProvider> getDataProviderMap() {
		return dataProviderMap;
	}

	protected abstract MiOpt<MiRecordValue> getCurrentRecordValue(MiDataProvider dataProvider, boolean useUpdatedValues);

	protected abstract boolean isAboutToInitialize();

	@Override
	public void pushTransientFocusStrategy(final MiDataValueMap requiredValue, final MiOpt<Integer> rowIndexHint) {
		// An empty required value leaves any earlier pushed strategy in place instead of clearing
		// it.
		if(!requiredValue.isEmpty()) {
			pushedTransientFocusStrategy = McOpt.opt(paneProxy.getFocusStrategyFactory().createFocusOnMatchingRecord(requiredValue, rowIndexHint));
		}
	}

	@Override
	public void pushTransientFocusStrategySpecificRow(MiModelIndex row) {
		// Replaces any earlier pushed strategy with one that focuses the given row index.
		pushedTransientFocusStrategy = McOpt.opt(paneProxy.getFocusStrategyFactory().createFocusOnSpecificRow(row.asInt()));
	}

	@Override
	public void removeTransientFocusStrategy() {
		pushedTransientFocusStrategy = McOpt.none();
	}

	public MiOpt<MiFocusStrategy> getPushedTransientFocusStrategy() {
		return pushedTransientFocusStrategy;
	}

	@Override
	public MiMetadataContext getMetadataContext(final MiMetadataQualifier qualifier) {
		// Wraps the workspace's metadata context in a context qualified by the given qualifier.
		final MiMetadataContext metadataContext = wsCallback.getMetadataContext();
		return McMetadataContext.createQualifyingContext(metadataContext, qualifier);
	}

	public MiPaneProxy4Model getPaneProxy() {
		return paneProxy;
	}

	protected boolean isRefreshRequest(final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		// With no request, the result is false.
		if(paneRequest.isDefined() && getPaneProxy().isRefreshRequestType(paneRequest.get())) {
			return true;
		}
		return false;
	}

	protected boolean isCreateRequest(final MiOpt<MiWrap<MiPaneProxy4Workspace.MiPaneRequest>> paneRequest) {
		// Like isRefreshRequest, this is false when no request is given.
		if(paneRequest.isDefined() && getPaneProxy().isCreateRequestType(paneRequest.get())) {
			return true;
		}
		return false;
	}
}
