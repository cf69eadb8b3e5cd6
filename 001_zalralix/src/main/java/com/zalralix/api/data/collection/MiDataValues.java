package com.zalralix.api.data.collection;

import java.io.Serializable;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiMap;

/**
 * Values by field name.
 */
public interface MiDataValues extends MiMap<MiKey, McDataValue>, Serializable {

	/**
	 * True when both hold the same fields with equal values.
	 */
	boolean isSameSetAs(MiDataValues other);

	/**
	 * True when every field of this one is in the other with an equal value.
	 */
	boolean isSubSetOf(MiDataValues other);
}
