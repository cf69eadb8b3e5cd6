package com.zalralix.eclipse.ui.animation;

/**
 * A wireframe that scales in at the start rectangle, moves to the end rectangle and scales out
 * there. Times in milliseconds, scales in percent of the rectangle.
 */
public interface MiWireframeAnimationSpec {

	interface MiScaleTransitionSpec {
		int getFromScale();

		int getToScale();

		int getDuration();
	}

	interface MiMoveSpec {
		/** How long the frame stays at the start before it moves. */
		int getHoldStart();

		int getDuration();

		/** How long the frame stays at the end after it moved. */
		int getHoldEnd();
	}

	int getInitialDelay();

	MiScaleTransitionSpec getStart();

	MiMoveSpec getMove();

	MiScaleTransitionSpec getEnd();
}
