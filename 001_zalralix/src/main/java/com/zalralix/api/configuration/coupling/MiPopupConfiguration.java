package com.zalralix.api.configuration.coupling;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * How popups (enumerations) are sorted and which of their values are hidden, per popup type; the entry under
 * {@link #ALL_POPUPS} applies to types without their own.
 */
public interface MiPopupConfiguration {

	MiKey ALL_POPUPS = McKey.undefined();

	enum MePopupSortOrder {
		/** By the values' numbers. */
		VALUE,
		/** By the values' titles. */
		TITLE,
		/** By the values' literal names. */
		NAME
	}

	MiOpt<MePopupSortOrder> getSortOrder(MiKey popupType);

	/** True for the values to hide. */
	MiOpt<MiExpression<McBooleanDataValue>> getRestrain(MiKey popupType);
}
