/*
 * Pairs a column key with an ascending, descending or server-chosen direction; equality and
 * hashing use both parts, so two orders on one column with different directions are different.
 */
package com.zalralix.api.query;

import java.io.Serializable;

import com.zalralix.util.MiKey;

/**
 * Sorting on one column.
 */
public final class McSortOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * STANDARD leaves the order to the server.
	 */
	public enum MeSortType {
		ASCENDING, DESCENDING, STANDARD
	}

	private final MiKey columnName;
	private final MeSortType sortType;

	public McSortOrder(final MiKey columnName, final MeSortType sortType) {
		this.columnName = columnName;
		this.sortType = sortType;
	}

	public MiKey getColumnName() {
		return columnName;
	}

	public MeSortType getSortType() {
		return sortType;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McSortOrder && ((McSortOrder)obj).sortType == sortType && ((McSortOrder)obj).columnName.equals(columnName);
	}

	@Override
	public int hashCode() {
		return columnName.hashCode() * 31 + sortType.hashCode();
	}

	@Override
	public String toString() {
		// Column "name" sorted DESCENDING prints as "name DESCENDING", using the enum constant's
		// name.
		return columnName.asString() + " " + sortType;
	}
}
