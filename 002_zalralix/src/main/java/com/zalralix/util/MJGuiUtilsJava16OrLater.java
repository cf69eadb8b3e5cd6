package com.zalralix.util;

import java.awt.Frame;
import java.awt.Image;
import java.awt.event.KeyEvent;

/** The platform GUI utilities of Windows and Linux. */
public class MJGuiUtilsJava16OrLater extends MGuiUtilsPlatform {
	@Override
	public void setApplicationIcon(final Image image) {
		for (final Frame f : Frame.getFrames()) {
			f.setIconImage(image);
		}
	}

	@Override
	public int getExtendedKeyCodeForChar(final int c) {
		return KeyEvent.getExtendedKeyCodeForChar(c);
	}

	@Override
	public boolean isKeyOrValueGroup(final String name) {
		return false;
	}

	@Override
	public void pullApplicationToFront() {
		for (final Frame f : Frame.getFrames()) {
			if (f.isShowing()) {
				f.toFront();
			}
		}
	}
}
