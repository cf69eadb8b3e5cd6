package com.zalralix.util;

/**
 * A three-valued boolean: TRUE, FALSE or UNDEFINED (none).
 */
public interface MiBoolOpt extends MiOpt<Boolean> {

	MiBoolOpt TRUE = McBoolOpt.TRUE_VALUE;

	MiBoolOpt FALSE = McBoolOpt.FALSE_VALUE;

	MiBoolOpt UNDEFINED = McBoolOpt.UNDEFINED_VALUE;

	/**
	 * The value, or the default when undefined.
	 */
	boolean booleanGet(boolean defaultValue);

	/**
	 * Whether the value equals the argument; UNDEFINED stays UNDEFINED.
	 */
	MiBoolOpt eq(boolean value);
}
