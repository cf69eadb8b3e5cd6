package com.zalralix.client.workarea.menutree;

import com.zalralix.api.MGlobalDataModel.BasicDialogMenuItem;
import com.zalralix.api.MGlobalDataModel.Menu;
import com.zalralix.client.workarea.MJWorkAreaFrame;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The nodes of the menu tree: menus, and dialogs by the way they open.
 */
public final class MJMenuTreeGUITreeNodes {
	private MJMenuTreeGUITreeNodes() {
	}

	public static class MMenuTreeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;

		public MMenuTreeNode(Menu menu) {
			super(menu, true);
		}

		public Menu getMenu() {
			return (Menu)getUserObject();
		}
	}

	/** A dialog of the menu; the user object is its menu item. */
	public abstract static class MDialogTreeNode extends DefaultMutableTreeNode {
		private static final long serialVersionUID = 1L;

		MDialogTreeNode(BasicDialogMenuItem menuItem) {
			super(menuItem, false);
		}

		public BasicDialogMenuItem getMenuItem() {
			return (BasicDialogMenuItem)getUserObject();
		}
	}

	public static class MCardOrCardTableDialogNode extends MDialogTreeNode {
		private static final long serialVersionUID = 1L;

		public MCardOrCardTableDialogNode(MJWorkAreaFrame workAreaFrame, BasicDialogMenuItem menuItem) {
			super(menuItem);
		}
	}

	public static class MParameterDialogNode extends MDialogTreeNode {
		private static final long serialVersionUID = 1L;

		public MParameterDialogNode(MJWorkAreaFrame workAreaFrame, BasicDialogMenuItem menuItem) {
			super(menuItem);
		}
	}

	/** Stand-alone and other dialogs, which open in their own window. */
	public static class MOtherDialogNode extends MDialogTreeNode {
		private static final long serialVersionUID = 1L;

		public MOtherDialogNode(MJWorkAreaFrame workAreaFrame, BasicDialogMenuItem menuItem) {
			super(menuItem);
		}
	}
}
