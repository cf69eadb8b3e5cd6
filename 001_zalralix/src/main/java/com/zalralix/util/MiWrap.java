package com.zalralix.util;

/**
 * Hands out an object behind a narrower view; unwrap gives it back.
 */
public interface MiWrap<T> {

	T unwrap();
}
