/*
 * Builds the work area's menu tree from the global data model's menu: submenus become branch
 * nodes, dialog menu items become leaves, and any submenu with no dialogs below it is dropped. The
 * tree sits on a filter model driven by the work area search field, and whenever the filtered
 * structure changes, the first visible leaf is selected. Double click, Enter, the search field's
 * open action and the context menu actions all go through openExpandCollapseSelectedPaths, which
 * opens leaves through the main object and toggles branches. A name-to-node map filled while
 * building backs findWindow and getFirstAndOnlyWindow. If the top menu has no items, a grey label
 * replaces the tree and the three tree actions stay null.
 */
package com.zalralix.client.workarea.menutree;

import com.zalralix.api.MGlobalDataModel;
import com.zalralix.api.MGlobalDataModel.BasicDialogMenuItem;
import com.zalralix.api.MGlobalDataModel.MDialogProperties;
import com.zalralix.api.MGlobalDataModel.Menu;
import com.zalralix.api.MGlobalDataModel.ParameterDialogMenuItem;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.client.MClientGlobals;
import com.zalralix.client.MJClientIconFactory;
import com.zalralix.client.MJMain;
import com.zalralix.client.dnd.MJMenuTreeGUIDragTransferHandler;
import com.zalralix.client.local.MText;
import com.zalralix.client.util.MJClientGUIUtils;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.client.workarea.MJWorkAreaFrame;
import com.zalralix.client.workarea.menu.JLibraryContextMenu;
import com.zalralix.client.workarea.menutree.MJMenuTreeGUITreeNodes.MCardOrCardTableDialogNode;
import com.zalralix.client.workarea.menutree.MJMenuTreeGUITreeNodes.MDialogTreeNode;
import com.zalralix.client.workarea.menutree.MJMenuTreeGUITreeNodes.MMenuTreeNode;
import com.zalralix.client.workarea.menutree.MJMenuTreeGUITreeNodes.MOtherDialogNode;
import com.zalralix.client.workarea.menutree.MJMenuTreeGUITreeNodes.MParameterDialogNode;
import com.zalralix.client.workarea.search.MJMenuTreeGUITreeFilterModel;
import com.zalralix.client.workarea.search.MJMenuTreeGUITreeFilterModel.Filter;
import com.zalralix.client.workarea.search.MJMenuTreeGUITreeFilterModel.FilterExpanded;
import com.zalralix.client.workarea.search.MJMenuTreeGUITreeFilterModel.MJTextFieldFilter;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MThisPlatform;
import com.zalralix.widgets.ContextMenus;
import com.zalralix.widgets.ContextMenus.Definition;
import com.zalralix.widgets.MCStdEditMenu;
import com.zalralix.widgets.MJLabel;
import com.zalralix.widgets.MJPanel;
import com.zalralix.widgets.MJTree;
import com.zalralix.widgets.StdEditMenu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings("serial")
public class MJMenuTreeGUI extends MJPanel {
	private final MGlobalDataModel globalDataModel;
	private final MJMain main;
	private final MJWorkAreaFrame workAreaFrame;
	private final Action exportTabsAction;
	private final Action importTabsAction;
	private final Action closeWorkAreaFrameAction;
	private final MText mtext;
	/**
	 * Maps each dialog item's name to its tree node. It is filled only by addDialogNodes during
	 * construction, so a later item with the same name replaces the earlier entry. Only
	 * MDialogTreeNode instances are stored.
	 */
	private final Map<String, Object> dialogMenuItems;
	/**
	 * This and the two open actions are null when the panel shows the empty-menu label instead of
	 * a tree.
	 */
	private final Action copyPathAction;
	private final Action openDialogInsideWorkarea;
	private final Action openDialogOutsideWorkarea;
	/**
	 * Either the MJTree or the fallback MJLabel; getTree and copyPathAction cast or test it
	 * accordingly.
	 */
	private final Component component;

	public MJMenuTreeGUI(final MGlobalDataModel globalDataModel, final MJMain main, final MJWorkAreaFrame workAreaFrame,
		final StdEditMenu stdEditMenu, final Action exportTabsAction, final Action importTabsAction, final Action closeWorkAreaFrameAction) {
		this.globalDataModel = globalDataModel;
		this.main = main;
		this.workAreaFrame = workAreaFrame;
		this.exportTabsAction = exportTabsAction;
		this.importTabsAction = importTabsAction;
		this.closeWorkAreaFrameAction = closeWorkAreaFrameAction;
		this.mtext = globalDataModel.getMText();
		this.dialogMenuItems = new HashMap<String, Object>();
		setBorder(null);
		setLayout(new BorderLayout());
		setFocusable(false);
		setFocusCycleRoot(false);
		setRequestFocusEnabled(false);
		setVerifyInputWhenFocusTarget(false);
		setEnabled(false);
		final Menu menutab = globalDataModel.getMenuMenu();
		// A menu whose items are all empty submenus still takes this branch and yields a tree with
		// nothing visible under the hidden root.
		if (menutab.getMenuItemCount() > 0) {
			final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
			final MJMenuTreeGUITreeFilterModel treeModel = new MJMenuTreeGUITreeFilterModel(rootNode);
			final MJTree tree = createTree(menutab, rootNode, treeModel);
			// Given to the filter so that, after a filter expands rows, the first visible leaf row
			// is selected. For rows [Sales (branch), Orders (leaf), Invoices (leaf)] row 1 is
			// chosen. The break leaves only one runnable queued, and the filter is checked again
			// when it runs.
			final FilterExpanded filterExpanded = new FilterExpanded() {
				@Override
				public void filterExpanded(final Filter filter) {
					final int rowCount = tree.getRowCount();
					for (int i = 0; i < rowCount; i++) {
						final TreePath path = tree.getPathForRow(i);
						if (path != null) {
							final Object o = path.getLastPathComponent();
							if (o instanceof TreeNode) {
								final TreeNode treeNode = (TreeNode) o;
								final boolean bLeaf = treeNode.isLeaf();
								if (bLeaf) {
									// The path came from row i, so this is normally i again; the
									// -1 test guards against a path that is no longer viewable.
									final int rowForPath = tree.getRowForPath(path);
									if (rowForPath != -1) {
										// The row number is captured now, so if rows shift before
										// the queued runnable runs, whatever then sits at that row
										// is selected.
										SwingUtilities.invokeLater(new Runnable() {
											@Override
											public void run() {
												if (filter.isFilterEnabled()) {
													tree.setSelectionRow(rowForPath);
												}
											}
										});
										break;
									}
								}
							}
						}
					}
				}
			};
			final MJMenuTreeGUITreeFilterModel.MJTextFieldFilter textFieldFilter = new MJTextFieldFilter(workAreaFrame, treeModel, tree, filterExpanded,
				workAreaFrame.getWorkAreaSearchField());
			stdEditMenu.listenOnFocus(workAreaFrame.getWorkAreaSearchField());
			stdEditMenu.listenOnTextFieldSelection(workAreaFrame.getWorkAreaSearchField());
			treeModel.setFilter(textFieldFilter);
			// Repeats the first-leaf selection whenever the model reports a structure change.
			// Because the listener is added before the first filter update below, any structure
			// change fired by that update is seen here as well.
			treeModel.addTreeModelListener(new TreeModelListener() {

				@Override
				public void treeStructureChanged(final TreeModelEvent e) {
					final int rowCount = tree.getRowCount();
					for (int i = 0; i < rowCount; i++) {
						final TreePath path = tree.getPathForRow(i);
						if (path != null) {
							final Object o = path.getLastPathComponent();
							if (o instanceof TreeNode) {
								final TreeNode treeNode = (TreeNode) o;
								final boolean bLeaf = treeNode.isLeaf();
								if (bLeaf) {
									final int rowForPath = tree.getRowForPath(path);
									if (rowForPath != -1) {
										SwingUtilities.invokeLater(new Runnable() {
											@Override
											public void run() {
												if (textFieldFilter.isFilterEnabled()) {
													tree.setSelectionRow(rowForPath);
												}
											}
										});
										break;
									}
								}
							}
						}
					}
				}

				// Only structure changes trigger reselection; removals, insertions and node
				// changes are ignored.
				@Override
				public void treeNodesRemoved(final TreeModelEvent e) {
				}

				@Override
				public void treeNodesInserted(final TreeModelEvent e) {
				}

				@Override
				public void treeNodesChanged(final TreeModelEvent e) {
				}

			});
			textFieldFilter.firstUpdateFilterAndClearTextAbstractAction();
			// The search field's clear and open controls are placeholders; here they are pointed
			// at this tree's filter and open logic.
			workAreaFrame.getWorkAreaSearchClearSearchActionPlaceHolder().setWrappedAbstractAction(textFieldFilter.getClearTextFieldAbstractAction());
			workAreaFrame.getWorkAreaSearchOpenActionPlaceHolder().setWrappedAbstractAction(new AbstractAction() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					// Enter in the search field opens or toggles the selection only while
					// filtering is active, using the separate-windows preference.
					if (textFieldFilter.isFilterEnabled()) {
						openExpandCollapseSelectedPaths(tree, globalDataModel.getPreferences().getOpenWindowsSeparately());
					}
				}
			});
			workAreaFrame.getWorkAreaMenuTreeFocusJumper().setTreeToMoveFocusFrom(tree);
			component = tree;
			tree.setDragEnabled(true);
			// Dragging a node out of the tree is handled by the drag handler, which is given the
			// work area and the environment's JNLP URL.
			tree.setTransferHandler(new MJMenuTreeGUIDragTransferHandler(workAreaFrame, globalDataModel.getEnvironment().getJNLPURL()));
			// Copies the first selected path as text. Index 0 is skipped because the root is
			// hidden, and each node's string form is joined with " > ": root/Sales/Orders gives
			// "Sales > Orders", and a single top-level node gives just its name.
			copyPathAction = new AbstractAction(mtext.CopyPath()) {
				@Override
				public void actionPerformed(final ActionEvent e) {
					final TreePath path = ((MJTree) component).getSelectionPath();
					if (path != null) {
						final StringBuilder sb = new StringBuilder();
						for (int i = 1; i < path.getPathCount(); i++) { // skipped 'root' node
							sb.append(path.getPathComponent(i));
							if (i < path.getPathCount() - 1) { // not last
								sb.append(" > ");
							}
						}
						final StringSelection selection = new StringSelection(sb.toString());
						final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
						clipboard.setContents(selection, null);
					}
				}
			};
			// These two actions ignore the separate-windows preference: inside always passes false
			// and outside always passes true.
			openDialogInsideWorkarea = new AbstractAction(mtext.OpenDialogInsideWorkarea()) {
				@Override
				public void actionPerformed(final ActionEvent e) {
					openExpandCollapseSelectedPaths(tree, false);
				}
			};
			openDialogOutsideWorkarea = new AbstractAction(mtext.OpenDialogOutsideWorkarea()) {
				@Override
				public void actionPerformed(final ActionEvent e) {
					openExpandCollapseSelectedPaths(tree, true);
				}
			};
			// Keeps both open actions enabled only while at least one selected node can be opened.
			// Row 0 was selected inside createTree before this listener existed, so updateActions
			// is called once by hand to set the initial state.
			class MJTreeSelectionListener implements TreeSelectionListener {
				public void updateActions() {
					final boolean canOpenDialogs = canOpenSelectedPaths(tree);
					openDialogInsideWorkarea.setEnabled(canOpenDialogs);
					openDialogOutsideWorkarea.setEnabled(canOpenDialogs);
				}

				@Override
				public void valueChanged(final TreeSelectionEvent e) {
					updateActions();
				}
			}
			final MJTreeSelectionListener treeSelectionListener = new MJTreeSelectionListener();
			tree.addTreeSelectionListener(treeSelectionListener);
			treeSelectionListener.updateActions();
			// Registered last because the context menu definition reads the three actions created
			// above.
			registerContextMenu((MJTree) component);
		} else {
			copyPathAction = null;
			openDialogInsideWorkarea = null;
			openDialogOutsideWorkarea = null;
			component = createLabel();
		}
		add(component);
	}

	/**
	 * Handles every selected path in one pass: leaves open their dialog, collapsed branches expand
	 * and expanded branches collapse. It returns true if any selected path had a node, which
	 * callers use to decide whether to consume the event. With no selection, it returns false and
	 * does nothing. Nodes are assumed to be DefaultMutableTreeNode.
	 */
	private boolean openExpandCollapseSelectedPaths(final JTree tree, final boolean openWindowSeperately) {
		final TreePath[] selectionPaths = tree.getSelectionPaths();
		if (selectionPaths != null) {
			boolean bFoundSelectedNode = false;
			for (final TreePath path : selectionPaths) {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				if (node != null) {
					bFoundSelectedNode = true;
					if (node.isLeaf()) {
						openDialogOrReport(node, openWindowSeperately);
					} else if (tree.isCollapsed(path)) {
						tree.expandPath(path);
					} else {
						tree.collapsePath(path);
					}
				}
			}
			if (bFoundSelectedNode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true at the first selected node that canOpenDialogOrReport accepts. A selection of
	 * only branches, or no selection, gives false, which disables both open actions.
	 */
	private boolean canOpenSelectedPaths(final JTree tree) {
		final TreePath[] selectionPaths = tree.getSelectionPaths();
		if (selectionPaths != null) {
			for (final TreePath path : selectionPaths) {
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				final boolean bCanOpen = canOpenDialogOrReport(node);
				if (bCanOpen) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only for an unconsumed event with none of Shift, Ctrl, Meta, Alt or AltGraph held, so
	 * modified clicks such as Ctrl-click for multiple selection are left to the tree's other
	 * listeners.
	 */
	private boolean isModifierFreeMouseEvent(final MouseEvent e) {
		return !e.isConsumed() && (e.getModifiersEx() & (MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK | MouseEvent.META_DOWN_MASK | MouseEvent.ALT_DOWN_MASK | MouseEvent.ALT_GRAPH_DOWN_MASK)) == 0;
	}

	/**
	 * Nodes are added before nodeStructureChanged so the model reports the full structure in one
	 * event, and only then can row 0 be selected.
	 */
	private MJTree createTree(final Menu menutab, final DefaultMutableTreeNode root, final DefaultTreeModel treeModel) {
		final MJTree tree = new MJTree(treeModel);
		tree.setCellRenderer(new TreeCellRenderer(mtext, globalDataModel.getPreferences()));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		tree.setShowsRootHandles(true);
		tree.setRootVisible(false);
		addDialogNodes(menutab, root);
		treeModel.nodeStructureChanged(root);
		tree.setSelectionRow(0);
		// The tree's existing mouse listeners are taken off so that the listener added next comes
		// first in the order.
		final MouseListener[] mouseListeners = tree.getMouseListeners();
		if (mouseListeners != null) {
			for (final MouseListener ml : mouseListeners) {
				tree.removeMouseListener(ml);
			}
		}
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// Clicks on empty space give a null path and are ignored. Click counts above two
				// fall through and do nothing here.
				final boolean bPopupTrigger = e.isPopupTrigger();
				if (isModifierFreeMouseEvent(e) || bPopupTrigger) {
					final TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (path != null) {
						final int clickCount = e.getClickCount();
						if (clickCount == 1) {
							if (MThisPlatform.getThisPlatform().isJava160OrNewer()) {
								// select the right clicked node so the popup menu acts on it
								if (!tree.isPathSelected(path) && bPopupTrigger) {
									tree.getSelectionModel().setSelectionPath(path); // sets the lead selection
								}
							} else {
								if (!tree.isPathSelected(path) && bPopupTrigger) {
									tree.getSelectionModel().setSelectionPath(path); // sets the lead selection
								} else if (tree.isPathSelected(path)) {
									// On older Java versions a plain press on an already selected
									// node is marked consumed for the listeners that follow, so
									// the current multiple selection is kept.
									e.consume();
								}
							}
						} else if (clickCount == 2 && !bPopupTrigger) {
							// leaves open their dialog, branches are expanded or collapsed
							if (openExpandCollapseSelectedPaths(tree, globalDataModel.getPreferences().getOpenWindowsSeparately())) {
								// Consumed only when some selected node was handled, so a double
								// click with nothing selected still reaches the other listeners.
								e.consume();
							}
						}
					}
				}
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				if (isModifierFreeMouseEvent(e)) {
					final TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (path != null) {
						final int clickCount = e.getClickCount();
						if (clickCount == 1) {
							// ignore
						} else if (clickCount == 2 && !e.isPopupTrigger()) {
							if (tree.isPathSelected(path)) {
								// The release of a double click on a selected node is consumed as
								// well, matching the consumed press above.
								e.consume(); // do not let other listeners handle this
							}
						}
					}
				}
			}
		});
		if (mouseListeners != null) {
			// re-add the original listeners behind this one, so they see the events it has consumed
			for (int i = mouseListeners.length - 1; i > -1; i--) {
				tree.addMouseListener(mouseListeners[i]);
			}
		}
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if (MJGuiUtils.isReturnOrEnterKeyEventPressed(e)) {
					// Enter opens the selected dialogs or expands/collapses the selected branches
					if (openExpandCollapseSelectedPaths(tree, globalDataModel.getPreferences().getOpenWindowsSeparately())) {
						e.consume();
					}
				}
			}
		});
		// Registering with the shared ToolTipManager is what makes the renderer's per-row tool
		// tips appear.
		ToolTipManager.sharedInstance().registerComponent(tree);
		return tree;
	}

	/**
	 * @return the number of dialogs added below parentNode.
	 */
	private int addDialogNodes(final Menu menu, final DefaultMutableTreeNode parentNode) {
		int menuItemsAdded = 0;
		for (int i = 0; i < menu.getMenuItemCount(); i++) {
			final MGlobalDataModel.MenuItem o = menu.getMenuItem(i);
			if (o instanceof Menu) {
				final Menu mi = (Menu) o;
				final DefaultMutableTreeNode node = new MMenuTreeNode(mi);
				final int dialogsAdded = addDialogNodes(mi, node);
				if (dialogsAdded > 0) {
					parentNode.add(node);
					menuItemsAdded += dialogsAdded;
				}
			} else if (o instanceof BasicDialogMenuItem) {
				final BasicDialogMenuItem mi = (BasicDialogMenuItem) o;
				final MDialogTreeNode node;
				// The node class is picked in this order: card or card table, stand-alone,
				// parameter, otherwise other. Stand-alone and fallback items both become
				// MOtherDialogNode.
				if (mi.getDialogProperties().isCardOrCardTableDialog()) {
					node = new MCardOrCardTableDialogNode(workAreaFrame, mi);
				} else if (mi.getDialogProperties().isStandAloneDialog()) {
					node = new MOtherDialogNode(workAreaFrame, mi);
				} else if (mi.getDialogProperties().isParameterDialog()) {
					node = new MParameterDialogNode(workAreaFrame, mi);
				} else {
					node = new MOtherDialogNode(workAreaFrame, mi);
				}
				parentNode.add(node);
				dialogMenuItems.put(mi.getName(), node);
				menuItemsAdded++;
			}
		}
		return menuItemsAdded;
	}

	/**
	 * Shown instead of the tree when the menu has no items: fixed centered italic HTML text in mid
	 * grey (128, 128, 128).
	 */
	private MJLabel createLabel() {
		final MJLabel label = new MJLabel();
		label.setText("<html><center><i>The menu tree is empty.<br>The reason is that you do not have<br>access to any windows.</i></center></html>");
		label.setForeground(new Color(128, 128, 128));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		return label;
	}

	private void registerContextMenu(final MJTree tree) {
		new MCStdEditMenu(tree, mtext);
		// The definition runs each time the popup is requested, so every popup gets fresh menu
		// items bound to the shared actions.
		final Definition contextMenuDefinition = new Definition() {
			@Override
			public JMenu getMenu(final JComponent invoker, final Point position) {
				final MCStdEditMenu stdEditMenu = new MCStdEditMenu(tree, mtext);
				final JLibraryContextMenu popupMenu = new JLibraryContextMenu();
				tree.getLastSelectedPathComponent();
				// With the separate-windows preference on, the open-in-tab item runs the outside
				// action and the open-in-window item runs the inside action; with it off they are
				// bound the other way round.
				if (globalDataModel.getPreferences().getOpenWindowsSeparately()) {
					popupMenu.getOpenInTabMenuItem().setAction(openDialogOutsideWorkarea);
					popupMenu.getOpenInWindowMenuItem().setAction(openDialogInsideWorkarea);
				} else {
					popupMenu.getOpenInTabMenuItem().setAction(openDialogInsideWorkarea);
					popupMenu.getOpenInWindowMenuItem().setAction(openDialogOutsideWorkarea);
				}
				popupMenu.getCopyMenuItem().setAction(stdEditMenu.getCopyAction());
				popupMenu.getCopyPathMenuItem().setAction(copyPathAction);
				return popupMenu;
			}
		};
		final boolean autoRegisterAsChild = true;
		ContextMenus.instance().registerContextMenu(tree, contextMenuDefinition, autoRegisterAsChild);
	}

	/**
	 * Non-leaves and nodes without a dialog item do nothing. A frame is used when separate windows
	 * are requested or the dialog is a stand-alone file dialog. Otherwise only card, card table
	 * and parameter dialogs open in a panel, with the work area's close, export and import actions
	 * and the dialog cache preference; other kinds do nothing.
	 */
	private void openDialogOrReport(final DefaultMutableTreeNode treeNode, final boolean openWindowSeperately) {
		if (treeNode != null && treeNode.isLeaf() && treeNode.getUserObject() instanceof BasicDialogMenuItem) {
			final BasicDialogMenuItem menuItem = (BasicDialogMenuItem) treeNode.getUserObject();
			final MDialogProperties dialogProperties = menuItem.getDialogProperties();
			try {
				if (openWindowSeperately || (dialogProperties.isStandAloneDialog() && dialogProperties.isFileDialog())) {
					main.openDialogInFrame(menuItem.getName(), "", dialogProperties, true, false);
				} else {
					final MPreferences preferences = globalDataModel.getPreferences();
					if (dialogProperties.isCardOrCardTableDialog()) {
						main.openDialogInPanel(menuItem.getName(), menuItem.getTitle(), "", closeWorkAreaFrameAction, exportTabsAction, importTabsAction,
							dialogProperties, preferences.getUseDialogCache(), true, true);
					} else if (dialogProperties.isParameterDialog()) {
						main.openDialogInPanel(menuItem.getName(), menuItem.getTitle(), "", closeWorkAreaFrameAction, exportTabsAction, importTabsAction,
							dialogProperties, preferences.getUseDialogCache(), true, true);
					}
				}
			} catch (final NotLoggedInException e) {
				// Login and external errors are handed to the client's global handler instead of
				// leaving the Swing event handler.
				MClientGlobals.caughtException(e);
			} catch (final MExternalError e) {
				MClientGlobals.caughtException(e);
			}
		}
	}

	private boolean canOpenDialogOrReport(final DefaultMutableTreeNode treeNode) {
		if (treeNode != null && treeNode.isLeaf() && treeNode.getUserObject() instanceof BasicDialogMenuItem) {
			// Stand-alone file dialogs can always be opened, since they always open in a frame.
			// Other file dialogs can never be opened from here. Otherwise a leaf can be opened only if
			// it is a card, card table or parameter dialog. This keeps the open actions disabled
			// for leaves that openDialogOrReport would not open inside the workarea.
			final MDialogProperties dialogProperties = ((BasicDialogMenuItem) treeNode.getUserObject()).getDialogProperties();
			if (dialogProperties.isStandAloneDialog() && dialogProperties.isFileDialog()) {
				return true;
			}
			return !((BasicDialogMenuItem) treeNode.getUserObject()).getDialogProperties().isFileDialog()
					&& (((BasicDialogMenuItem) treeNode.getUserObject()).getDialogProperties().isCardOrCardTableDialog()
					|| ((BasicDialogMenuItem) treeNode.getUserObject()).getDialogProperties().isParameterDialog());
		}
		return false;
	}

	/**
	 * Looks up a dialog item by its menu name. Returns null for an unknown name, and always null
	 * when the panel shows the label, since the map is then empty.
	 */
	public BasicDialogMenuItem findWindow(final String dialogName) {
		final Object node = dialogMenuItems.get(dialogName);
		if (node != null && node instanceof DefaultMutableTreeNode) {
			return (BasicDialogMenuItem) ((DefaultMutableTreeNode) node).getUserObject();
		}
		return null;
	}

	/**
	 * Returns the item only when the whole tree holds exactly one dialog; with two dialogs, or
	 * none, it returns null.
	 */
	public BasicDialogMenuItem getFirstAndOnlyWindow() {
		if (dialogMenuItems.size() == 1) {
			final Object node = dialogMenuItems.values().iterator().next();
			if (node != null && node instanceof DefaultMutableTreeNode) {
				return (BasicDialogMenuItem) ((DefaultMutableTreeNode) node).getUserObject();
			}
		}
		return null;
	}

	/**
	 * Renders every row in a plain font. Parameter dialog items get the parameter icon and others
	 * get the leaf or branch icon. Leaves get a tool tip picked from the separate-windows
	 * preference, which is read on each render, so a changed preference shows on the next repaint.
	 */
	@SuppressWarnings("serial")
	private static class TreeCellRenderer extends DefaultTreeCellRenderer {

		private final Icon dialogIcon = MJClientIconFactory.getTreeLeafIcon();
		private final Icon parameterIcon = MJClientIconFactory.getTreeLeafIcon();
		private final Icon dialogGroupIcon = MJClientIconFactory.getTreeBranchIcon();
		private final Icon notificationIcon = MJClientGUIUtils.getIcon("notificationIcon");
		private final Icon notificationGroupIcon = MJClientGUIUtils.getIcon("notificationGroupIcon");
		private final MText mText;
		private final MPreferences preferences;

		TreeCellRenderer(final MText mText, final MPreferences preferences) {
			this.mText = mText;
			this.preferences = preferences;
			// Widens the gap between icon and text by 2 pixels over the default.
			setIconTextGap(getIconTextGap() + 2);
		}

		@Override
		public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded,
			final boolean leaf, final int row, final boolean hasFocus) {
			final Component rendered = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			setFont(getFont().deriveFont(Font.PLAIN));
			if (value instanceof DefaultMutableTreeNode) {
				if (((DefaultMutableTreeNode) value).getUserObject() instanceof ParameterDialogMenuItem) {
					setIcon(parameterIcon);
					setToolTipText(preferences.getOpenWindowsSeparately() ? mText.ToolTipDoubleClickToOpenOutsideMenuOrDragOntoWorkArea()
						: mText.ToolTipDoubleClickToOpenInsideMenuOrDragOntoWorkArea());
				} else {
					setIcon(leaf ? dialogIcon : dialogGroupIcon);
					setToolTipText(leaf ? (preferences.getOpenWindowsSeparately() ? mText.ToolTipDoubleClickToOpenOutsideMenuOrDragOntoWorkArea()
					: mText.ToolTipDoubleClickToOpenInsideMenuOrDragOntoWorkArea()) : null);
				}
			} else {
				setIcon(leaf ? dialogIcon : dialogGroupIcon);
				setToolTipText(leaf ? (preferences.getOpenWindowsSeparately() ? mText.ToolTipDoubleClickToOpenOutsideMenuOrDragOntoWorkArea()
				: mText.ToolTipDoubleClickToOpenInsideMenuOrDragOntoWorkArea()) : null);
			}
			return rendered;
		}

		/**
		 * Computes the x offset where the text begins: icon width plus the gap minus 1, never
		 * adding a negative gap. For a 16-pixel icon with gap 6 this gives 21. It returns 0 when
		 * there is no icon or no text.
		 */
		private int getLabelStart() {
			final Icon currentI = getIcon();
			if (currentI != null && getText() != null) {
				return currentI.getIconWidth() + Math.max(0, getIconTextGap() - 1);
			} else {
				return 0;
			}
		}
	}

	/**
	 * Returns null when the panel shows the empty-menu label instead of a tree.
	 */
	public JTree getTree() {
		if (component instanceof JTree) {
			return (JTree) component;
		}
		return null;
	}

}
