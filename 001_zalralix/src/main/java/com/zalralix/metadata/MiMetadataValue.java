package com.zalralix.metadata;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * A stored value, kept as text; the conversions give none (false, the undefined key) for no
 * value or a text of another kind.
 */
public interface MiMetadataValue {

	/**
	 * The text; empty for no value.
	 */
	String stringValue();

	MiKey toKeyString();

	boolean toBoolean();

	MiOpt<Integer> toInteger();

	MiOpt<Long> toLong();

	MiOpt<Float> toFloat();

	MiOpt<Double> toDouble();
}
