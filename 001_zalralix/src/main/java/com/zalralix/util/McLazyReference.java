/*
 * Double-checked lazy initialization: the volatile flag lets later gets skip the lock, and the
 * initializer runs under the instance lock until one run succeeds.
 */
package com.zalralix.util;

public final class McLazyReference<T> implements MiLazyReference<T> {

	private MiReference.MiInitializer<? extends T> initializer;
	private volatile boolean initialized;
	private T value;

	private McLazyReference(final MiReference.MiInitializer<? extends T> initializer) {
		this.initializer = initializer;
	}

	public static <T> MiLazyReference<T> create(final MiReference.MiInitializer<? extends T> initializer) {
		return new McLazyReference<T>(initializer);
	}

	/**
	 * The first call runs the initializer; when it throws, a later call runs it again.
	 */
	@Override
	public T get() {
		if (!this.initialized) {
			synchronized (this) {
				if (!this.initialized) {
					this.value = this.initializer.initialize();
					// Dropping the initializer after success lets whatever it holds be garbage
					// collected.
					this.initializer = null;
					// The volatile write comes after the value is set, so a thread that reads true
					// also sees the value.
					this.initialized = true;
				}
			}
		}
		return this.value;
	}
}
