package com.zalralix.widgets.ui;

/** Told when a widget's drop-down opens or closes. */
public interface MiShowHideDropDownListener {

	void popupVisible(boolean visible);
}
