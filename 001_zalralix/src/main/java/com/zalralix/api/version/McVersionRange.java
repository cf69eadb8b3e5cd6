/*
 * Holds an interval of versions with inclusive or exclusive bounds, or an open-ended range
 * starting at a lower version. parse reads interval notation or a bare version, and contains tests
 * a version against the bounds, where a null upper bound means no upper limit.
 * dumpAsVersionRangeString writes the same notation back, with each version in its three-number
 * form.
 */
package com.zalralix.api.version;

import com.zalralix.util.errorhandling.McError;

public final class McVersionRange implements MiVersionRange {

	private static final long serialVersionUID = 1L;

	private final MiVersion lower;
	private final boolean lowerInclusive;
	private final MiVersion upper;
	private final boolean upperInclusive;

	private McVersionRange(final MiVersion lower, final boolean lowerInclusive, final MiVersion upper, final boolean upperInclusive) {
		this.lower = lower;
		this.lowerInclusive = lowerInclusive;
		this.upper = upper;
		this.upperInclusive = upperInclusive;
	}

	/** "[a,b]", "[a,b)", "(a,b]", "(a,b)" or "a" (a and later). */
	public static MiVersionRange parse(final String text) {
		final String s = text.trim();
		if(s.isEmpty()) {
			throw McError.create("Empty version range");
		}
		final char first = s.charAt(0);
		if(first != '[' && first != '(') {
			// A bare version becomes an inclusive lower bound with no upper one, so "10.2"
			// contains 10.2.0 and everything after it.
			return new McVersionRange(McVersion.McBuilder.parse(s), true, null, false);
		}
		final char last = s.charAt(s.length() - 1);
		// The bounds are split at the first comma. Brackets must open and close the text.
		final int comma = s.indexOf(',');
		if((last != ']' && last != ')') || comma < 0) {
			throw McError.create("Invalid version range: " + text);
		}
		final MiVersion lower = McVersion.McBuilder.parse(s.substring(1, comma));
		final MiVersion upper = McVersion.McBuilder.parse(s.substring(comma + 1, s.length() - 1));
		// Equal bounds are allowed: "[10.1,10.1]" holds exactly 10.1.0, while "(10.1,10.1)" holds
		// nothing.
		if(lower.compareTo(upper) > 0) {
			throw McError.create("Invalid version range: " + text);
		}
		return new McVersionRange(lower, first == '[', upper, last == ']');
	}

	@Override
	public boolean contains(final MiVersion version) {
		final int lo = version.compareTo(this.lower);
		// Example: for "(10.1,11.0]", version 10.1.0 is out because the lower bound is exclusive,
		// 11.0.0 is in, and 11.0.1 is out.
		if(lo < 0 || (lo == 0 && !this.lowerInclusive)) {
			return false;
		}
		if(this.upper == null) {
			return true;
		}
		final int up = version.compareTo(this.upper);
		return up < 0 || (up == 0 && this.upperInclusive);
	}

	@Override
	public String dumpAsVersionRangeString() {
		if(this.upper == null) {
			// An open-ended range prints just its lower version.
			return this.lower.dumpAsVersionString();
		}
		return (this.lowerInclusive ? "[" : "(") + this.lower.dumpAsVersionString() + "," + this.upper.dumpAsVersionString() + (this.upperInclusive ? "]" : ")");
	}

	@Override
	public String toString() {
		return dumpAsVersionRangeString();
	}
}
