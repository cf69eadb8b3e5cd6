/*
 * Windows/Linux GUI helper that maps characters to extended key codes through KeyEvent and passes
 * key/value group checks to MCKeyValueGroupUtils.
 */
package com.zalralix.util;

import com.zalralix.client.analyzer.common.MCKeyValueGroupUtils;

import java.awt.event.KeyEvent;

public class MJGuiUtilsWindowsLinux17 extends MJGuiUtilsJava16OrLater {

	@Override
	public int getExtendedKeyCodeForChar(final int c) {
		return KeyEvent.getExtendedKeyCodeForChar(c);
	}

	@Override
	public boolean isKeyOrValueGroup(final String name) {
		return MCKeyValueGroupUtils.isKeyOrValueGroup(name);
	}

}
