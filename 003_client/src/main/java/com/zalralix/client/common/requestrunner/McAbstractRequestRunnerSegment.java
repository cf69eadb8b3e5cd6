/*
 * Ties the segment base chain to the builder and carrier segment roles for one request type; its
 * five type parameters refer to each other so that builder, carrier, inspector and creator stay
 * matched, and it adds only constructors.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.api.common.request.MiRequest;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiBuilderSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCarrierSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiCreatorOriginSegmentBase;
import com.zalralix.client.common.requestrunner.MiRequestRunner.MiInspectorSegmentBase;

abstract class McAbstractRequestRunnerSegment<BU extends MiBuilderSegmentBase<IN, CR, CA, BU, RE>, CA extends MiCarrierSegmentBase<IN, RE, CA>, IN extends MiInspectorSegmentBase<CR>, CR extends MiCreatorOriginSegmentBase<RE>, RE extends MiRequest>
		extends McAbstractRequestRunnerSegmentBottom<BU, CA, IN, CR, RE>
		implements MiCarrierSegmentBase<IN, RE, CA>, MiBuilderSegmentBase<IN, CR, CA, BU, RE> {

	McAbstractRequestRunnerSegment() {
		// The no-argument form passes an empty name up the chain.
		this("");
	}

	McAbstractRequestRunnerSegment(String name) {
		super(name);
	}

}
