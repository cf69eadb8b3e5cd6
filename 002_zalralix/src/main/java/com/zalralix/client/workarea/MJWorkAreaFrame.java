/*
 * Lays out the main window as a split pane and exposes its search field, placeholder actions and
 * focus jumper so other code can wire the search after construction. Enter in the search field
 * fires the open placeholder, Escape fires the clear placeholder, and Down moves the focus into
 * whichever tree was set on the jumper. The close-all-tabs action follows the tab count through a
 * container listener. Static helpers save and restore which tree groups are expanded as lists of
 * path names, and the frame keeps the last saved list for other code.
 */
package com.zalralix.client.workarea;

import com.zalralix.client.MJFrameHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The main window: the menu library (search field and menu tree) on the left, the dialogs opened
 * inside it as tabs on the right.
 */
public class MJWorkAreaFrame extends JFrame implements MJFrameHandler.MIFrame, MJFrameHandler.MIFrameSaveState {
	private static final long serialVersionUID = 1L;

	/** An action whose work is set later by the part that owns it; disabled until then. */
	public static class MJActionPlaceHolder extends AbstractAction {
		private static final long serialVersionUID = 1L;
		/**
		 * This field is null until setWrappedAbstractAction is called, and actionPerformed does
		 * nothing while it is null.
		 */
		private AbstractAction wrapped;

		MJActionPlaceHolder() {
			setEnabled(false);
		}

		public void setWrappedAbstractAction(AbstractAction wrapped) {
			this.wrapped = wrapped;
			setEnabled(wrapped != null && wrapped.isEnabled());
			if (wrapped != null) {
				// On any property change of the wrapped action, the placeholder reads the enabled
				// state of the current wrapped action again, so buttons bound to the placeholder
				// enable and disable along with it.
				wrapped.addPropertyChangeListener(evt -> setEnabled(this.wrapped != null && this.wrapped.isEnabled()));
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The enabled state is checked here as well, because the Escape handler in the
			// constructor calls actionPerformed directly and so skips any check a button would
			// make.
			if (wrapped != null && wrapped.isEnabled()) {
				wrapped.actionPerformed(e);
			}
		}
	}

	/** Moves the focus from the search field down into the menu tree. */
	public static class MJMenuTreeFocusJumper extends KeyAdapter {
		private JTree tree;

		public void setTreeToMoveFocusFrom(JTree tree) {
			this.tree = tree;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (tree != null && e.getKeyCode() == KeyEvent.VK_DOWN) {
				tree.requestFocusInWindow();
				// The first row is selected only when nothing is selected yet, so the arrow keys
				// work in the tree at once and an existing selection is kept.
				if (tree.getSelectionCount() == 0 && tree.getRowCount() > 0) {
					tree.setSelectionRow(0);
				}
				// Consuming the event stops the text field from also handling the Down key.
				e.consume();
			}
		}
	}

	private final JTextField workAreaSearchField = new JTextField(20);
	private final MJActionPlaceHolder workAreaSearchClearSearchActionPlaceHolder = new MJActionPlaceHolder();
	private final MJActionPlaceHolder workAreaSearchOpenActionPlaceHolder = new MJActionPlaceHolder();
	private final MJMenuTreeFocusJumper workAreaMenuTreeFocusJumper = new MJMenuTreeFocusJumper();
	private final JPanel libraryPanel = new JPanel(new BorderLayout());
	private final JTabbedPane tabs = new JTabbedPane();
	private final Action closeAllTabsAction;
	/**
	 * This list is null until other code sets it through the setter.
	 */
	private List<String> lastSearchBackupDialogLibraryInnerShelfStates;

	public MJWorkAreaFrame(String title, String closeAllTabsText) {
		super(title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// A JTextField fires its action listeners on Enter, so pressing Enter runs the open
		// placeholder.
		workAreaSearchField.addActionListener(workAreaSearchOpenActionPlaceHolder);
		workAreaSearchField.addKeyListener(workAreaMenuTreeFocusJumper);
		workAreaSearchField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					// The placeholder ignores this call while it wraps no action, or only a
					// disabled one.
					workAreaSearchClearSearchActionPlaceHolder.actionPerformed(new ActionEvent(workAreaSearchField, ActionEvent.ACTION_PERFORMED, null));
				}
			}
		});
		final JPanel left = new JPanel(new BorderLayout());
		left.add(workAreaSearchField, BorderLayout.NORTH);
		left.add(libraryPanel, BorderLayout.CENTER);
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, tabs), BorderLayout.CENTER);
		closeAllTabsAction = new AbstractAction(closeAllTabsText) {
			@Override
			public void actionPerformed(ActionEvent e) {
				tabs.removeAll();
				// The action disables itself at once, and the container listener also sets it to
				// disabled as the tabs are removed.
				setEnabled(false);
			}
		};
		closeAllTabsAction.setEnabled(false);
		// The close-all action stays enabled only while at least one tab is open, whether tabs
		// come through addTab or are removed by any code.
		tabs.addContainerListener(new java.awt.event.ContainerAdapter() {
			@Override
			public void componentAdded(java.awt.event.ContainerEvent e) {
				closeAllTabsAction.setEnabled(tabs.getTabCount() > 0);
			}

			@Override
			public void componentRemoved(java.awt.event.ContainerEvent e) {
				closeAllTabsAction.setEnabled(tabs.getTabCount() > 0);
			}
		});
	}

	/** Puts the menu library (the menu tree) into the left side. */
	public void setLibrary(Component library) {
		libraryPanel.removeAll();
		libraryPanel.add(library, BorderLayout.CENTER);
		// Revalidating lays the panel out again so that the replaced library shows.
		libraryPanel.revalidate();
	}

	/** Opens a dialog's panel as a tab and selects it. */
	public void addTab(String title, Component panel) {
		tabs.addTab(title, panel);
		tabs.setSelectedComponent(panel);
	}

	public JTextField getWorkAreaSearchField() {
		return workAreaSearchField;
	}

	public MJActionPlaceHolder getWorkAreaSearchClearSearchActionPlaceHolder() {
		return workAreaSearchClearSearchActionPlaceHolder;
	}

	public MJActionPlaceHolder getWorkAreaSearchOpenActionPlaceHolder() {
		return workAreaSearchOpenActionPlaceHolder;
	}

	public MJMenuTreeFocusJumper getWorkAreaMenuTreeFocusJumper() {
		return workAreaMenuTreeFocusJumper;
	}

	public List<String> getLastSearchBackupDialogLibraryInnerShelfStates() {
		return lastSearchBackupDialogLibraryInnerShelfStates;
	}

	public void setLastSearchBackupDialogLibraryInnerShelfStates(List<String> states) {
		this.lastSearchBackupDialogLibraryInnerShelfStates = states;
	}

	/**
	 * The expanded groups (inner shelves) of the library tree, each as its path of titles joined
	 * with " > ".
	 */
	public static List<String> getLibraryInnerShelfStates(JTree tree) {
		final List<String> states = new ArrayList<String>();
		// Only visible rows are walked, so a group inside a collapsed parent is not recorded. For
		// example, with root and its child A expanded, the result is ["root", "root > A"].
		for (int row = 0; row < tree.getRowCount(); row++) {
			final TreePath path = tree.getPathForRow(row);
			if (tree.isExpanded(path)) {
				states.add(pathName(path));
			}
		}
		return states;
	}

	/** Expands exactly the groups named in states and collapses the others. */
	public static void setLibraryInnerShelfStates(JTree tree, List<String> states) {
		// Rows change while expanding and collapsing, so the bottom rows are handled first.
		for (int row = tree.getRowCount() - 1; row >= 0; row--) {
			final TreePath path = tree.getPathForRow(row);
			// Leaves are skipped because they cannot be expanded.
			if (!tree.getModel().isLeaf(path.getLastPathComponent()) && !states.contains(pathName(path))) {
				tree.collapsePath(path);
			}
		}
		// The row count is read on each pass because expanding a group adds its children as rows,
		// which this same loop then checks. With ["root", "root > A"], root expands first, then
		// "root > A" becomes a later row and is expanded as well.
		for (int row = 0; row < tree.getRowCount(); row++) {
			final TreePath path = tree.getPathForRow(row);
			if (states.contains(pathName(path))) {
				tree.expandPath(path);
			}
		}
	}

	private static String pathName(TreePath path) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < path.getPathCount(); i++) {
			if (i > 0) sb.append(" > ");
			// Each node's toString is used, so two groups with equal titles under the same parent
			// get the same name and share their state.
			sb.append(path.getPathComponent(i));
		}
		return sb.toString();
	}

	@Override
	public boolean isClosedByCloseAllWindows() {
		return false;
	}

	@Override
	public Action getCloseAllTabsAction() {
		return closeAllTabsAction;
	}

	/** @return whether any tab holds a dirty dialog */
	@Override
	public boolean isDirty() {
		// Only direct tab components that implement MIFrameSaveState are asked, and the first
		// dirty one ends the search. With no tabs the result is false.
		for (final Component c : tabs.getComponents()) {
			if (c instanceof MJFrameHandler.MIFrameSaveState && ((MJFrameHandler.MIFrameSaveState)c).isDirty()) {
				return true;
			}
		}
		return false;
	}
}
