package com.zalralix.util;

import java.awt.Component;

/** A window (neither frame nor dialog) that is known not to be null; dialogs go to its root frame. */
public interface MINonNullWindowReference extends MINonNullComponentReference<Component> {
	MINonNullFrameReference getRootFrame();

	@Override
	default <T> T doToRoot(final MJDoToRoot<T> doToRoot) {
		return doToRoot.doToWindow(this);
	}
}
