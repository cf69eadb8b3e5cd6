package com.zalralix.client.pane.state.local.mdml.local;

/**
 * Enumeration of the different possible total types.
 */
public enum MeTotalTypes {

	/** Sum up all values of a given field */
	SUM,

	/** Averages all values of a given field */
	AVG,

	/** Find the smallest value of a given field */
	MIN,

	/** Find the largest value of a given field */
	MAX;

	/**
	 * Finds the TotalType represented by the String parameter. In the case of null
	 * SUM will be returned. The function is case insensitive.
	 *
	 * @param sumType The string from which a TotalType will be be created
	 * @return The TotalType represented by the string.
	 * @throws IllegalArgumentException if no TotalType matches the string
	 */
	public static MeTotalTypes fromString(final String sumType) {
		// Only null defaults to SUM. An empty string matches no constant and throws.
		if (sumType == null) {
			return MeTotalTypes.SUM;
		}
		for (final MeTotalTypes type : MeTotalTypes.values()) {
			// Matches enum names case-insensitively, so "avg", "Avg" and "AVG" all give AVG.
			if (sumType.equalsIgnoreCase(type.toString())) {
				return type;
			}
		}

		throw new IllegalArgumentException("Incorrect total type name: " + sumType);
	}

}
