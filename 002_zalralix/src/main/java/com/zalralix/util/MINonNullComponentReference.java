package com.zalralix.util;

import java.awt.Component;

import javax.annotation.Nonnull;

/** A component that is known not to be null, used as the owner of dialogs. */
public interface MINonNullComponentReference<C extends Component> {
	/** Chooses what to do by the kind of window the component is, or lies in. */
	interface MJDoToRoot<T> {
		T doToApplet(@Nonnull MINonNullAppletReference comp);

		T doToWindow(@Nonnull MINonNullWindowReference comp);

		T doToFrame(@Nonnull MINonNullFrameReference comp);

		T doToDialog(@Nonnull MINonNullDialogReference comp);

		T doToEverythingElse(Component comp, @Nonnull MINonNullFrameReference rootFrame);
	}

	@Nonnull
	C get();

	<T> T doToRoot(MJDoToRoot<T> doToRoot);
}
