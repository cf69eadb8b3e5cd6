package com.zalralix.widgets.focus;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/** The controls inside a pane widget that take part in focus traversal, and the key context each activates. */
public enum MeInternalWidgetFocusType {
	RADIO_BUTTON(true, Contexts.NAVIGATION),
	OTHERS_LIST_DROPDOWN(true, Contexts.POPUP),
	COMPACT_FILTER_DROPDOWN(true, Contexts.POPUP),
	FILTER_LIST_LEGEND_LABEL(false, null),
	PAGE_SIZE_DROPDOWN(true, Contexts.POPUP),
	PAGE_LABEL(false, null),
	RANGE_LABEL(false, null),
	PREVIOUS_BUTTON(true, Contexts.NAVIGATION),
	NEXT_BUTTON(true, Contexts.NAVIGATION),
	ROW_HEIGHT_LABEL(false, null),
	ROW_HEIGHT_PICKER(true, Contexts.POPUP),
	ROW_HEIGHT_LINES_PICKER(true, Contexts.POPUP),
	SHOW_LEVEL_CHOOSER_LABEL(false, null),
	SHOW_LEVEL_CHOOSER(true, Contexts.POPUP),
	URL_FIELD(true, Contexts.NAVIGATION),
	BROWSER_CONTENT(true, null);

	private static final class Contexts {
		static final String POPUP = "com.zalralix.ui.contexts.InPopup";
		static final String NAVIGATION = "com.zalralix.ui.contexts.InPaneControlsNavigation";
	}

	private final boolean focusable;
	private final String context;

	MeInternalWidgetFocusType(final boolean focusable, final String context) {
		this.focusable = focusable;
		this.context = context;
	}

	public boolean isFocusable() {
		return this.focusable;
	}

	/** The key binding context active while the control has focus. */
	public MiOpt<String> getContext() {
		return McOpt.opt(this.context);
	}
}
