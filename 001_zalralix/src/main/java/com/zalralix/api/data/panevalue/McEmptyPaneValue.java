/*
 * A single shared pane value with no rows. Its state is EMPTY, its total is zero, it has no
 * current row, and it is read-only and unseeded. Lookups give none or fail. deepCopy returns the
 * same object, and readResolve swaps a deserialized copy for the singleton, so any value obtained
 * from getInstance or read back from a stream is the same instance.
 */
package com.zalralix.api.data.panevalue;

import java.util.Collections;
import java.util.List;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordInspector;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * The value of a pane that has received no data: no rows, nothing enabled.
 */
public final class McEmptyPaneValue implements MiPaneValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Created once and handed out by getInstance.
	 */
	private static final McEmptyPaneValue INSTANCE = new McEmptyPaneValue();
	/**
	 * Holds no entries, so getActionStateMap reports no action as enabled.
	 */
	private static final MiActionStateMap NO_ACTIONS = new McActionStateMap();

	private McEmptyPaneValue() {
	}

	public static MiPaneValue getInstance() {
		return INSTANCE;
	}

	@Override
	public MePaneState getPaneState() {
		return MePaneState.EMPTY;
	}

	@Override
	public MeResponseType getResponseType() {
		return MeResponseType.ROWS;
	}

	@Override
	public int getRowOffset() {
		return 0;
	}

	@Override
	public int getRowCount() {
		return 0;
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		// Zero rather than none: an empty pane is known to hold no rows at all.
		return McOpt.opt(Integer.valueOf(0));
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		return McOpt.none();
	}

	@Override
	public MiRecordValue getRecord(final int row) {
		// Every row number lies outside the zero rows held, so any call throws, in line with
		// getRecord failing outside the rows held.
		throw new IndexOutOfBoundsException("No rows");
	}

	@Override
	public List<MiRecordInspector> allRecords() {
		return Collections.emptyList();
	}

	@Override
	public MiOpt<McDataValue> getFieldValue(final MiKey fieldName, final int row) {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiRestriction> getPaneRestriction() {
		return McOpt.none();
	}

	@Override
	public MiOpt<MiRestriction> getRestriction(final MiOpt<Integer> row) {
		return McOpt.none();
	}

	@Override
	public MiRestoreData getRestoreData(final MiOpt<Integer> row) {
		return McRestoreData.UNDEFINED;
	}

	@Override
	public MiActionStateMap getActionStateMap() {
		return NO_ACTIONS;
	}

	@Override
	public MiOpt<Boolean> isActionEnabled(final MiKey actionModelName) {
		return McOpt.none();
	}

	@Override
	public MiOpt<Boolean> isActionEnabled(final MeStandardPaneAction action) {
		return McOpt.none();
	}

	@Override
	public boolean isPaneReadOnly() {
		// Read-only, because there is no record to edit.
		return true;
	}

	@Override
	public boolean isPartialData() {
		return false;
	}

	@Override
	public boolean isUnseeded() {
		return true;
	}

	/**
	 * An unseeded value is replaced, never patched.
	 */
	@Override
	public void patchWith(final MiPaneValue other) {
		throw new UnsupportedOperationException("The empty pane value cannot be patched");
	}

	@Override
	public MiPaneValue deepCopy() {
		// There is no state to duplicate, so the shared instance serves as its own copy.
		return this;
	}

	private Object readResolve() {
		// Replaces the deserialized object with the singleton.
		return INSTANCE;
	}
}
