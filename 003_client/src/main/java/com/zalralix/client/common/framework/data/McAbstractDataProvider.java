/*
 * Base for data providers that keeps the data set and current record value pushed in through the
 * two setters and derives fetch command descriptors from them. Subclasses supply the plain
 * descriptor. The optimized variant falls back to that descriptor unless it is overridden. The
 * reuse descriptor built here wraps whatever current record value was last set.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiBasicDataSetDescriptor;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public abstract class McAbstractDataProvider implements MiDataProvider {

	protected MiOpt<MiBasicDataSetDescriptor> dataSet = McOpt.none();
	protected MiOpt<MiRecordValue> currentRecordValue = McOpt.none();

	@Override
	public void setDataSet(final MiBasicDataSetDescriptor currentDataSet) {
		dataSet = McOpt.opt(currentDataSet);
	}

	@Override
	public void setCurrentRecordValue(final MiOpt<MiRecordValue> recordValue) {
		this.currentRecordValue = recordValue;
	}

	public MiDataFetchCommandDescriptor getOptimizedDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate, final MeDataFetchOptimizationVariant optimizationVariant) {
		// default behavior -- no optimization
		return getDataFetchCommandDescriptor(fieldList, toBeInititializedBeforeCreate);
	}

	/**
	 * The current record value is read at call time, so a later setCurrentRecordValue does not
	 * change the descriptor returned here.
	 */
	public final MiDataFetchCommandDescriptor.MiReuseExistingDataContext getReuseDataFetchCommandDescriptor(final MiFieldList fieldList) {
		return new McReuseExistingDataCommandDescriptor(currentRecordValue, fieldList);
	}

}
