/*
 * Declares the model of a titled group frame: its title and style, observed through TITLE_CHANGED
 * and STYLE_CHANGED, and notified when its widget is disposed.
 */
package com.zalralix.widgets.models;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.widgets.events.MiWidgetDisposedListener;

/** A titled frame around fields. */
public interface MiGroupWidgetModel extends MiObserved, MiWidgetDisposedListener {

	McSimpleChangeId TITLE_CHANGED = new McSimpleChangeId("group title changed");
	McSimpleChangeId STYLE_CHANGED = new McSimpleChangeId("group style changed");

	MiText getTitle();

	MiWidgetStyle getWidgetStyle();

	/** The widget showing the group is gone. */
	void widgetDisposed();
}
