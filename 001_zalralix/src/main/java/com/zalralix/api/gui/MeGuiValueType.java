package com.zalralix.api.gui;

/**
 * How a field's value is shown and edited; STANDARD follows the field's data type.
 */
public enum MeGuiValueType {
	STANDARD, STRING, BOOLEAN, INTEGER, REAL, AMOUNT, DATE, TIME, TIME_DURATION, ENUM
}
