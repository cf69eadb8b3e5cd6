/*
 * Builds a Copy action for one component that forwards to Swing's shared transfer-handler copy
 * action. For a JTree, the action is enabled only while rows are selected.
 */
package com.zalralix.widgets;

import com.zalralix.client.local.MText;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The edit actions of one component that is not a text field, e.g. a tree: Copy hands the
 * selection to the component's transfer handler.
 */
public class MCStdEditMenu {
	private final Action copyAction;

	public MCStdEditMenu(final JComponent component, MText mtext) {
		// The shared copy action acts on the source of the event it receives, so the event built
		// below must name this component.
		final Action transferCopy = TransferHandler.getCopyAction();
		copyAction = new AbstractAction(mtext.CopyMenu()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passes the shared action's own name as the command so the transfer handler
				// treats the call as its standard copy.
				transferCopy.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, (String)transferCopy.getValue(Action.NAME)));
			}
		};
		// Components other than JTree get no tracking, so their Copy stays enabled, as
		// AbstractAction starts that way.
		if (component instanceof JTree) {
			final JTree tree = (JTree)component;
			// Sets the initial state, because the listener below reacts only to later selection
			// changes.
			copyAction.setEnabled(tree.getSelectionCount() > 0);
			tree.addTreeSelectionListener(new TreeSelectionListener() {
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					copyAction.setEnabled(tree.getSelectionCount() > 0);
				}
			});
		}
	}

	public Action getCopyAction() {
		return copyAction;
	}
}
