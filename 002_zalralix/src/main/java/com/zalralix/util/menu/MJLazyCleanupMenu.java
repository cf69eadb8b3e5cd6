package com.zalralix.util.menu;

import java.awt.Component;

import javax.swing.JMenu;

/**
 * A menu that hides separators left at its ends or next to each other when it is shown.
 */
public class MJLazyCleanupMenu extends JMenu {
	private static final long serialVersionUID = 1L;

	@Override
	public void setPopupMenuVisible(boolean visible) {
		if (visible) {
			cleanup();
		}
		super.setPopupMenuVisible(visible);
	}

	private void cleanup() {
		boolean previousWasSeparatorOrStart = true;
		Component lastVisibleSeparator = null;
		for (final Component c : getMenuComponents()) {
			if (c instanceof javax.swing.JSeparator) {
				c.setVisible(!previousWasSeparatorOrStart);
				if (c.isVisible()) {
					lastVisibleSeparator = c;
				}
				previousWasSeparatorOrStart = true;
			} else if (c.isVisible()) {
				previousWasSeparatorOrStart = false;
				lastVisibleSeparator = null;
			}
		}
		if (lastVisibleSeparator != null) {
			lastVisibleSeparator.setVisible(false);
		}
	}
}
