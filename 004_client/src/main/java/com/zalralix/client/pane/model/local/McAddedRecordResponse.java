/*
 * A response dispatched by visitor for an added record. accept calls visitAddedRecord, and
 * getRange always returns none, so no row range comes with it.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.MiPair;

final class McAddedRecordResponse implements MiPaneModel4State.MiAddedRecordResponse {

	@Override
	public void accept(MiPaneModel4State.MiResponseTypeVisitor visitor) {
		visitor.visitAddedRecord();
	}

	@Override
	public MiOpt<MiPair<Integer, Integer>> getRange() {
		return McOpt.none();
	}

}
