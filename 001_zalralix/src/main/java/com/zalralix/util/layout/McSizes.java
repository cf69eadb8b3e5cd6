/*
 * Immutable min, preferred and max extents for layout. Values come from create, a shared zero,
 * field-by-field sums or maxima of two sizes, growth by a fixed amount, or text parsing. Text is
 * first looked up as a name in the given map, then read as one number or three. Equality accepts
 * any MiSizes and compares it through its three getters.
 */
package com.zalralix.util.layout;

import com.zalralix.util.MiKey;
import com.zalralix.util.McKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiMap;

public final class McSizes implements MiSizes {

	/**
	 * One instance serves every zero() call; it can be shared because the fields never change.
	 */
	private static final MiSizes ZERO = new McSizes(0, 0, 0);

	private final int min;
	private final int preferred;
	private final int max;

	private McSizes(final int min, final int preferred, final int max) {
		this.min = min;
		this.preferred = preferred;
		this.max = max;
	}

	public static MiSizes create(final int min, final int preferred, final int max) {
		return new McSizes(min, preferred, max);
	}

	public static MiSizes zero() {
		return ZERO;
	}

	/**
	 * Sums field by field, e.g. (1,5,10) and (2,3,4) give (3,8,14).
	 */
	public static MiSizes add(final MiSizes a, final MiSizes b) {
		return new McSizes(a.getMin() + b.getMin(), a.getPreferred() + b.getPreferred(), a.getMax() + b.getMax());
	}

	/**
	 * Each field takes its maximum on its own, so (1,5,10) and (2,3,4) give (2,5,10).
	 */
	public static MiSizes max(final MiSizes a, final MiSizes b) {
		return new McSizes(Math.max(a.getMin(), b.getMin()), Math.max(a.getPreferred(), b.getPreferred()), Math.max(a.getMax(), b.getMax()));
	}

	/**
	 * A named size, or "min,preferred,max", or one number for all three.
	 */
	public static MiSizes fromString(final String value, final MiMap<MiKey, MiSizes> namedSizes) {
		// The name lookup uses the trimmed value, while the number parsing below gets the value as
		// given.
		final MiKey name = McKey.key(value == null ? null : value.trim());
		if (namedSizes.containsKeyTS(name)) {
			return namedSizes.getTS(name);
		}
		final int[] v = McLayoutValues.parseInts(value);
		// "7" gives (7,7,7).
		if (v.length == 1) {
			return new McSizes(v[0], v[0], v[0]);
		}
		// Any other count, e.g. "1,2", fails; three numbers are taken in the order given.
		if (v.length != 3) {
			throw McError.create("Sizes need a name, one value or three values (min,preferred,max): '" + value + "'");
		}
		return new McSizes(v[0], v[1], v[2]);
	}

	@Override
	public int getMin() {
		return this.min;
	}

	@Override
	public int getPreferred() {
		return this.preferred;
	}

	@Override
	public int getMax() {
		return this.max;
	}

	@Override
	public MiSizes expand(final int amount) {
		// e.g. (1,5,10).expand(2) is (3,7,12); a negative amount shrinks all three.
		return new McSizes(this.min + amount, this.preferred + amount, this.max + amount);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof MiSizes)) {
			return false;
		}
		final MiSizes other = (MiSizes) obj;
		return this.min == other.getMin() && this.preferred == other.getPreferred() && this.max == other.getMax();
	}

	@Override
	public int hashCode() {
		// e.g. (1,2,3) gives (1*31+2)*31+3 = 1026.
		return (this.min * 31 + this.preferred) * 31 + this.max;
	}

	@Override
	public String toString() {
		return "Sizes[min=" + this.min + ", preferred=" + this.preferred + ", max=" + this.max + "]";
	}
}
