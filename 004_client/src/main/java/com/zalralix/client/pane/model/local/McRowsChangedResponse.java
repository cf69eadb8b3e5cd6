/*
 * Rows-changed response holding a fixed start and end row pair and routing visitors to
 * visitRowsChanged.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.client.pane.model.MiPaneModel4State;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;

final class McRowsChangedResponse implements MiPaneModel4State.MiRowsChangedResponse {

	private final MiPair<Integer, Integer> range;

	McRowsChangedResponse(final Integer start, final Integer end) {
		range = new McPair<Integer, Integer>(start, end);
	}

	@Override
	public MiOpt<MiPair<Integer, Integer>> getRange() {
		// Wraps the pair fixed in the constructor, so every call returns the same range.
		return McOpt.opt(range);
	}

	@Override
	public void accept(final MiPaneModel4State.MiResponseTypeVisitor visitor) {
		visitor.visitRowsChanged(this);
	}

}
