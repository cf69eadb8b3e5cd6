/*
 * Base for providers that receive a real data partition value. prepareDataResponse stores the
 * value together with its input restriction, and getDataResponse hands the value out once. The
 * restriction stays readable after the response is taken and changes only on the next prepare.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

public abstract class McAbstractZalralixDataProvider extends McAbstractDataProvider implements MiDataProvider {

	private MiDataPartitionValue currentResponse = null;
	private MiOpt<MiRestriction> inputRestriction = McOpt.none();

	@Override
	public void prepareDataResponse(final MiDataPartitionValue data) {
		currentResponse = data;
		inputRestriction = data.getInputRestriction();
	}

	@Override
	public MiDataPartitionValue getDataResponse() {
		if (currentResponse == null) {
			throw McError.create("getDataResponse called without prior call to prepareDataResponse");
		}
		// Clearing the slot makes each prepared response consumable once, so a second get without
		// a new prepare throws.
		final MiDataPartitionValue response = currentResponse;
		currentResponse = null;
		return response;
	}
	
	@Override
	public MiOpt<MiRestriction> getInputRestriction() {
		return inputRestriction;
	}

}
