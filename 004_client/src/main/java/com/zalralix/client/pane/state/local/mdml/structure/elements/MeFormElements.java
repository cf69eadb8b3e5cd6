/*
 * Lists the kinds of form element, with FULL_, SLIM_ and DETACHED prefixes marking variants of a
 * base kind. It also gives the lowercase name of each kind and tests that group kinds into
 * families.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import java.util.Locale;

public enum MeFormElements{

	LABEL,
	FULL_LABEL,
	FULLNAME,
	FULL_FULLNAME,
	PAIR_HEADER,
	FULL_PAIR_HEADER,
	FIELD,
	SLIM_FIELD,
	FULL_FIELD,
	DESCRIPTION,
	FULL_DESCRIPTION,
	LINK,
	FULL_LINK,
	COMBO,
	SLIM_COMBO,
	FULL_COMBO,
	UNITFIELD,
	SLIM_UNITFIELD,
	FULL_UNITFIELD,
	PERIODYEAR,
	SLIM_PERIODYEAR,
	FULL_PERIODYEAR,
	INTERVAL,
	RANGE,
	ZIPCITY,
	FULL_ZIPCITY,
	TEXT,
	IMAGE,
	PERIODYEAR_INTERVAL,
	PERIODYEAR_RANGE,
	COMBO_INTERVAL,
	UNITFIELD_INTERVAL,
	UNITFIELD_POSTFIX_INTERVAL,
	REFERENCE,
	FULL_REFERENCE,
	PAIR,
	FULL_PAIR,
	BOOLEAN,
	FULL_BOOLEAN,
	GRIDLINE,
	CUSTOM,
	DETACHEDLABEL,
	DETACHEDFIELD,
	DETACHEDCOMBO,
	DETACHEDUNITFIELD,
	DETACHEDPERIODYEAR,
	DETACHEDZIPCITY,
	DETACHEDZIPTEXT,
	DETACHEDIMAGE,
	CALENDAR,
	FULL_CALENDAR,
	CUSTOM_WIDGET_ELEMENT,
	FULL_CUSTOM_WIDGET_ELEMENT;

	public String getPropertyName() {
		// Locale.ROOT keeps lowercasing the same in every default locale; for example FULL_ZIPCITY
		// gives full_zipcity.
		return this.toString().toLowerCase(Locale.ROOT);
	}

	public boolean isPeriodYearVariant() {
		// Five kinds count as period year variants; DETACHEDPERIODYEAR is not among them.
		return PERIODYEAR == this || FULL_PERIODYEAR == this || PERIODYEAR_INTERVAL == this || PERIODYEAR_RANGE == this || SLIM_PERIODYEAR == this;
	}
	public boolean isZipCityVariant() {
		// DETACHEDZIPCITY and DETACHEDZIPTEXT are not counted as zip city variants.
		return ZIPCITY == this || FULL_ZIPCITY == this;
	}

	public boolean isReferenceVariant(){
		return REFERENCE == this || FULL_REFERENCE == this;
	}
}
