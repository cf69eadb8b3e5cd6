package com.zalralix.ui.style;

public enum MeTableRowHeightMode {
	SINGLE_LINE,
	FIT_TO_CONTENTS,
	ALL_MULTILINE,
	SELECTED_MULTILINE;

	/** The mode a table uses when its style names none. */
	public static final MeTableRowHeightMode STANDARD_TABLE_ROW_HEIGHT_MODE = SINGLE_LINE;
}
