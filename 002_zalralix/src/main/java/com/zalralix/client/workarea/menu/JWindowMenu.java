/*
 * Builds the Window menu: initComponents creates seven items and seven actions, wires each item to
 * one action, and adds them in a fixed order with separators. Getters expose the action instances,
 * so other code can enable or change an entry through the object its item listens to. A
 * JDictionary is bound to the menu itself with the "WindowMenu" key and JMenu.setText as its
 * method for the menu title.
 */
package com.zalralix.client.workarea.menu;

import com.zalralix.client.action.window.MJBringAllToFrontAction;
import com.zalralix.client.action.window.MJCascadeAction;
import com.zalralix.client.action.window.MJCloseAllAction;
import com.zalralix.client.action.window.MJIconizeAction;
import com.zalralix.client.action.window.MJMaximizeAction;
import com.zalralix.client.action.window.MJMinimizeAction;
import com.zalralix.client.action.window.MJShowMenuAction;
import com.zalralix.client.local.JDictionary;
import com.zalralix.client.local.JMTextMethod;
import com.zalralix.client.local.JMethod;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class JWindowMenu
		extends JMenu {

	/**
	 * Items are private and not exposed; outside code reaches an entry only through its action
	 * getter.
	 */
	private JMenuItem menuMenuItem;
	private JMenuItem minimizeMenuItem;
	private JMenuItem maximizeMenuItem;
	private JMenuItem iconizeMenuItem;
	private JMenuItem cascadeMenuItem;
	private JMenuItem bringAllToFrontMenuItem;
	private JMenuItem closeAllMenuItem;
	private MJBringAllToFrontAction bringAllToFrontAction;
	private MJCascadeAction cascadeAction;
	private MJCloseAllAction closeAllAction;
	private MJIconizeAction iconizeAction;
	private MJMaximizeAction maximizeAction;
	private MJMinimizeAction minimizeAction;
	private MJShowMenuAction showMenuAction;
	/**
	 * Set up last in initComponents, after every item has been added.
	 */
	private JDictionary windowMenuName;

	/** Creates new form JWindowMenu */
	public JWindowMenu() {
		initComponents();
	}

	/**
	 * Each getter returns the one instance wired to its item; all are non-null after construction.
	 */
	public MJBringAllToFrontAction getBringAllToFrontAction() {
		return bringAllToFrontAction;
	}

	public MJCascadeAction getCascadeAction() {
		return cascadeAction;
	}

	public MJCloseAllAction getCloseAllAction() {
		return closeAllAction;
	}

	public MJIconizeAction getIconizeAction() {
		return iconizeAction;
	}

	public MJMaximizeAction getMaximizeAction() {
		return maximizeAction;
	}

	public MJMinimizeAction getMinimizeAction() {
		return minimizeAction;
	}

	public MJShowMenuAction getShowMenuAction() {
		return showMenuAction;
	}

	/**
	 * Runs once from the constructor; the add calls fix the visible order: Menu, then
	 * minimize/maximize/iconize, cascade, and bring-all-to-front with close-all, each group split
	 * by a separator.
	 */
	private void initComponents() {
		this.menuMenuItem = new JMenuItem();
		this.minimizeMenuItem = new JMenuItem();
		this.maximizeMenuItem = new JMenuItem();
		this.iconizeMenuItem = new JMenuItem();
		this.cascadeMenuItem = new JMenuItem();
		this.bringAllToFrontMenuItem = new JMenuItem();
		this.closeAllMenuItem = new JMenuItem();
		this.bringAllToFrontAction = new MJBringAllToFrontAction();
		this.cascadeAction = new MJCascadeAction();
		this.closeAllAction = new MJCloseAllAction();
		this.iconizeAction = new MJIconizeAction();
		this.maximizeAction = new MJMaximizeAction();
		this.minimizeAction = new MJMinimizeAction();
		this.showMenuAction = new MJShowMenuAction();
		this.windowMenuName = new JDictionary();
		setText("#Window#");
		// As with any JMenuItem, setAction overwrites this placeholder with the action's NAME
		// value, so the label shown comes from showMenuAction.
		this.menuMenuItem.setText("#Menu#");
		this.menuMenuItem.setAction(this.showMenuAction);
		add(this.menuMenuItem);
		addSeparator();
		this.minimizeMenuItem.setText("#Minimize#");
		this.minimizeMenuItem.setAction(this.minimizeAction);
		add(this.minimizeMenuItem);
		this.maximizeMenuItem.setText("#Maximize#");
		this.maximizeMenuItem.setAction(this.maximizeAction);
		add(this.maximizeMenuItem);
		this.iconizeMenuItem.setText("#Iconize#");
		this.iconizeMenuItem.setAction(this.iconizeAction);
		add(this.iconizeMenuItem);
		addSeparator();
		this.cascadeMenuItem.setText("#Cascade#");
		this.cascadeMenuItem.setAction(this.cascadeAction);
		add(this.cascadeMenuItem);
		addSeparator();
		this.bringAllToFrontMenuItem.setText("#Bring All To Front#");
		this.bringAllToFrontMenuItem.setAction(this.bringAllToFrontAction);
		add(this.bringAllToFrontMenuItem);
		this.closeAllMenuItem.setText("#Close All#");
		this.closeAllMenuItem.setAction(this.closeAllAction);
		add(this.closeAllMenuItem);
		// The target class and method are given as strings, so the compiler does not check them.
		this.windowMenuName.setObject(this);
		this.windowMenuName.setMethod(new JMethod("javax.swing.JMenu", "setText"));
		this.windowMenuName.setTextMethod(new JMTextMethod("WindowMenu"));
	}
}
