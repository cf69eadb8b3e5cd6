package com.zalralix.util.layout;

/**
 * Minimum, preferred and maximum extent.
 */
public interface MiSizes {

	int getMin();

	int getPreferred();

	int getMax();

	/**
	 * All three grown by the amount.
	 */
	MiSizes expand(int amount);
}
