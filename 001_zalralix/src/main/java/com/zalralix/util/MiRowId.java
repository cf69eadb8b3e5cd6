package com.zalralix.util;

/**
 * The identity of a table row; its ordering value is the visible row number.
 */
public interface MiRowId extends MiIdentifier {

	int getOrderingValue();
}
