package com.zalralix.widgets.values;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

/** One entry of a server enumeration (popup): its type, number, literal and title. */
public interface MiPopupValue extends Comparable<MiPopupValue> {

	MiKey getPopupType();

	int getValue();

	/** The entry's number, as used for its position in the list. */
	Integer getOrdinal();

	MiText getTitle();

	MiKey getLiteralName();

	int getTypeVersion();
}
