package com.zalralix.layout;

/**
 * The solved widths of a ruler tree.
 */
public interface MiLayoutProblem {

	/**
	 * The ruler's column widths: [column][min, pref, max].
	 */
	double[][] getSolutionsForRuler(McRuler ruler);
}
