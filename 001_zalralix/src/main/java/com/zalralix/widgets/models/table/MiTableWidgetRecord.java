package com.zalralix.widgets.models.table;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

/**
 * One row of a table widget.
 *
 * @param <M> the model type of its cells
 */
public interface MiTableWidgetRecord<M> {

	/** The model of the cell in the given column; none when the row has no such cell. */
	MiOpt<M> getCellModel(MiIdentifier columnId);

	MiTableRowIdentifier getRowId();

	default MiIdentifier getId() {
		return getRowId().getId();
	}

	int getRowIndex();

	boolean isEmpty();

	boolean hasChildren();

	MiTableWidgetRecord<?>[] getChildren();

	/** The record this one is a child of; null for a top-level record. */
	default MiTableWidgetRecord<?> getParent() {
		return null;
	}

	boolean isExpanded();
}
