/*
 * Represents a version as three non-negative numbers and an optional qualifier, parsed from dotted
 * text by McBuilder.parse. Ordering compares major, minor and micro numerically, then the
 * qualifiers as strings, where the empty qualifier sorts before any other. equals is built on that
 * order, and the hash code on the same fields.
 */
package com.zalralix.api.version;

import com.zalralix.util.errorhandling.McError;

import java.util.Arrays;

public final class McVersion implements MiVersion {

	private static final long serialVersionUID = 1L;

	private final int[] numbers;
	private final String qualifier;

	private McVersion(final int[] numbers, final String qualifier) {
		this.numbers = numbers;
		this.qualifier = qualifier;
	}

	@Override
	public int compareTo(final MiVersion o) {
		// Only McVersion is supported here. Any other MiVersion implementation fails with a
		// ClassCastException.
		final McVersion other = (McVersion)o;
		for(int i = 0; i < 3; i++) {
			final int c = Integer.compare(this.numbers[i], other.numbers[i]);
			if(c != 0) {
				return c;
			}
		}
		return this.qualifier.compareTo(other.qualifier);
	}

	@Override
	public String dumpAsVersionString() {
		final String s = this.numbers[0] + "." + this.numbers[1] + "." + this.numbers[2];
		// An empty qualifier is left off, so "10" parses and prints as "10.0.0".
		return this.qualifier.isEmpty() ? s : s + "." + this.qualifier;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McVersion && compareTo((McVersion)obj) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(this.numbers) + this.qualifier.hashCode();
	}

	@Override
	public String toString() {
		return dumpAsVersionString();
	}

	public static final class McBuilder {

		private McBuilder() {
		}

		/** "10", "10.2", "10.2.3" or "10.2.3.qualifier"; missing numbers are 0. Anything else is an error. */
		public static MiVersion parse(final String text) {
			if(text == null || text.trim().isEmpty()) {
				throw McError.create("Empty version");
			}
			// The limit of 4 keeps any further dots inside the qualifier: "10.2.3.rc.1" gives the
			// qualifier "rc.1". Missing parts leave their numbers at 0.
			final String[] parts = text.trim().split("\\.", 4);
			final int[] numbers = new int[3];
			String qualifier = "";
			for(int i = 0; i < parts.length; i++) {
				if(i == 3) {
					qualifier = parts[3];
				} else {
					try {
						numbers[i] = Integer.parseInt(parts[i]);
					} catch(final NumberFormatException e) {
						throw McError.create("Invalid version: " + text, e);
					}
					// Integer.parseInt accepts a leading minus, so negative numbers are refused
					// here.
					if(numbers[i] < 0) {
						throw McError.create("Invalid version: " + text);
					}
				}
			}
			// A trailing dot after three numbers, as in "10.2.3.", leaves an empty fourth part,
			// which is refused.
			if(qualifier.isEmpty() && parts.length == 4) {
				throw McError.create("Invalid version: " + text);
			}
			return new McVersion(numbers, qualifier);
		}
	}
}
