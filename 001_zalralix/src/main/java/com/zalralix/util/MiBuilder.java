/*
 * One method that produces the built object of type T.
 */
package com.zalralix.util;

public interface MiBuilder<T> {

	T build();
}
