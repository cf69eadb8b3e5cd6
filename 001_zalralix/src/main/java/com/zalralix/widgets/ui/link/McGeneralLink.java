package com.zalralix.widgets.ui.link;

import com.zalralix.widgets.models.MiLinkWidgetModel;

/** The link of a link field: the whole text; activating it asks the field. */
public class McGeneralLink extends McLink {

	private final MiLinkWidgetModel model;

	public McGeneralLink(final MiLinkWidgetModel model, final String text) {
		super(text, 0);
		this.model = model;
	}

	@Override
	public void activate() {
		this.model.linkActivated();
	}
}
