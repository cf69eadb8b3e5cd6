package com.zalralix.util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/** Window helpers. */
public final class MJWindowUtil {
	private MJWindowUtil() {
	}

	/** True while a modal dialog is showing. */
	public static boolean anyWindowsOwnedModal() {
		for (final Window w : Window.getWindows()) {
			if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal()) {
				return true;
			}
		}
		return false;
	}

	/** The screen area windows may use, without task bars and docks. */
	public static Rectangle getAvailableScreenBounds() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}

	/** Shows the frame, restored if it was iconified, in front of the others. */
	public static void moveFrameToFront(final Frame frame) {
		if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) {
			frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
		}
		frame.setVisible(true);
		frame.toFront();
		frame.requestFocus();
	}
}
