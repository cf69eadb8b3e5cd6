package com.zalralix.util;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/** The look and feel of the client: the platform's own, with the client's button texts. */
public final class MJLookAndFeelUtil {
	private static volatile boolean zalralixLookAndFeelCreated;

	private MJLookAndFeelUtil() {
	}

	/** Sets the platform's look and feel as the client's. */
	public static void setZalralixLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			zalralixLookAndFeelCreated = true;
		} catch (final ReflectiveOperationException | UnsupportedLookAndFeelException e) {
			throw new MInternalError(e);
		}
	}

	public static void setLookAndFeel(final LookAndFeel lookAndFeel) {
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (final UnsupportedLookAndFeelException e) {
			throw new MInternalError(e);
		}
	}

	public static boolean isZalralixLookAndFeelCreated() {
		return zalralixLookAndFeelCreated;
	}

	/** True while the client's look and feel is the one in use. */
	public static boolean isZalralixLookAndFeel() {
		return zalralixLookAndFeelCreated && UIManager.getLookAndFeel() != null
				&& UIManager.getLookAndFeel().getClass().getName().equals(UIManager.getSystemLookAndFeelClassName());
	}

	/** The texts of the option panes' and file choosers' buttons, in the user's language. */
	public static void setLookAndFeelTexts(final String ok, final String cancel, final String yes, final String no) {
		UIManager.put("OptionPane.okButtonText", ok);
		UIManager.put("OptionPane.cancelButtonText", cancel);
		UIManager.put("OptionPane.yesButtonText", yes);
		UIManager.put("OptionPane.noButtonText", no);
		UIManager.put("FileChooser.cancelButtonText", cancel);
	}
}
