package com.zalralix.ui.style;

/**
 * How far a tree table is expanded: to a level number, fully, or as the user left it.
 */
public enum MeTreeTableExpandLevel {
	LEVEL_1(1),
	LEVEL_2(2),
	LEVEL_3(3),
	LEVEL_4(4),
	LEVEL_5(5),
	LEVEL_6(6),
	LEVEL_7(7),
	LEVEL_8(8),
	LEVEL_9(9),
	ALL_LEVELS(-1),
	NOT_SELECTED(0);

	private final int level;

	MeTreeTableExpandLevel(final int level) {
		this.level = level;
	}

	/**
	 * The level number; -1 for all levels and 0 for none selected.
	 */
	public int getLevel() {
		return this.level;
	}

	public boolean isNumber() {
		return this.level > 0;
	}
}
