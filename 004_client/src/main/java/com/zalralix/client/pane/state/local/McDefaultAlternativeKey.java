/*
 * Hands out one shared MiAlternativeKey, the single constant of a private enum, so every caller
 * gets the identical instance.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.field.state.MiFieldState4Pane;

public  final class McDefaultAlternativeKey {
	private  enum McDefaultAlternativeKeyImpl implements MiFieldState4Pane.MiAlternativeKey {
		INSTANCE;
	}

	private McDefaultAlternativeKey() {}

	public static MiFieldState4Pane.MiAlternativeKey getInstance() {
		return McDefaultAlternativeKeyImpl.INSTANCE;
	}

}
