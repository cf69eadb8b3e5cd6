package com.zalralix.layout;

/**
 * Decides which tab stops of a ruler its parent ruler aligns with.
 */
public interface MiTabStopExposurePolicy {

	boolean isExposureAllowed(int position, MeTabType type);
}
