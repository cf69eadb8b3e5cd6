package com.zalralix.util;

/** A frame that is known not to be null. */
public interface MINonNullFrameReference extends MINonNullComponentReference<java.awt.Frame> {
	@Override
	default <T> T doToRoot(final MJDoToRoot<T> doToRoot) {
		return doToRoot.doToFrame(this);
	}
}
