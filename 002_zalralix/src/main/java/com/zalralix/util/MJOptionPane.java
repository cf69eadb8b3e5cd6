package com.zalralix.util;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/** Option panes owned by a component reference. */
public final class MJOptionPane {
	private MJOptionPane() {
	}

	public static void showMessageDialog(final MINonNullComponentReference<?> owner, final Object message, final String title, final int messageType) {
		JOptionPane.showMessageDialog(owner.get(), message, title, messageType);
	}

	/** @return the index of the chosen option, or JOptionPane.CLOSED_OPTION */
	public static int showOptionDialog(final MINonNullComponentReference<?> owner, final Object message, final String title, final int optionType,
			final int messageType, final Icon icon, final Object[] options, final Object initialValue) {
		return JOptionPane.showOptionDialog(owner.get(), message, title, optionType, messageType, icon, options, initialValue);
	}
}
