package com.zalralix.util;

/** A dialog that is known not to be null. */
public interface MINonNullDialogReference extends MINonNullComponentReference<java.awt.Dialog> {
	@Override
	default <T> T doToRoot(final MJDoToRoot<T> doToRoot) {
		return doToRoot.doToDialog(this);
	}
}
