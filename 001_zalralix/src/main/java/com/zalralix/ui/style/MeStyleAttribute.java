package com.zalralix.ui.style;

/**
 * The attributes a style can set; widget attributes go into the widget style.
 */
enum MeStyleAttribute {
	FOREGROUND_COLOR(true),
	BACKGROUND_COLOR(true),
	LINK_FOREGROUND_COLOR(true),
	LINK_HOVER_FOREGROUND_COLOR(true),
	GRID_LINES_COLOR(true),
	FONT_NAME(true),
	FONT_HEIGHT(true),
	BOLD(true),
	ITALIC(true),
	UNDERLINE(true),
	LINK_UNDERLINE(true),
	LINK_HOVER_UNDERLINE(true),
	JUSTIFY(true),
	ZERO_SUPPRESSION(true),
	MULTILINE_ROW_HEIGHT(true),
	SPELLING(true),
	CHART_ORIENTATION(true),
	TEXT_ORIENTATION(true),
	SHOW_LABELS(true),
	SHOW_LEGEND(true),
	SHOW_GRID_LINES(true),
	PALETTE(true),
	HAS_BORDER(true),
	ANCHORING(false),
	SIZE_HINT(false),
	TABLE_ROW_HEIGHT(false),
	TABLE_ROW_HEIGHT_MODE(false);

	/** The value of an attribute set to the theme's standard. */
	static final Object STANDARD = new Object() {
		@Override
		public String toString() {
			return "standard";
		}
	};

	private final boolean widget;

	MeStyleAttribute(final boolean widget) {
		this.widget = widget;
	}

	boolean isWidget() {
		return this.widget;
	}
}
