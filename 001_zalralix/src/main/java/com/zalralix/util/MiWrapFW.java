package com.zalralix.util;

/**
 * A wrap that also carries the framework data of the wrapped object.
 */
public interface MiWrapFW<T, FW> extends MiWrap<T> {

	FW unwrapFW();
}
