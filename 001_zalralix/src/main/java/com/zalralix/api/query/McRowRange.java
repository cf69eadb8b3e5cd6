/*
 * A row window given by a non-negative offset and count; the constructor rejects negatives, and
 * isAll compares values, so any range built as offset 0 with count Integer.MAX_VALUE counts as ALL
 * and prints as "all rows".
 */
package com.zalralix.api.query;

import java.io.Serializable;

/**
 * The rows to fetch: count rows from offset on; ALL fetches every row.
 */
public final class McRowRange implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final McRowRange ALL = new McRowRange(0, Integer.MAX_VALUE);

	private final int offset;
	private final int count;

	public McRowRange(final int offset, final int count) {
		if(offset < 0 || count < 0) {
			throw new IllegalArgumentException("Invalid row range " + offset + "+" + count);
		}
		this.offset = offset;
		this.count = count;
	}

	public int getOffset() {
		return offset;
	}

	public int getCount() {
		return count;
	}

	public boolean isAll() {
		return offset == 0 && count == Integer.MAX_VALUE;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McRowRange && ((McRowRange)obj).offset == offset && ((McRowRange)obj).count == count;
	}

	@Override
	public int hashCode() {
		// Example: offset 2 and count 5 hash to 2 * 31 + 5 = 67; large offsets wrap under int
		// arithmetic.
		return offset * 31 + count;
	}

	@Override
	public String toString() {
		return isAll() ? "all rows" : "rows " + offset + "+" + count;
	}
}
