/*
 * Mutable pane value built by chained setters. Records and their row restrictions sit in two
 * parallel lists that start at the absolute row rowOffset. Lookups turn a row number into a list
 * index by subtracting rowOffset. patchWith merges an adjoining or overlapping window from another
 * value into one contiguous range, and in the overlap it prefers the other value's rows. deepCopy
 * duplicates the lists and the action map, so the copy can be patched without touching the
 * original.
 */
package com.zalralix.api.data.panevalue;

import java.util.ArrayList;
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

public final class McPaneValue implements MiPaneValue {

	private static final long serialVersionUID = 1L;

	private final MePaneState paneState;
	private MeResponseType responseType = MeResponseType.ROWS;
	private int rowOffset;
	/**
	 * Index i of records and of restrictions both belong to row rowOffset + i; addRow keeps the
	 * two lists the same length.
	 */
	private List<MiRecordValue> records = new ArrayList<MiRecordValue>();
	private List<MiRestriction> restrictions = new ArrayList<MiRestriction>();
	/**
	 * Null means the total is not known, and the getter then gives none; the same holds for
	 * currentRow and paneRestriction.
	 */
	private Integer totalRowCount;
	private Integer currentRow;
	private MiRestriction paneRestriction;
	/**
	 * Returned unchanged for every row by getRestoreData.
	 */
	private MiRestoreData restoreData = McRestoreData.UNDEFINED;
	/**
	 * Keyed by server token, not by model name.
	 */
	private McActionStateMap actionStates = new McActionStateMap();
	private boolean paneReadOnly;
	private boolean partialData;

	public McPaneValue(final MePaneState paneState) {
		this.paneState = paneState;
	}

	public McPaneValue setResponseType(final MeResponseType type) {
		this.responseType = type;
		return this;
	}

	public McPaneValue setRowOffset(final int offset) {
		this.rowOffset = offset;
		return this;
	}

	/**
	 * Adds the next row; restriction may be null.
	 */
	public McPaneValue addRow(final MiRecordValue record, final MiRestriction restriction) {
		records.add(record);
		// Added even when null, so the restriction list stays index-aligned with records.
		restrictions.add(restriction);
		return this;
	}

	public McPaneValue setTotalRowCount(final int count) {
		this.totalRowCount = Integer.valueOf(count);
		return this;
	}

	public McPaneValue setCurrentRow(final int row) {
		this.currentRow = Integer.valueOf(row);
		return this;
	}

	public McPaneValue setPaneRestriction(final MiRestriction restriction) {
		this.paneRestriction = restriction;
		return this;
	}

	public McPaneValue setActionEnabled(final MiKey serverToken, final boolean enabled) {
		actionStates.put(serverToken, enabled);
		return this;
	}

	public McPaneValue setPartialData(final boolean partial) {
		this.partialData = partial;
		return this;
	}

	@Override
	public MePaneState getPaneState() {
		return paneState;
	}

	@Override
	public MeResponseType getResponseType() {
		return responseType;
	}

	@Override
	public int getRowOffset() {
		return rowOffset;
	}

	@Override
	public int getRowCount() {
		return records.size();
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		return McOpt.opt(totalRowCount);
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		return McOpt.opt(currentRow);
	}

	private boolean isHeld(final int row) {
		// For example, with rowOffset 10 and 5 records, rows 10 to 14 are held and row 15 is not.
		return row >= rowOffset && row < rowOffset + records.size();
	}

	@Override
	public MiRecordValue getRecord(final int row) {
		if(!isHeld(row)) {
			throw new IndexOutOfBoundsException("Row " + row + " is not in " + rowOffset + ".." + (rowOffset + records.size() - 1));
		}
		// Converts the absolute row to a list index, e.g. row 12 with offset 10 reads index 2.
		return records.get(row - rowOffset);
	}

	@Override
	public List<MiRecordInspector> allRecords() {
		return Collections.<MiRecordInspector> unmodifiableList(records);
	}

	@Override
	public MiOpt<McDataValue> getFieldValue(final MiKey fieldName, final int row) {
		// Checks first, so a row outside the window gives none instead of the exception getRecord
		// throws.
		return isHeld(row) ? getRecord(row).getValOpt(fieldName) : McOpt.<McDataValue> none();
	}

	@Override
	public MiOpt<MiRestriction> getPaneRestriction() {
		return McOpt.opt(paneRestriction);
	}

	@Override
	public MiOpt<MiRestriction> getRestriction(final MiOpt<Integer> row) {
		if(row.isNone()) {
			// With no row given, falls back to the pane-wide restriction.
			return getPaneRestriction();
		}
		final int number = row.get().intValue();
		return isHeld(number) ? McOpt.opt(restrictions.get(number - rowOffset)) : McOpt.<MiRestriction> none();
	}

	@Override
	public MiRestoreData getRestoreData(final MiOpt<Integer> row) {
		// The row argument is ignored; one restore data covers the whole value.
		return restoreData;
	}

	@Override
	public MiActionStateMap getActionStateMap() {
		return actionStates;
	}

	@Override
	public MiOpt<Boolean> isActionEnabled(final MiKey actionModelName) {
		// A standard action's model name is translated to its server token, and any other name is
		// looked up as given, because the map is keyed by server token.
		return actionStates.isActionEnabled(MeStandardPaneAction.translateToServerToken(actionModelName));
	}

	@Override
	public MiOpt<Boolean> isActionEnabled(final MeStandardPaneAction action) {
		return actionStates.isActionEnabled(action.getServerToken());
	}

	@Override
	public boolean isPaneReadOnly() {
		return paneReadOnly;
	}

	@Override
	public boolean isPartialData() {
		return partialData;
	}

	@Override
	public boolean isUnseeded() {
		return false;
	}

	@Override
	public void patchWith(final MiPaneValue other) {
		final int otherEnd = other.getRowOffset() + other.getRowCount();
		// Rejects a gap on either side. Example: with rows 10..14 held, other rows 15..19 adjoin
		// and are accepted, while 16..19 are rejected because 16 > 15.
		if(other.getRowOffset() > rowOffset + records.size() || otherEnd < rowOffset) {
			throw new IllegalArgumentException("Rows " + other.getRowOffset() + ".." + (otherEnd - 1) + " do not adjoin " + rowOffset + ".." + (rowOffset + records.size() - 1));
		}
		// The merged window spans both. Example: held 10..14 and other 12..17 give newOffset 10
		// and newEnd max(15, 18) = 18, so rows 10..17.
		final int newOffset = Math.min(rowOffset, other.getRowOffset());
		final int newEnd = Math.max(rowOffset + records.size(), otherEnd);
		final List<MiRecordValue> newRecords = new ArrayList<MiRecordValue>();
		final List<MiRestriction> newRestrictions = new ArrayList<MiRestriction>();
		for(int row = newOffset; row < newEnd; row++) {
			// In the overlap the other value's row wins; rows outside it come from this value.
			final boolean fromOther = row >= other.getRowOffset() && row < otherEnd;
			newRecords.add(fromOther ? other.getRecord(row) : getRecord(row));
			// Restrictions follow the same choice and are stored back as null where there is none,
			// to keep the lists aligned.
			newRestrictions.add((fromOther ? other.getRestriction(McOpt.opt(Integer.valueOf(row))) : getRestriction(McOpt.opt(Integer.valueOf(row)))).getElse(null));
		}
		// Fields are replaced only after the whole merge is built, so an exception while reading
		// either value leaves this value as it was.
		this.rowOffset = newOffset;
		this.records = newRecords;
		this.restrictions = newRestrictions;
		// A total from the other value replaces ours, and without one the old total stays. The
		// current row and the action states are left as they are.
		if(other.getTotalRowCount().isDefined()) {
			this.totalRowCount = other.getTotalRowCount().get();
		}
	}

	@Override
	public MiPaneValue deepCopy() {
		final McPaneValue copy = new McPaneValue(paneState);
		copy.responseType = responseType;
		copy.rowOffset = rowOffset;
		// New lists, so patching the copy does not alter this value; the record objects themselves
		// are shared.
		copy.records = new ArrayList<MiRecordValue>(records);
		copy.restrictions = new ArrayList<MiRestriction>(restrictions);
		copy.totalRowCount = totalRowCount;
		copy.currentRow = currentRow;
		copy.paneRestriction = paneRestriction;
		copy.restoreData = restoreData;
		// Copies the action map too, so setActionEnabled on the copy stays local to it.
		copy.actionStates = actionStates.copy();
		copy.paneReadOnly = paneReadOnly;
		copy.partialData = partialData;
		return copy;
	}

	@Override
	public boolean equals(final Object obj) {
		if(!(obj instanceof McPaneValue)) {
			return false;
		}
		final McPaneValue other = (McPaneValue)obj;
		// Compares the state, offset, records, action states and total. Restrictions, the current
		// row, the response type and the flags do not take part.
		return paneState == other.paneState && rowOffset == other.rowOffset && records.equals(other.records)
				&& actionStates.equals(other.actionStates) && java.util.Objects.equals(totalRowCount, other.totalRowCount);
	}

	@Override
	public int hashCode() {
		// Uses only fields that equals also compares, so equal values hash alike.
		return records.hashCode() * 31 + rowOffset;
	}

	@Override
	public String toString() {
		return paneState + " rows " + rowOffset + "+" + records.size() + records;
	}
}
