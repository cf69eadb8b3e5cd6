package com.zalralix.util;

/**
 * A reference whose value is computed once, on the first get.
 */
public interface MiLazyReference<T> extends MiReference<T> {
}
