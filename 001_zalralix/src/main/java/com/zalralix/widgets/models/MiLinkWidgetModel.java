package com.zalralix.widgets.models;

import com.zalralix.ui.resources.MiIcon;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

/** A field shown as a link. */
public interface MiLinkWidgetModel extends MiTextWidgetModel {

	MiText getTitle();

	MiOpt<MiIcon> getIcon();

	MiText getTooltip();

	void linkActivated();

	/** While a link has the focus, its keys (Enter) activate it. */
	void enableLinkContext();

	void disableLinkContext();
}
