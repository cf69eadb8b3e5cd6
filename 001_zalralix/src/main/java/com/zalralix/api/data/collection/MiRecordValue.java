package com.zalralix.api.data.collection;

import java.io.Serializable;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * The field values of one record.
 */
public interface MiRecordValue extends MiRecordInspector, Serializable {

	MiDataValues copyValues();

	/**
	 * A copy of the given fields' values, none when the record lacks one of them.
	 */
	MiOpt<MiDataValues> copyValuesOpt(Iterable<MiKey> fieldNames);

	boolean equalsTS(MiRecordValue other);
}
