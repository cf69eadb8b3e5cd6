/*
 * macOS GUI helper: sets the dock icon through com.apple.eawt.Application, maps characters to
 * extended key codes with KeyEvent, and passes key/value group checks to MCKeyValueGroupUtils.
 */
package com.zalralix.util;

import com.zalralix.client.analyzer.common.MCKeyValueGroupUtils;

import java.awt.Image;
import java.awt.event.KeyEvent;

public class MJGuiUtilsMacOSX17 extends MJGuiUtilsMacOSX16 {

	@Override
	public void setApplicationIcon(final Image image) {
		final com.apple.eawt.Application application = com.apple.eawt.Application.getApplication();
		// With no Application object, the icon call is skipped.
		if (application != null) {
			application.setDockIconImage(image);
		}
	}

	@Override
	public int getExtendedKeyCodeForChar(final int c) {
		return KeyEvent.getExtendedKeyCodeForChar(c);
	}

	@Override
	public boolean isKeyOrValueGroup(final String name) {
		return MCKeyValueGroupUtils.isKeyOrValueGroup(name);
	}


}
