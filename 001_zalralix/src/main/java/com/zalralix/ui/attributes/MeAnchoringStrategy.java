package com.zalralix.ui.attributes;

import com.zalralix.util.errorhandling.McError;

import java.util.Locale;

/**
 * How a widget sits in the space its layout gives it.
 */
public enum MeAnchoringStrategy {
	LEFT,
	CENTER,
	RIGHT,
	FILL;

	/**
	 * Reads "left", "center", "right" and "fill" (or "both"), in any letter case.
	 */
	public static MeAnchoringStrategy fromString(final String value) {
		if (value != null) {
			final String name = value.trim().toUpperCase(Locale.ROOT);
			if ("BOTH".equals(name)) {
				return FILL;
			}
			for (final MeAnchoringStrategy strategy : values()) {
				if (strategy.name().equals(name)) {
					return strategy;
				}
			}
		}
		throw McError.create("Unknown anchoring strategy: '" + value + "'");
	}
}
