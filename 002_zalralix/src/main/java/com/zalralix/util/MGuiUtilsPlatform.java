package com.zalralix.util;

import java.awt.Image;

/** What the GUI does differently by platform. */
public abstract class MGuiUtilsPlatform {
	/** Shows image as the application's icon (the dock icon on Mac OS X). */
	public abstract void setApplicationIcon(Image image);

	/** @return the extended key code of the key that types c. */
	public abstract int getExtendedKeyCodeForChar(int c);

	/** @return true if name is the name of a key or value group of an analyzer report. */
	public abstract boolean isKeyOrValueGroup(String name);

	/** Brings the application in front of the other applications. */
	public abstract void pullApplicationToFront();
}
