package com.zalralix.widgets.preferences;

import com.zalralix.api.query.MeRestrictionOperator;

/** Preferences the widgets follow, set by the client's preference pages. */
public enum McWidgetPreferenceStore {
	INSTANCE;

	private volatile MeRestrictionOperator defaultSearchRestriction = MeRestrictionOperator.PREFIX;

	/** The operator of a text restriction typed without one: PREFIX (starts with) or ALL_MATCHES (contains). */
	public MeRestrictionOperator getDefaultSearchRestriction() {
		return this.defaultSearchRestriction;
	}

	public void setDefaultSearchRestriction(final MeRestrictionOperator operator) {
		this.defaultSearchRestriction = operator;
	}
}
