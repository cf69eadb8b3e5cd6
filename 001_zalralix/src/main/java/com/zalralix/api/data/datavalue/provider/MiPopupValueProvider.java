package com.zalralix.api.data.datavalue.provider;

import java.util.Locale;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiSet;

/**
 * Knows the literals of popup types.
 */
public interface MiPopupValueProvider {

	MiSet<MiKey> getPopupTypeNames();

	MiCollection<McPopupDataValue> getPopupTypeValues(MiKey popupTypeName);

	/**
	 * True for a type whose literals never change.
	 */
	boolean isStaticPopupType(MiKey popupTypeName);

	MiPopupScope getPopupScope(MiOpt<Locale> requestedLocale);
}
