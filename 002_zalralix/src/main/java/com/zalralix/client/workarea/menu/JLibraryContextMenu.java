/*
 * Holds four empty menu items in a fixed order: two open items, a separator, then two copy items.
 * The getters let the tree set each item's action, text or enabled state later.
 */
package com.zalralix.client.workarea.menu;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The context menu of the menu tree; its items get their actions from the tree.
 */
public class JLibraryContextMenu extends JMenu {
	private static final long serialVersionUID = 1L;

	/**
	 * The items are created without text or action, so each one shows blank until the tree sets it
	 * up.
	 */
	private final JMenuItem openInTabMenuItem = new JMenuItem();
	private final JMenuItem openInWindowMenuItem = new JMenuItem();
	private final JMenuItem copyMenuItem = new JMenuItem();
	private final JMenuItem copyPathMenuItem = new JMenuItem();

	public JLibraryContextMenu() {
		add(openInTabMenuItem);
		add(openInWindowMenuItem);
		addSeparator();
		add(copyMenuItem);
		add(copyPathMenuItem);
	}

	public JMenuItem getOpenInTabMenuItem() {
		return openInTabMenuItem;
	}

	public JMenuItem getOpenInWindowMenuItem() {
		return openInWindowMenuItem;
	}

	public JMenuItem getCopyMenuItem() {
		return copyMenuItem;
	}

	public JMenuItem getCopyPathMenuItem() {
		return copyPathMenuItem;
	}
}
