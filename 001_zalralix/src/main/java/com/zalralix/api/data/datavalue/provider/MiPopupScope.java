package com.zalralix.api.data.datavalue.provider;

import java.io.Serializable;
import java.util.Locale;

import com.zalralix.util.MiOpt;

/**
 * What a set of popup values holds for: the locale of their titles, none for any locale.
 */
public interface MiPopupScope extends Serializable {

	MiOpt<Locale> getLocale();
}
