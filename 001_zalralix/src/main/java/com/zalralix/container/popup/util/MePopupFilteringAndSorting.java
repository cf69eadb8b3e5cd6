package com.zalralix.container.popup.util;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.provider.McPopupProviderManager;

/**
 * Positions of popup values in the list a popup shows.
 */
public enum MePopupFilteringAndSorting {
	INSTANCE;

	/**
	 * The 1-based row of the value among the values of its popup type; 0 when the type does not
	 * hold it.
	 */
	public int getIndexOf(final McPopupDataValue popupValue) {
		int row = 1;
		for (final McPopupDataValue candidate : McPopupProviderManager.getPopupTypeValues(popupValue.getPopupType())) {
			if (candidate.getValue() == popupValue.getValue()) {
				return row;
			}
			row++;
		}
		return 0;
	}
}
