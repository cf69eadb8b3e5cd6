/*
 * Holds an immutable triple of minimum, preferred and maximum width, compared by value; add
 * returns a new instance and leaves this one unchanged.
 */
package com.zalralix.client.pane.state.local.mdml.local;

/**
 * Minimum, preferred and maximum width of a layout block, in pixels.
 */
public final class McBlockSizes {

	private final double minWidth;
	private final double prefWidth;
	private final double maxWidth;

	public McBlockSizes(final double minWidth, final double prefWidth, final double maxWidth) {
		this.minWidth = minWidth;
		this.prefWidth = prefWidth;
		this.maxWidth = maxWidth;
	}

	/**
	 * The same sizes widened by the given amount, e.g. by insets.
	 */
	public McBlockSizes add(final double width) {
		// All three widths shift by the same amount, so (10, 50, 100).add(4) gives (14, 54, 104),
		// and a negative amount narrows them.
		return new McBlockSizes(this.minWidth + width, this.prefWidth + width, this.maxWidth + width);
	}

	public double getMinWidth() {
		return this.minWidth;
	}

	public double getPrefWidth() {
		return this.prefWidth;
	}

	public double getMaxWidth() {
		return this.maxWidth;
	}

	@Override
	public int hashCode() {
		// Combines the three widths in a fixed order, so swapping min and max usually changes the
		// hash.
		return 31 * (31 * Double.hashCode(this.minWidth) + Double.hashCode(this.prefWidth)) + Double.hashCode(this.maxWidth);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof McBlockSizes)) {
			return false;
		}
		final McBlockSizes other = (McBlockSizes) obj;
		// Two instances are equal only when all three widths match with ==.
		return this.minWidth == other.minWidth && this.prefWidth == other.prefWidth && this.maxWidth == other.maxWidth;
	}

	@Override
	public String toString() {
		return "McBlockSizes [min=" + this.minWidth + ", pref=" + this.prefWidth + ", max=" + this.maxWidth + "]";
	}
}
