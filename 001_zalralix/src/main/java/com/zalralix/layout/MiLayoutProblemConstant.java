package com.zalralix.layout;

/**
 * A width need in pixels: at least min, best pref, at most max.
 */
public interface MiLayoutProblemConstant {

	double getMin();

	double getPref();

	double getMax();
}
