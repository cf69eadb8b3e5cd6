package com.zalralix.widgets.focus;

/** Implemented by a control inside a widget so the pane state can move focus to it. */
public interface MiInternalWidgetFocusCallback {

	void applyFocus(boolean parentHasFocus);

	void retrieveFocus();

	boolean isVisible();

	void select();
}
