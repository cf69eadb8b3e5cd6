package com.zalralix.api.field;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiSet;

/**
 * Which fields may be edited in which pane state; a field in none of the sets is closed.
 */
public interface MiFieldOpeness {

	MiSet<MiKey> getFieldsOpenInInitModeOnly();

	MiSet<MiKey> getFieldsOpenInExistModeOnly();

	MiSet<MiKey> getFieldsOpenInBothModes();
}
