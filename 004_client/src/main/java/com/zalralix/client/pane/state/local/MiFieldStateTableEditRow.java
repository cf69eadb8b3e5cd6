/*
 * Describes one row of an editable table field: its parent and sorted children, its display values
 * by column, its row number and edit field count, and the actions that move, insert, delete,
 * indent or outdent it.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiAction;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.SortedSet;

/**
 *
 * <b>System layer:</b> Zalralix
 */
public interface MiFieldStateTableEditRow extends Comparable<MiFieldStateTableEditRow> {

	/**
	 * Returns null if currentRow
	 */
	MiFieldStateTableEditRow getParent();


	SortedSet<MiFieldStateTableEditRow> getChildren();


	MiGuiValue<? extends Object> getValueAt(int displayColumnIndex);


	boolean isCurrentRow();


	int getRowNumber();


	int getEditFieldCount();


	// Edit field interaction
	MiAction getMoveRowUpAction();


	MiAction getMoveRowDownAction();


	MiAction getDeleteRowAction();


	MiAction getInsertRowBeforeAction();


	MiAction getInsertRowAfterAction();


	MiAction getIndentRowAction();


	MiAction getOutdentRowAction();

}
