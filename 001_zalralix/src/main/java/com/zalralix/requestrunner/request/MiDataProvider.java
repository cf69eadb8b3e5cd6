/*
 * Declares a data source for building data fetch commands: it receives a root data set descriptor
 * and an optional current record, returns plain, refresh-optimized or reuse command descriptors
 * for a visible field list, takes result data through prepareDataResponse, and exposes a data
 * response and an optional input restriction.
 */
package com.zalralix.requestrunner.request;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiBasicDataSetDescriptor;
import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.MiOpt;

public interface MiDataProvider
{

	public abstract void setDataSet(MiBasicDataSetDescriptor rootDataSetDescriptor);

	public abstract void setCurrentRecordValue(MiOpt<MiRecordValue> currentRecordValue);

	public abstract MiDataFetchCommandDescriptor getDataFetchCommandDescriptor(MiFieldList visibleFieldNames, boolean initializeBeforeCreate);

	/**
	 * Takes the same inputs as getDataFetchCommandDescriptor plus a MeDataFetchOptimizationVariant
	 * that picks the refresh scope.
	 */
	public abstract MiDataFetchCommandDescriptor getOptimizedDataFetchCommandDescriptor(MiFieldList visibleFieldNames, boolean initializeBeforeCreate,
			MeDataFetchOptimizationVariant dataRefreshVariant);

	public abstract MiDataFetchCommandDescriptor.MiReuseExistingDataContext getReuseDataFetchCommandDescriptor(MiFieldList visibleFieldNames);

	public abstract void prepareDataResponse(MiDataPartitionValue resultData);

	public abstract MiDataPartitionValue getDataResponse();

	public abstract MiOpt<MiRestriction> getInputRestriction();

}
