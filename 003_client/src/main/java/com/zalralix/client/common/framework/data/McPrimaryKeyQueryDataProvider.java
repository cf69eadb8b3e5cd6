/*
 * Builds primary-key query descriptors for one pane. Depending on the optimization variant and the
 * data set last set on the provider, it chooses a full query, reuse of the current record value,
 * or a specific-record query. Responses pass through the base's prepare/get cycle.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiBasicDataSetDescriptor;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public class McPrimaryKeyQueryDataProvider extends McAbstractZalralixDataProvider implements MiDataProvider {

	final private MiContainerPaneName paneName;

	public McPrimaryKeyQueryDataProvider(final MiContainerPaneName paneName) {
		this.paneName = paneName;
	}

	@Override
	public MiDataFetchCommandDescriptor getDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate) {
		return new McPrimaryKeyQueryDataFetchCommandDescriptor(paneName, fieldList);
	}

	@Override
	public MiDataFetchCommandDescriptor getOptimizedDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate, final MeDataFetchOptimizationVariant optimizationVariant) {
		// LOCAL_REFRESH targets the current row only when a data set with a current row exists.
		// With a data set but no current row it leaves this chain and runs a full query. With no
		// data set it fails the later checks too and also ends in a full query.
		if (optimizationVariant == MeDataFetchOptimizationVariant.LOCAL_REFRESH && dataSet.isDefined()) {
			final MiBasicDataSetDescriptor dataSet = this.dataSet.get();
			if (dataSet.getCurrentRow().isDefined()) {
				final MiOpt<Integer> currentRecordRowIndex = dataSet.getCurrentRow();
				final MiRecordValue currentRecord = dataSet.getRecord(currentRecordRowIndex.get());
				return new McPrimaryKeyQuerySpecificRecordDataFetchCommandDescriptor(paneName, fieldList, currentRecord, currentRecordRowIndex.get(), McOpt.<Integer> none());
			}
		} else if (optimizationVariant == MeDataFetchOptimizationVariant.NO_REFRESH) {
			return getReuseDataFetchCommandDescriptor(fieldList);
		} else if (optimizationVariant == MeDataFetchOptimizationVariant.ADDED_RECORD_REFRESH) {
			if (dataSet.isDefined() && dataSet.get().getCurrentRow().isDefined()) {
				final MiBasicDataSetDescriptor dataSet = this.dataSet.get();
				final MiOpt<Integer> currentRecordRowIndex = this.dataSet.get().getCurrentRow();
				final MiRecordValue currentRecord = dataSet.getRecord(currentRecordRowIndex.get());
				// The added record is placed just after the loaded rows: with row offset 40 and
				// row count 25 it gets index 65.
				final int addedRecordRowIndex = dataSet.getRowOffset() + dataSet.getRowCount();
				return new McPrimaryKeyQuerySpecificRecordDataFetchCommandDescriptor(paneName, fieldList, currentRecord, currentRecordRowIndex.get(), McOpt.opt(addedRecordRowIndex));
			} else if (dataSet.isDefined()) {
				final MiBasicDataSetDescriptor dataSet = this.dataSet.get();
				final int addedRecordRowIndex = dataSet.getRowOffset() + dataSet.getRowCount();
				// Without a current row, only the added index is sent, computed the same way as
				// offset plus count.
				return new McPrimaryKeyQuerySpecificRecordDataFetchCommandDescriptor(paneName, fieldList, McOpt.opt(addedRecordRowIndex));
			} else {
				// With no data set at all, the added record is taken to be row 0.
				return new McPrimaryKeyQuerySpecificRecordDataFetchCommandDescriptor(paneName, fieldList, McOpt.opt(0));
			}
		}
		// default behavior is a no-op for optimization
		return getDataFetchCommandDescriptor(fieldList, toBeInititializedBeforeCreate);
	}

}
