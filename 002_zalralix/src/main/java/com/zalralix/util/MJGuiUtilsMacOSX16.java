package com.zalralix.util;

import java.awt.Desktop;

/** The platform GUI utilities of Mac OS X. */
public class MJGuiUtilsMacOSX16 extends MJGuiUtilsJava16OrLater {
	@Override
	public void pullApplicationToFront() {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_REQUEST_FOREGROUND)) {
			Desktop.getDesktop().requestForeground(true);
		} else {
			super.pullApplicationToFront();
		}
	}
}
