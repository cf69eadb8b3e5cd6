/*
 * A response dispatched by visitor, signalling that all rows changed. accept routes to
 * visitAllRowsChanged, and getRange always returns none, so it carries no row range.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.MiPair;

final class McAllRowsChangedResponse implements MiPaneModel4State.MiAllRowsChangedResponse {

	@Override
	public void accept(MiPaneModel4State.MiResponseTypeVisitor visitor) {
		visitor.visitAllRowsChanged();
	}

	@Override
	public MiOpt<MiPair<Integer, Integer>> getRange() {
		return McOpt.none();
	}

}
