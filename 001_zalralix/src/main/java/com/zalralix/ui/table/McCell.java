/*
 * Immutable table cell keyed by a row and a column identifier, with a flag for cells of the search
 * row. Search-row cells carry an undefined row id and are never defined. Equality and hashing
 * cover all three fields, so a search-row cell never equals a plain cell of the same column.
 */
package com.zalralix.ui.table;

import com.zalralix.util.McIdentifier;
import com.zalralix.util.MiIdentifier;

import java.util.Objects;

public final class McCell implements MiTableCell {

	/**
	 * Shared instance for undefined(), with both ids undefined and no search-row flag.
	 */
	private static final McCell UNDEFINED = new McCell(McIdentifier.undefined(), McIdentifier.undefined());

	private final MiIdentifier row;
	private final MiIdentifier column;
	private final boolean searchRow;

	public McCell(final MiIdentifier row, final MiIdentifier column) {
		this(row, column, false);
	}

	private McCell(final MiIdentifier row, final MiIdentifier column, final boolean searchRow) {
		this.row = row;
		this.column = column;
		this.searchRow = searchRow;
	}

	public static MiTableCell undefined() {
		return UNDEFINED;
	}

	/**
	 * The search row's cell in the column.
	 */
	public static MiTableCell searchRow(final MiIdentifier column) {
		return new McCell(McIdentifier.undefined(), column, true);
	}

	@Override
	public MiIdentifier getRow() {
		return this.row;
	}

	@Override
	public MiIdentifier getColumn() {
		return this.column;
	}

	@Override
	public boolean isDefined() {
		// The flag comes first, so a search-row cell counts as undefined whatever its ids.
		return !this.searchRow && this.row.isDefined() && this.column.isDefined();
	}

	@Override
	public boolean isSearchRow() {
		return this.searchRow;
	}

	@Override
	public boolean equals(final Object obj) {
		// Only McCell instances can be equal, and null gives false.
		if (!(obj instanceof McCell)) {
			return false;
		}
		final McCell other = (McCell) obj;
		return this.searchRow == other.searchRow && this.row.equals(other.row) && this.column.equals(other.column);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.row, this.column, this.searchRow);
	}

	@Override
	public String toString() {
		return "[" + (this.searchRow ? "search row" : this.row) + ", " + this.column + "]";
	}
}
