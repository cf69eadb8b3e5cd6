package com.zalralix.util;

/**
 * Type-safe equality: the argument must have the type of the receiver.
 */
public interface MiEqualsTS<T> {

	boolean equalsTS(T other);
}
