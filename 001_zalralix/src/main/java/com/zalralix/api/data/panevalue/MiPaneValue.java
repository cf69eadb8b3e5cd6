package com.zalralix.api.data.panevalue;

import java.io.Serializable;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * The rows of a pane as the server sent them, with the pane's state and the enabled actions. Rows
 * are numbered absolutely: the first row held is number getRowOffset().
 */
public interface MiPaneValue extends MiPaneInspector, Serializable {

	MePaneState getPaneState();

	int getRowOffset();

	int getRowCount();

	MiOpt<Integer> getTotalRowCount();

	MiOpt<Integer> getCurrentRow();

	/**
	 * The record with the given number; fails outside the rows held.
	 */
	MiRecordValue getRecord(int row);

	MiOpt<MiRestriction> getPaneRestriction();

	/**
	 * The restriction of a row; for no row, the pane's.
	 */
	MiOpt<MiRestriction> getRestriction(MiOpt<Integer> row);

	MiRestoreData getRestoreData(MiOpt<Integer> row);

	MiActionStateMap getActionStateMap();

	MiOpt<Boolean> isActionEnabled(MiKey actionModelName);

	MiOpt<Boolean> isActionEnabled(MeStandardPaneAction action);

	boolean isPaneReadOnly();

	/**
	 * True when the value holds only some rows of a larger answer, to be patched in.
	 */
	boolean isPartialData();

	/**
	 * True when the pane has not received any data yet.
	 */
	boolean isUnseeded();

	/**
	 * Takes over the rows of the other value, replacing rows of the same numbers; the rows must
	 * adjoin or overlap the rows held.
	 */
	void patchWith(MiPaneValue other);

	MiPaneValue deepCopy();
}
