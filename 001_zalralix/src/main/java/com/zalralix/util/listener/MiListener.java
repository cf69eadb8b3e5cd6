package com.zalralix.util.listener;

import java.util.Map;

public interface MiListener {

	/**
	 * The changes of one notification, by id.
	 */
	void changed(Map<McAbstractChangeId<?>, MiChange> changes);
}
