/*
 * Selected tree paths become a StringSelection for the copy action only; a node is taken only when
 * it is a DefaultMutableTreeNode holding a BasicDialogMenuItem, and other nodes are skipped
 * without trace.
 */
package com.zalralix.client.dnd;

import com.zalralix.api.MGlobalDataModel.BasicDialogMenuItem;
import com.zalralix.client.workarea.MJWorkAreaFrame;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drags and copies the dialogs selected in the menu tree as text: one dialog name per line, each
 * behind the client's start address when it has one.
 */
public class MJMenuTreeGUIDragTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	private final String jnlpUrl;

	/**
	 * workAreaFrame is not kept; only the start address is stored.
	 */
	public MJMenuTreeGUIDragTransferHandler(MJWorkAreaFrame workAreaFrame, String jnlpUrl) {
		this.jnlpUrl = jnlpUrl;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		if (!(c instanceof JTree)) {
			return null;
		}
		final TreePath[] paths = ((JTree)c).getSelectionPaths();
		// JTree gives null selection paths when nothing is selected, so no transferable is made.
		if (paths == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (final TreePath path : paths) {
			final Object node = path.getLastPathComponent();
			if (node instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode)node).getUserObject() instanceof BasicDialogMenuItem) {
				// The separator goes before every line except the first, so the text never ends
				// with a newline.
				if (sb.length() > 0) sb.append('\n');
				// With jnlpUrl "base" and a dialog named "Orders" the line reads "base#Orders"; a
				// null or empty address leaves just "Orders".
				if (jnlpUrl != null && jnlpUrl.length() > 0) sb.append(jnlpUrl).append('#');
				sb.append(((BasicDialogMenuItem)((DefaultMutableTreeNode)node).getUserObject()).getName());
			}
		}
		// Returning null tells TransferHandler there is nothing to export, so a selection without
		// any dialog starts no drag or copy.
		return sb.length() > 0 ? new StringSelection(sb.toString()) : null;
	}
}
