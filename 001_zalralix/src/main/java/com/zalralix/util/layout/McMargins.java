/*
 * Immutable margins: outer left, right, top and bottom, plus the gaps between neighbouring cells
 * in each direction. They are built directly, as all zeros, or parsed from a comma list of six
 * numbers, and adding insets gives a new instance.
 */
package com.zalralix.util.layout;

import com.zalralix.util.errorhandling.McError;

public final class McMargins implements MiMargins {

	private final int left;
	private final int right;
	private final int intermediateHorizontal;
	private final int top;
	private final int bottom;
	private final int intermediateVertical;

	public McMargins() {
		this(0, 0, 0, 0, 0, 0);
	}

	public McMargins(final int left, final int right, final int intermediateHorizontal, final int top, final int bottom, final int intermediateVertical) {
		this.left = left;
		this.right = right;
		this.intermediateHorizontal = intermediateHorizontal;
		this.top = top;
		this.bottom = bottom;
		this.intermediateVertical = intermediateVertical;
	}

	public static MiMargins noMargins() {
		// Creates a new all-zero instance on every call, unlike noInsets, which shares one.
		return new McMargins();
	}

	/**
	 * Reads "left,right,intermediateHorizontal,top,bottom,intermediateVertical".
	 */
	public static MiMargins parseString(final String value) {
		// The order matches the constructor; "0,0,4,0,0,2" gives no outer margins and gaps of 4
		// horizontally and 2 vertically.
		final int[] v = McLayoutValues.parseInts(value);
		if (v.length != 6) {
			throw McError.create("Margins need six values (left,right,intermediateHorizontal,top,bottom,intermediateVertical): '" + value + "'");
		}
		return new McMargins(v[0], v[1], v[2], v[3], v[4], v[5]);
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
	public int getIntermediateHorizontal() {
		return this.intermediateHorizontal;
	}

	@Override
	public int getIntermediateVertical() {
		return this.intermediateVertical;
	}

	@Override
	public MiMargins add(final MiInsets insets) {
		// Insets widen only the outer edges; the intermediate gaps carry over unchanged, since
		// insets have no gap values.
		return new McMargins(this.left + insets.getLeft(), this.right + insets.getRight(), this.intermediateHorizontal,
				this.top + insets.getTop(), this.bottom + insets.getBottom(), this.intermediateVertical);
	}

	@Override
	public String toString() {
		return "Margins[left=" + this.left + ", right=" + this.right + ", intermediateHorizontal=" + this.intermediateHorizontal + ", top=" + this.top
				+ ", bottom=" + this.bottom + ", intermediateVertical=" + this.intermediateVertical + "]";
	}
}
