package com.zalralix.util;

import java.io.Serializable;

/**
 * A name, compared ignoring case. The undefined key names nothing.
 */
public interface MiKey extends MiEqualsTS<MiKey>, Comparable<MiKey>, MiOptional, Serializable {

	boolean isUndefined();

	/**
	 * The name as it was given; empty for the undefined key.
	 */
	String asString();

	/**
	 * The lower-case form that equal keys share.
	 */
	String asCanonical();

	/**
	 * The name with each character that no file name may hold (\ / : * ? " < > | and control
	 * characters) replaced by '_'.
	 */
	String asFilename();

	/**
	 * A new key of this name followed by the suffix (a key's name, or the suffix's string form).
	 */
	MiKey concat(Object suffix);

	/**
	 * Whether the names match ignoring case.
	 */
	boolean isLike(String name);

	boolean isLike(MiKey key);
}
