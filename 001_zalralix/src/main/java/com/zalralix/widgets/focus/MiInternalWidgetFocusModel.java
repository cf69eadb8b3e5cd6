package com.zalralix.widgets.focus;

/** The pane state's side of a focusable control inside a widget. */
public interface MiInternalWidgetFocusModel {

	void requestFocus();

	void registerCallback(MiInternalWidgetFocusCallback callback, MeInternalWidgetFocusType type);
}
