package com.zalralix.api.data.datavalue;

/**
 * Gives a value computed for a row at the time of the call.
 */
public interface MiDynamicDataSource<T extends McDataValue> {

	T getData(int row);
}
