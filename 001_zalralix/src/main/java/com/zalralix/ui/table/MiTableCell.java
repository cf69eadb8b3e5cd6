package com.zalralix.ui.table;

import com.zalralix.util.MiIdentifier;

/**
 * A table cell by row and column id. The search row's cells have no row id.
 */
public interface MiTableCell {

	MiIdentifier getRow();

	MiIdentifier getColumn();

	/** Row and column are both known. */
	boolean isDefined();

	boolean isSearchRow();
}
