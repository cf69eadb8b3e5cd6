/*
 * Holds one immutable width need of min, pref and max pixels, checked when it is created.
 */
package com.zalralix.layout;

import com.zalralix.util.errorhandling.McError;

public final class McLayoutProblemConstant implements MiLayoutProblemConstant {

	private final double min;
	private final double pref;
	private final double max;

	private McLayoutProblemConstant(final double min, final double pref, final double max) {
		this.min = min;
		this.pref = pref;
		this.max = max;
	}

	/**
	 * Fails unless 0 <= min <= pref <= max.
	 */
	public static MiLayoutProblemConstant create(final double min, final double pref, final double max) {
		// Example: create(10, 20, 15) fails because max is below pref, while create(0, 0, 0)
		// passes, so all three may be equal.
		if (min < 0 || pref < min || max < pref) {
			throw McError.create("Invalid width: min " + min + ", pref " + pref + ", max " + max);
		}
		return new McLayoutProblemConstant(min, pref, max);
	}

	@Override
	public double getMin() {
		return this.min;
	}

	@Override
	public double getPref() {
		return this.pref;
	}

	@Override
	public double getMax() {
		return this.max;
	}

	@Override
	public String toString() {
		return "[" + this.min + ", " + this.pref + ", " + this.max + "]";
	}
}
