/*
 * A provider with no data behind it. Every fetch it requests is a custom-data descriptor, whatever
 * the initialize flag, and the prepared data is ignored. Each granted response is a new partition
 * value wrapping the empty pane value from getInstance. It never reports an input restriction.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.data.panevalue.McDataPartitionValue;
import com.zalralix.api.data.panevalue.McEmptyPaneValue;
import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

public class McEmptyDataProvider extends McAbstractDataProvider implements MiDataProvider {

	/**
	 * A flag rather than a count, so two prepares in a row still allow only one get before the
	 * next one throws.
	 */
	private boolean prepareHaveBeenCalled = false;

	@Override
	public MiDataFetchCommandDescriptor getDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate) {
		return new McCustomDataFetchCommandDescriptor(fieldList);
	}

	@Override
	public MiDataPartitionValue getDataResponse() {
		if (prepareHaveBeenCalled) {
			prepareHaveBeenCalled = false;
			return new McDataPartitionValue(McEmptyPaneValue.getInstance());
		} else {
			throw McError.create("getDataResponse called without preceding call to prepareDataResponse");
		}
	}

	@Override
	public void prepareDataResponse(final MiDataPartitionValue data) {
		// The argument is discarded; the method only records that prepare ran.
		prepareHaveBeenCalled = true;
	}
	
	@Override
	public MiOpt<MiRestriction> getInputRestriction() {
		return McOpt.none();
	}
}
