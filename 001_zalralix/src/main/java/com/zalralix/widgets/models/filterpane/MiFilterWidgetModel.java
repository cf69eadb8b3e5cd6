package com.zalralix.widgets.models.filterpane;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

/** One predefined filter of a filter pane. */
public interface MiFilterWidgetModel {

	MiKey getName();

	MiText getTitle();
}
