package com.zalralix.util.listener;

/**
 * Observed without telling what changed.
 */
public interface MiSimpleObserved {

	void addListener(MiListener listener);

	void removeListener(MiListener listener);

	interface MiListener {

		void changed();
	}
}
