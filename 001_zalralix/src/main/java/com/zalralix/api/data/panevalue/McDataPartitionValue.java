/*
 * Immutable answer for one data provider. It holds a pane value, the row to focus, an optional
 * input restriction, the pane state and whether the client keeps its rows. Optional arguments are
 * unwrapped into nullable fields, and each getter wraps its field again with McOpt.opt.
 */
package com.zalralix.api.data.panevalue;

import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McDataPartitionValue implements MiDataPartitionValue {

	private static final long serialVersionUID = 1L;

	private final MiPaneValue paneValue;
	private final Integer focusedRow;
	private final MiRestriction inputRestriction;
	private final MePaneState paneState;
	private final boolean reuseData;

	/**
	 * Rows to show, focused on the value's current row.
	 */
	public McDataPartitionValue(final MiPaneValue paneValue) {
		// Takes the focus and the state from the pane value itself, with no input restriction and
		// reuseData false.
		this(paneValue, paneValue.getCurrentRow(), McOpt.<MiRestriction> none(), paneValue.getPaneState(), false);
	}

	public McDataPartitionValue(final MiPaneValue paneValue, final MiOpt<Integer> focusedRow, final MiOpt<MiRestriction> inputRestriction,
			final MePaneState paneState, final boolean reuseData) {
		this.paneValue = paneValue;
		// A missing focus or restriction is stored as null and only rewrapped when read.
		this.focusedRow = focusedRow.getElse(null);
		this.inputRestriction = inputRestriction.getElse(null);
		this.paneState = paneState;
		this.reuseData = reuseData;
	}

	@Override
	public MiOpt<MiPaneValue> getPaneValue() {
		return McOpt.opt(paneValue);
	}

	@Override
	public MiOpt<Integer> getFocusedRow() {
		return McOpt.opt(focusedRow);
	}

	@Override
	public MiOpt<MiRestriction> getInputRestriction() {
		return McOpt.opt(inputRestriction);
	}

	@Override
	public MePaneState getPaneState() {
		return paneState;
	}

	@Override
	public boolean isReuseData() {
		return reuseData;
	}
}
