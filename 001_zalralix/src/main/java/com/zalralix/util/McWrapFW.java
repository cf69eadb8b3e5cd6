/*
 * Delegates unwrap to the inner wrap and returns the framework data given at construction; neither
 * argument is checked for null.
 */
package com.zalralix.util;

/**
 * Adds framework data to a wrap.
 */
public class McWrapFW<T, FW> implements MiWrapFW<T, FW> {

	private final MiWrap<T> wrap;
	private final FW framework;

	public McWrapFW(final MiWrap<T> wrap, final FW framework) {
		this.wrap = wrap;
		this.framework = framework;
	}

	@Override
	public T unwrap() {
		return this.wrap.unwrap();
	}

	@Override
	public FW unwrapFW() {
		return this.framework;
	}
}
