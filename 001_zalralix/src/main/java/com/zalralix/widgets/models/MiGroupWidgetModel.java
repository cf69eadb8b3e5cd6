package com.zalralix.widgets.models;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.MiObserved;

/** A titled frame around fields. */
public interface MiGroupWidgetModel extends MiObserved {

	McSimpleChangeId TITLE_CHANGED = new McSimpleChangeId("group title changed");
	McSimpleChangeId STYLE_CHANGED = new McSimpleChangeId("group style changed");

	MiText getTitle();

	MiWidgetStyle getWidgetStyle();
}
