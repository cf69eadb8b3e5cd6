package com.zalralix.layout;

/**
 * Creates rulers: the root factory makes top level rulers, a ruler's child factory makes its
 * children, in order.
 */
public interface MiRulerFactory {

	interface MiComponentRulerBuilder {
		/**
		 * Adds a block from the previous block's end (0 for the first) to the tab stop at
		 * endPosition.
		 */
		MiComponentRulerBuilder block(MiLayoutProblemConstant width, int endPosition, MeTabType endType, boolean exposed);

		McRuler build();
	}

	/** Children stacked on top of each other, sharing the ruler's columns. */
	McRuler createColumnLayoutRuler(MiTabStopExposurePolicy exposurePolicy);

	/** Children side by side, each in its share of the ruler's columns. */
	McRuler createRowLayoutRuler(MiTabStopExposurePolicy exposurePolicy);

	/** A ruler of blocks, e.g. a label and a field. */
	MiComponentRulerBuilder createComponentRuler();
}
