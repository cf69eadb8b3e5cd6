package com.zalralix.util;

/**
 * A value that may be undefined.
 */
public interface MiOptional {

	boolean isDefined();
}
