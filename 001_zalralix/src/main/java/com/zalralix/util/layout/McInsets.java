/*
 * Immutable insets; every add returns a new instance and leaves this one unchanged. Values come
 * from the constructor, from a comma list of four numbers, or from growing other insets by insets
 * or by margins chosen from a cell's position in a grid.
 */
package com.zalralix.util.layout;

import com.zalralix.util.errorhandling.McError;

public final class McInsets implements MiInsets {

	/**
	 * One shared zero instance, which noInsets hands out to every caller; sharing works because
	 * insets never change.
	 */
	private static final MiInsets NO_INSETS = new McInsets(0, 0, 0, 0);

	private final int left;
	private final int right;
	private final int top;
	private final int bottom;

	public McInsets(final int left, final int right, final int top, final int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public static MiInsets noInsets() {
		return NO_INSETS;
	}

	/**
	 * Reads "left,right,top,bottom".
	 */
	public static MiInsets parseString(final String value) {
		// Parsing errors from McLayoutValues pass through; only the count is checked here, so
		// negative values are accepted. "1, 2, 3, 4" gives left 1, right 2, top 3, bottom 4.
		final int[] values = McLayoutValues.parseInts(value);
		if (values.length != 4) {
			throw McError.create("Insets need four values (left,right,top,bottom): '" + value + "'");
		}
		return new McInsets(values[0], values[1], values[2], values[3]);
	}

	@Override
	public int getLeft() {
		return this.left;
	}

	@Override
	public int getRight() {
		return this.right;
	}

	@Override
	public int getTop() {
		return this.top;
	}

	@Override
	public int getBottom() {
		return this.bottom;
	}

	@Override
	public int getTotalHorizontal() {
		return this.left + this.right;
	}

	@Override
	public int getTotalVertical() {
		return this.top + this.bottom;
	}

	@Override
	public MiInsets add(final MiInsets other) {
		return add(other.getLeft(), other.getRight(), other.getTop(), other.getBottom());
	}

	@Override
	public MiInsets add(final int addLeft, final int addRight, final int addTop, final int addBottom) {
		return new McInsets(this.left + addLeft, this.right + addRight, this.top + addTop, this.bottom + addBottom);
	}

	@Override
	public MiInsets add(final MiMargins margins, final MiPositionalContext position) {
		// Leading edges take the outer margin only in the first row or column and the intermediate
		// gap otherwise; trailing edges take the outer margin only in the last one and nothing
		// otherwise, so each gap is counted once between neighbours. With left 5, intermediate 2
		// and right 7, a middle column gets 2 on the left and 0 on the right, and the last column
		// gets 2 and 7.
		return add(position.isHorizontallyFirst() ? margins.getLeft() : margins.getIntermediateHorizontal(),
				position.isHorizontallyLast() ? margins.getRight() : 0,
				position.isVerticallyFirst() ? margins.getTop() : margins.getIntermediateVertical(),
				position.isVerticallyLast() ? margins.getBottom() : 0);
	}

	@Override
	public boolean equals(final Object obj) {
		// Compares through the MiInsets getters, so an McInsets equals another MiInsets
		// implementation that has the same four values.
		if (!(obj instanceof MiInsets)) {
			return false;
		}
		final MiInsets other = (MiInsets) obj;
		return this.left == other.getLeft() && this.right == other.getRight() && this.top == other.getTop() && this.bottom == other.getBottom();
	}

	@Override
	public int hashCode() {
		// Polynomial hash over the four values in field order; insets (1, 0, 0, 0) give 29791.
		return ((this.left * 31 + this.right) * 31 + this.top) * 31 + this.bottom;
	}

	@Override
	public String toString() {
		return "Insets[left=" + this.left + ", right=" + this.right + ", top=" + this.top + ", bottom=" + this.bottom + "]";
	}
}
