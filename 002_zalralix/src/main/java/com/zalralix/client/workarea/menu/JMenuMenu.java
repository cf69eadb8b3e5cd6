/*
 * Menu titled "#Menu#" whose only content is a JDictionary bound to itself with a setText target
 * named by class; unlike the File and Window menus, no text key is set.
 */
package com.zalralix.client.workarea.menu;

import com.zalralix.client.local.JDictionary;
import com.zalralix.client.local.JMethod;

import javax.swing.JMenu;

public class JMenuMenu
		extends JMenu {

	private JDictionary menMenuName;

	/** Creates new form JMenuMenu */
	public JMenuMenu() {
		initComponents();
	}

	private void initComponents() {
		this.menMenuName = new JDictionary();
		setText("#Menu#");
		this.menMenuName.setObject(this);
		this.menMenuName.setMethod(new JMethod("com.zalralix.util.menu.MJLazyBuildMenu", "setText"));
	}
}
