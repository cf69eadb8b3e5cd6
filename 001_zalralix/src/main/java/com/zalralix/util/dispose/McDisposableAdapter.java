package com.zalralix.util.dispose;

import com.zalralix.util.errorhandling.McError;

/**
 * Offers the dispose notification of the object it adapts, which must be a dispose notifier.
 */
public class McDisposableAdapter implements MiDisposeNotifier {

	private final MiDisposable impl;

	public McDisposableAdapter(final MiDisposable impl) {
		this.impl = impl;
	}

	@Override
	public void addDisposeListener(final MiDisposable listener) {
		notifier().addDisposeListener(listener);
	}

	@Override
	public void removeDisposeListener(final MiDisposable listener) {
		notifier().removeDisposeListener(listener);
	}

	private MiDisposeNotifier notifier() {
		if (this.impl instanceof MiDisposeNotifier) {
			return (MiDisposeNotifier) this.impl;
		}
		throw McError.create("Not a dispose notifier: " + this.impl);
	}
}
