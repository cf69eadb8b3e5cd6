package com.zalralix.api.restrictions;

import java.io.Serializable;

import com.zalralix.api.data.collection.MiDataValues;

/**
 * Selects records on the server: those whose fields hold the given values.
 */
public interface MiRestriction extends Serializable {

	MiDataValues getKeyValues();

	/**
	 * True when the record's values match every key value.
	 */
	boolean matches(MiDataValues record);
}
