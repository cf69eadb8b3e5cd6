package com.zalralix.util;

import java.io.Serializable;

/**
 * A text to show to the user. The undefined text has no content and shows as empty.
 */
public interface MiText extends CharSequence, MiEqualsTS<MiText>, MiOptional, Serializable {

	String asString();

	/**
	 * Whether the text shows as empty (the undefined text does).
	 */
	@Override
	boolean isEmpty();

	MiText concat(MiText other);

	MiText concat(String other);

	int compareToIgnoreCase(MiText other);
}
