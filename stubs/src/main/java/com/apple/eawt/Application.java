// Stand-in for Apple's com.apple.eawt.Application (macOS only, served nowhere): only the members this project calls.
package com.apple.eawt;

import java.awt.Image;
import java.awt.Taskbar;

/**
 * Sets the dock icon through java.awt.Taskbar, where the platform supports it.
 */
public class Application {

	private static final Application INSTANCE = new Application();

	private Application() {
	}

	public static Application getApplication() {
		return INSTANCE;
	}

	public void setDockIconImage(Image image) {
		if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
			Taskbar.getTaskbar().setIconImage(image);
		}
	}
}
