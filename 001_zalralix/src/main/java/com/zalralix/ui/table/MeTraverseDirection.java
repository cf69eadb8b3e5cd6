package com.zalralix.ui.table;

/**
 * Moves of the current cell; page moves go several rows at once.
 */
public enum MeTraverseDirection {
	NONE(0),
	UP(1),
	DOWN(1),
	LEFT(1),
	RIGHT(1),
	PG_UP(MeTraverseDirection.PAGE_STEP),
	PG_DOWN(MeTraverseDirection.PAGE_STEP);

	private static final int PAGE_STEP = 10;

	private final int step;

	MeTraverseDirection(final int step) {
		this.step = step;
	}

	/** The number of rows or columns one move goes. */
	public int getStep() {
		return this.step;
	}

	public boolean isVertical() {
		return this == UP || this == DOWN || this == PG_UP || this == PG_DOWN;
	}
}
