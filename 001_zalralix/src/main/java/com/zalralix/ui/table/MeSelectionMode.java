package com.zalralix.ui.table;

/**
 * How a cell range selection grows or shrinks: by one cell, to the table's edge, all or none.
 */
public enum MeSelectionMode {
	NONE,
	ALL,
	UP,
	DOWN,
	LEFT,
	RIGHT,
	UP_EDGE,
	DOWN_EDGE,
	LEFT_EDGE,
	RIGHT_EDGE;

	public boolean isHorizontal() {
		return this == LEFT || this == RIGHT || this == LEFT_EDGE || this == RIGHT_EDGE;
	}

	public boolean isVertical() {
		return this == UP || this == DOWN || this == UP_EDGE || this == DOWN_EDGE;
	}

	public boolean isEdge() {
		return this == UP_EDGE || this == DOWN_EDGE || this == LEFT_EDGE || this == RIGHT_EDGE;
	}

	/** Towards higher indexes: down or right. */
	public boolean isNext() {
		return this == DOWN || this == RIGHT || this == DOWN_EDGE || this == RIGHT_EDGE;
	}

	/** Towards lower indexes: up or left. */
	public boolean isPrevious() {
		return this == UP || this == LEFT || this == UP_EDGE || this == LEFT_EDGE;
	}
}
