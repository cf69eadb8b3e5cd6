package com.zalralix.util.caching;

import com.zalralix.util.MiReference;

public final class McCacheInitializers {

	private McCacheInitializers() {
	}

	/**
	 * An initializer that computes its value once and then keeps returning it.
	 */
	public static <V> MiReference.MiInitializer<V> cache(final MiReference.MiInitializer<V> initializer) {
		return new MiReference.MiInitializer<V>() {
			private boolean initialized;
			private V value;

			@Override
			public V initialize() {
				if (!this.initialized) {
					this.value = initializer.initialize();
					this.initialized = true;
				}
				return this.value;
			}
		};
	}
}
