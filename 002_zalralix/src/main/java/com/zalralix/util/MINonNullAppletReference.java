package com.zalralix.util;

import java.awt.Component;

/** An embedded client panel that is known not to be null; dialogs go to its root frame. */
public interface MINonNullAppletReference extends MINonNullComponentReference<Component> {
	MINonNullFrameReference getRootFrame();

	@Override
	default <T> T doToRoot(final MJDoToRoot<T> doToRoot) {
		return doToRoot.doToApplet(this);
	}
}
