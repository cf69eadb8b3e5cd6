/*
 * Shows the user's notifications in an SWT tree, with a strip of action buttons above it, as one
 * workspace pane. The constructor adapts the given pane state to MiNotificationPaneState4Gui and
 * registers this object as its callback. getGui builds the buttons and tree once, on its first
 * call. Each notificationStateChanged callback then rebuilds the tree input from the pane state's
 * notification map. Expanded nodes are stored in the pane state as MiKeys, so the expansion
 * survives each rebuild. The text of the last selected item is kept so the selection can be
 * restored afterwards.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.api.dialog.constants.McUserNotificationConstants;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiPresentableAction;
import com.zalralix.client.common.notification.MiUserNotification;
import com.zalralix.client.pane.gui.MiPaneGui4Workspace;
import com.zalralix.client.pane.state.MiNotificationPaneState4Gui;
import com.zalralix.client.pane.state.MiPaneState4Gui;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.ui.tree.TreeUtil;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.fonts.MiFontIdentifier;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.tabs.ColorFactory;
import com.zalralix.widgets.tabs.toolbar.SingleToolItemControl;
import com.zalralix.widgets.tabs.toolbar.ToolItemControlRenderer;
import com.zalralix.widgets.util.McUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts both as the pane GUI and as the pane state's callback. The registration made in the
 * constructor is undone when the notification composite is disposed.
 */
class McPaneGuiNotification implements MiPaneGui4Workspace, MiNotificationPaneState4Gui.MiCallback {
	/**
	 * Holds the label of the tree item the user last selected. After a rebuild,
	 * setFocusInPreviousSelectedTreeItem selects the first item whose label contains this text,
	 * ignoring case.
	 */
	MiOpt<String> selectedItemText = McOpt.none();
	private static final Logger logger = LoggerFactory.getLogger(McPaneGuiNotification.class);
	private final MiNotificationPaneState4Gui paneState;
	private final Composite notificationComposite;
	/**
	 * Stays none until the first getGui call. Methods that may run earlier check isDefined before
	 * using it.
	 */
	private MiOpt<TreeViewer> treeViewer = McOpt.none();
	/**
	 * Each entry that is not already disposed gets disposed in dispose.
	 */
	private final MiList<Resource> resourcesToDispose = McTypeSafe.createArrayList();
	private final McDoubleClickListener doubleClickListener;
	private final McExpandCollapseListener expandCollapseListener;
	private SelectionListener selectionListener;
	/**
	 * Insertion-ordered tree input used only for multi-role users. The current user's role comes
	 * first, followed by the other roles in the pane state's key order. The map is cleared and
	 * refilled in place, so the same instance stays the input.
	 */
	final MiMap<MiKey, MiUserNotification> sortedNotificationMap = McTypeSafe.createLinkedHashMap();

	/**
	 * Compared against the size of the pane state's map in notificationStateChanged, to tell the
	 * single-role case from the empty case.
	 */
	private static final int NOTIFICATIONS_FOR_SINGLE_ROLE = 1;
	private static final int EMPTY_NOTIFICATIONS_FOR_SINGLE_ROLE = 0;

	private final static RGB WHITE = new RGB(255, 255, 255);
	private final ToolItemControlRenderer toolItemControlRenderer = new ToolItemControlRenderer();
	/**
	 * Gives the tool item renderer its colors through the shared McResourceManager instance.
	 */
	private final ColorFactory colorFactory = new ColorFactory() {
		@Override
		public Color createColor(final RGB rgb) {
			return McResourceManager.getInstance().getColor(rgb);
		}
	};

	/**
	 * The theme is read once, when the object is built. The colors below are final, so they keep
	 * the values of the theme that was current at construction.
	 */
	private final MiTheme.MiNotificationsTheme currentTheme = McThemeManager.getInstance().getCurrentTheme().getNotifications();

	private final RGB notificationsTopAreaStartColor = currentTheme.getNotificationsTopAreaStartColor();
	private final RGB notificationsTopAreaEndColor = currentTheme.getNotificationsTopAreaEndColor();
	private final RGB notificationsBottomAreaStartColor = currentTheme.getNotificationsBottomAreaStartColor();
	private final RGB notificationsBottomAreaEndColor = currentTheme.getNotificationsBottomAreaEndColor();
	private final RGB notificationsBottomLineColor = currentTheme.getNotificationsBottomLineColor();
	/**
	 * Set in createTreeViewer. The label provider returns it for every element.
	 */
	private Font font;

	/**
	 * Throws McError if the pane state cannot be adapted to MiNotificationPaneState4Gui. Only the
	 * empty composite is made here; the buttons and tree are built in getGui.
	 */
	McPaneGuiNotification(final MiPaneState4Gui paneState, final Composite parent) {
		Class<MiNotificationPaneState4Gui> targetType = MiNotificationPaneState4Gui.class;
		MiOpt<MiNotificationPaneState4Gui> paneStatePtr = McTypeSafeAdapter.getAdapter(targetType, paneState);
		if (paneStatePtr.isDefined()) {
			this.paneState = paneStatePtr.get();
			// Uses a white background and a one-column grid with no margins. The action strip and
			// the tree are stacked 3 pixels apart.
			notificationComposite = new Composite(parent, SWT.NO_FOCUS);
			notificationComposite.setBackground(McResourceManager.getInstance().getColor(WHITE));
			GridLayout layout = new GridLayout(1, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.verticalSpacing = 3;
			layout.horizontalSpacing = 0;
			notificationComposite.setLayout(layout);
			doubleClickListener = new McDoubleClickListener();
			expandCollapseListener = new McExpandCollapseListener();
			toolItemControlRenderer.applyDefaultTheme(colorFactory);
			// Registers before any tree exists. notificationStateChanged does nothing until
			// treeViewer is defined, so early callbacks are harmless.
			this.paneState.registerCallback(this);
			// Unregisters when the composite goes away, so the pane state stops calling into
			// disposed widgets.
			notificationComposite.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					McPaneGuiNotification.this.paneState.removeCallback();
				}
			});
		} else {
			throw McError.create("Pane state: " + paneState.getClass() + " cannot be adapted to a Notification pane: " + targetType);
		}

	}

	/**
	 * Builds one icon-only button per action of the pane state, in a single-column grid inside a
	 * strip that fills the width. The strip paints the two-part gradient with a bottom border
	 * line.
	 */
	private Composite createActions() {
		final Composite marginComposite = new Composite(notificationComposite, SWT.NO_FOCUS);
		GridLayout layout = new GridLayout(1, true);
		marginComposite.setLayout(layout);
		GridData marginCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		marginComposite.setLayoutData(marginCompositeData);
		marginComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(final PaintEvent e) {
				drawBackground(e.gc, marginComposite, true);
			}
		});
		GridData toolbarLayoutData = new GridData(SWT.FILL, SWT.CENTER, false, true);

		for (final MiPresentableAction action : this.paneState.getActions()) {
			final SingleToolItemControl toolItemControl = new SingleToolItemControl(marginComposite, false);
			final MiText title = action.getTitle();
			// The button shows no text; the action title becomes its tooltip. Calling get() on the
			// icon option assumes an icon exists for every action's icon name.
			toolItemControl.setText(null);
			toolItemControl.setImage(McResourceFactory.getInstance().createIcon(action.getIconName()).get());
			toolItemControl.setToolTipText(title.asString());
			toolItemControl.setEnabled(true);
			toolItemControl.setLayoutData(toolbarLayoutData);
			RGB generalBackgroundColor = McThemeManager.getInstance().getCurrentTheme().getGeneralBackgroundColor();
			toolItemControl.setBackground(McResourceManager.getInstance().getColor(generalBackgroundColor));
			// Paints the gradient without a border first, then lets the renderer draw the icon and
			// state on top of it.
			toolItemControl.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(final PaintEvent e) {
					drawBackground(e.gc, toolItemControl, false);
					toolItemControlRenderer.paintContent(e.gc, toolItemControl);
				}
			});
			// Selects the first tree item, when nothing is selected, before running the action.
			// This way the action runs with a selection in the tree.
			toolItemControl.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					setFocusInFirstTreeItem();
					action.execute();
				}
			});
			// Mirrors the action's enabled flag onto the button when an ENABLED_CHANGED change
			// arrives. Updates for a button that is already disposed are skipped.
			final MiListener actionListener = new MiListener() {
				@Override
				public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
					if (MiAction.ENABLED_CHANGED.isInMap(changes) && !toolItemControl.isDisposed()) {
						toolItemControl.setEnabled(action.isEnabled());
						toolItemControl.redraw();
					}
				}
			};
			action.addListener(actionListener);
			// Detaches the listener when the button is disposed, so the action no longer refers to
			// a disposed control.
			toolItemControl.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(final DisposeEvent e) {
					action.removeListener(actionListener);
				}
			});
		}
		return marginComposite;
	}

	/**
	 * Selects and scrolls to the top-level first item, but only when the viewer has no selection.
	 * Calls treeViewer.get() without a check, so it must run after getGui has created the tree.
	 */
	private void setFocusInFirstTreeItem() {
		if (this.treeViewer.get().getSelection().isEmpty()) {
			Tree tree = this.treeViewer.get().getTree();
			if (tree.getItemCount() > 0) {
				TreeItem firstItem = tree.getItem(0);
				tree.setSelection(firstItem);
				tree.showItem(firstItem);
			}
		}
	}

	/**
	 * Splits the client area into a top half and a bottom half, rounding the top half up, and
	 * fills each with a vertical gradient from the theme colors. For a height of 25, top =
	 * (int)(12.5 + 0.5) = 13 and bottom = 12. The second fill starts at y + 13 and is drawn 13
	 * pixels high.
	 */
	private void drawBackground(final GC gc, final Composite composite, final boolean drawBorder) {
		Rectangle clientArea = composite.getClientArea();
		int topBackgroundHeight = (int)((clientArea.height * 0.5) + 0.5);
		int bottomBackgroundHeight = clientArea.height - topBackgroundHeight;
		int firstFillHeight = topBackgroundHeight;
		int secondFillHeight = bottomBackgroundHeight;
		gc.setForeground(McResourceManager.getInstance().getColor(this.notificationsTopAreaStartColor));
		gc.setBackground(McResourceManager.getInstance().getColor(this.notificationsTopAreaEndColor));
		gc.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, firstFillHeight, true);
		gc.setForeground(McResourceManager.getInstance().getColor(this.notificationsBottomAreaStartColor));
		gc.setBackground(McResourceManager.getInstance().getColor(this.notificationsBottomAreaEndColor));
		gc.fillGradientRectangle(clientArea.x, clientArea.y + firstFillHeight, clientArea.width, secondFillHeight + 1, true);
		// Only the action strip passes true. The buttons reuse the gradient without a border line.
		if (drawBorder) {
			gc.setForeground(McResourceManager.getInstance().getColor(this.notificationsBottomLineColor));
			gc.drawLine(clientArea.x, clientArea.y + clientArea.height - 1, clientArea.x + clientArea.width - 1, clientArea.height - 1);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter) {
		// Returns itself for its own class and sends every other type to the Eclipse adapter
		// manager.
		if (adapter.equals(McPaneGuiNotification.class)) {
			return this;
		} else {
			return Platform.getAdapterManager().getAdapter(this, adapter);
		}
	}

	/**
	 * Detaches the three listeners that createTreeViewer attached. Does nothing when the tree was
	 * never built.
	 */
	private void removeListener() {
		if (this.treeViewer.isDefined()) {
			this.treeViewer.get().removeTreeListener(this.expandCollapseListener);
			this.treeViewer.get().removeDoubleClickListener(this.doubleClickListener);
			this.treeViewer.get().getTree().removeSelectionListener(this.selectionListener);
		}
	}

	public void setFocus() {
		if (this.treeViewer.isDefined()) {
			this.treeViewer.get().getControl().setFocus();
		}
	}

	/**
	 * Removes the tree listeners, then disposes the collected resources. The composite itself is
	 * not disposed here.
	 */
	public void dispose() {
		removeListener();

		for (Resource r : this.resourcesToDispose) {
			if (!r.isDisposed()) {
				r.dispose();
			}
		}
	}

	/**
	 * Supplies a tree of up to four levels. The multi-role input map yields role keys. Each key
	 * yields that role's MiNotification entries, and each MiNotification yields its
	 * MiNotificationItems. With a single role, the input is an MiUserNotification, so the tree
	 * starts at its notifications.
	 */
	private class ViewContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(final Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(final Object parentElement) {
			if (parentElement instanceof MiMap<?, ?>) {
				@SuppressWarnings("unchecked")
				final MiMap<MiKey, MiUserNotification> notificationMap = (MiMap<MiKey, MiUserNotification>)parentElement;
				// Returns the keys in the map's order, so for sortedNotificationMap the current
				// role is listed first.
				return notificationMap.keySet().toArray();
			} else if (parentElement instanceof MiKey) {
				final MiKey key = (MiKey)parentElement;
				// A role key is looked up in the pane state's live map, not in the input map. A
				// key that is no longer present gets no children.
				if (McPaneGuiNotification.this.paneState.getNotificationMap().containsKeyTS(key)) {
					return McPaneGuiNotification.this.paneState.getNotificationMap().getTS(key).getUserNotifications().valuesTS().toArray(new MiUserNotification.MiNotification[0]);
				} else {
					return new Object[0];
				}
			} else if (parentElement instanceof MiUserNotification) {
				MiUserNotification notification = (MiUserNotification)parentElement;
				return notification.getUserNotifications().valuesTS().toArray(new MiUserNotification.MiNotification[0]);
			} else if (parentElement instanceof MiUserNotification.MiNotification) {
				MiUserNotification.MiNotification notification = (MiUserNotification.MiNotification)parentElement;
				return notification.getNotificationItems().toArray(new MiUserNotification.MiNotificationItem[0]);
			}

			return new Object[0];
		}

		@Override
		public Object getParent(final Object element) {
			// No parent links are kept; this always returns null.
			return null;
		}

		@Override
		public boolean hasChildren(final Object element) {
			// Must agree with getChildren: true exactly when that level has at least one child. A
			// role key missing from the pane state's map falls through to false.
			if (element instanceof MiMap<?, ?>) {
				@SuppressWarnings("unchecked")
				final MiMap<MiKey, MiUserNotification> map = (MiMap<MiKey, MiUserNotification>)element;
				if (map.size() > 0) {
					return true;
				} else {
					return false;
				}
			} else if (element instanceof MiKey) {
				final MiKey key = (MiKey)element;
				if (McPaneGuiNotification.this.paneState.getNotificationMap().containsKeyTS(key)) {
					if (McPaneGuiNotification.this.paneState.getNotificationMap().getTS(key).getUserNotifications().size() > 0) {
						return true;
					} else {
						return false;
					}
				}
			} else if (element instanceof MiUserNotification) {
				MiUserNotification notification = (MiUserNotification)element;
				if (notification.getUserNotifications().size() > 0) {
					return true;
				} else {
					return false;
				}
			} else if (element instanceof MiUserNotification.MiNotification) {
				MiUserNotification.MiNotification notification = (MiUserNotification.MiNotification)element;
				if (notification.getNotificationItems().size() > 0) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		@Override
		public void dispose() {
			// not implemented
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
			// not implemented
		}

	}

	/**
	 * Labels a role as its role text plus its notification count, for example "R (3)" for 3
	 * notifications. A notification is labelled as its title plus its item count, and an item as
	 * its text. Any other element gets an empty string.
	 */
	private class ViewLabelProvider extends LabelProvider implements IFontProvider {

		@Override
		public String getText(final Object element) {
			if (element instanceof MiKey) {
				final MiKey key = (MiKey)element;
				if (McPaneGuiNotification.this.paneState.getNotificationMap().containsKeyTS(key)) {
					final MiUserNotification notification = McPaneGuiNotification.this.paneState.getNotificationMap().getTS(key);
					return notification.getUserRole().asString() + " (" + notification.getUserNotifications().size() + ")";
				}
			} else if (element instanceof MiUserNotification.MiNotification) {
				MiUserNotification.MiNotification notification = (MiUserNotification.MiNotification)element;
				return (notification).getTitle().asString() + " (" + notification.getNotificationItems().size() + ")";
			} else if (element instanceof MiUserNotification.MiNotificationItem) {
				MiUserNotification.MiNotificationItem item = (MiUserNotification.MiNotificationItem)element;
				return item.getNotificationText().stringValue();
			}
			return "";
		}

		@Override
		public Image getImage(final Object obj) {
			// Only MiNotification nodes get an icon, and only when the theme enables item icons.
			if (McPaneGuiNotification.this.currentTheme.showItemIcons()) {
				if (obj instanceof MiUserNotification.MiNotification) {
					MiUserNotification.MiNotification notification = (MiUserNotification.MiNotification)obj;
					return McUtils.getIcon(notification.getIcon());
				}
			}
			return null;
		}

		@Override
		public Font getFont(final Object element) {
			return font;
		}
	}

	/**
	 * Opens a workspace through the pane state when a notification or a single item is
	 * double-clicked. Role keys and other elements are ignored. The cast assumes the viewer
	 * reports a TreeSelection.
	 */
	private class McDoubleClickListener implements IDoubleClickListener {

		@Override
		public void doubleClick(final DoubleClickEvent event) {
			ISelection selection = event.getSelection();
			TreeSelection selectionOfTree = (TreeSelection)selection;
			Object clickedElement = selectionOfTree.getFirstElement();

			if (!(clickedElement instanceof MiKey)) {
				if (clickedElement instanceof MiUserNotification.MiNotification) {
					MiUserNotification.MiNotification clickedNotification = (MiUserNotification.MiNotification)clickedElement;
					McPaneGuiNotification.this.paneState.openWorkspace(clickedNotification);
				} else if (clickedElement instanceof MiUserNotification.MiNotificationItem) {
					MiUserNotification.MiNotificationItem clickedNotification = (MiUserNotification.MiNotificationItem)clickedElement;
					McPaneGuiNotification.this.paneState.openWorkspace(clickedNotification);
				}
			}
		}
	}

	/**
	 * Reports expand and collapse events to the pane state, using the key from getKey.
	 * notificationStateChanged reads these keys back to expand the matching nodes again.
	 */
	private class McExpandCollapseListener implements ITreeViewerListener {
		@Override
		public void treeCollapsed(final TreeExpansionEvent event) {
			McPaneGuiNotification.this.paneState.nodeCollapsed(getKey(event));
		}

		@Override
		public void treeExpanded(final TreeExpansionEvent event) {
			McPaneGuiNotification.this.paneState.nodeExpanded(getKey(event));
		}

		private MiKey getKey(final TreeExpansionEvent event) {
			return McPaneGuiNotification.this.getKey(event.getElement());
		}
	}

	/**
	 * The first call adds the action strip, then the tree, so the grid places the strip above the
	 * tree. It then hooks the mouse focus listener. Every call refreshes the tree. The composite
	 * is assigned in the constructor or the constructor throws, so the null test never fails.
	 */
	@Override
	public Composite getGui() {
		if ((this.notificationComposite != null) && this.treeViewer.isNone()) {
			createActions();
			this.treeViewer = McOpt.opt(createTreeViewer());
			addFocusListener();
		}
		this.treeViewer.get().refresh();
		return this.notificationComposite;
	}

	private TreeViewer createTreeViewer() {
		// SINGLE allows only one selected item at a time. FULL_SELECTION highlights the whole row.
		final TreeViewer aTreeViewer = new TreeViewer(this.notificationComposite, SWT.SINGLE | SWT.FULL_SELECTION);
		final GridData aTreeViewerData = new GridData(GridData.FILL_BOTH);
		aTreeViewer.getControl().setLayoutData(aTreeViewerData);
		aTreeViewer.setContentProvider(new ViewContentProvider());
		aTreeViewer.setLabelProvider(new ViewLabelProvider());
		// Uses the theme's notification font, size and weight when the theme defines a font.
		// Otherwise it keeps the tree's own font.
		MiOpt<MiFontIdentifier> itemFont = this.currentTheme.getNotificationFont();

		if (itemFont.isDefined()) {
			McFontDescriptor fontDescriptor = new McFontDescriptor(itemFont.get(), this.currentTheme.getNotificationFontSize(),
					this.currentTheme.getNotificationFontWeight());
			font = McResourceManager.getInstance(aTreeViewer.getControl().getDisplay()).getFont(fontDescriptor);
		} else {
			font = aTreeViewer.getControl().getFont();
		}

		// Multi-role users get the current role first, then every other role, and each role key is
		// marked expanded in the pane state. A single-role user with exactly one entry gets that
		// entry as input. Any other case leaves the viewer with no input.
		if (isMultiRoleUser()) {
			this.sortedNotificationMap.clear();
			for (MiKey key : this.paneState.getNotificationMap().keySetTS()) {
				if (key.equalsTS(getCurrentUserRole())) {
					this.sortedNotificationMap.putTS(key, this.paneState.getNotificationMap().getTS(key));
				}
			}

			for (MiKey key : this.paneState.getNotificationMap().keySetTS()) {
				if (!this.sortedNotificationMap.containsKeyTS(key)) {
					this.sortedNotificationMap.putTS(key, this.paneState.getNotificationMap().getTS(key));
				}
			}
			aTreeViewer.setInput(this.sortedNotificationMap);
			for (MiKey key : this.sortedNotificationMap.keySetTS()) {
				this.paneState.nodeExpanded(key);
			}
		} else if (this.paneState.getNotificationMap().size() == 1) {
			aTreeViewer.setInput(this.paneState.getNotificationMap().valuesTS().iterator().next());
		}
		aTreeViewer.addTreeListener(this.expandCollapseListener);
		aTreeViewer.addDoubleClickListener(this.doubleClickListener);
		// Records the label of each item the user selects, for restoring the selection after a
		// rebuild.
		this.selectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if (e.item instanceof TreeItem) {
					TreeItem treeItem = (TreeItem)e.item;
					selectedItemText = McOpt.opt(treeItem.getText());
				}
			}
		};
		aTreeViewer.getTree().addSelectionListener(this.selectionListener);
		// Scrolling either scrollbar asks the pane state for focus, as clicking in the tree does.
		addSelectionListenerToScrollbar(aTreeViewer.getTree().getVerticalBar());
		addSelectionListenerToScrollbar(aTreeViewer.getTree().getHorizontalBar());
		// Applies the theme's item height only when the theme sets one.
		MiOpt<Integer> customItemHeight = this.currentTheme.getItemHeight();
		if (customItemHeight.isDefined()) {
			TreeUtil.setTreeItemHeight(aTreeViewer.getTree(), customItemHeight.get());
		}
		return aTreeViewer;
	}

	private void addSelectionListenerToScrollbar(final ScrollBar scrollbar) {
		scrollbar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				McPaneGuiNotification.this.paneState.requestFocus();
			}
		});
	}

	/**
	 * A user counts as multi-role when the USER_ROLE_KEYS environment value lists more than one
	 * role.
	 */
	private boolean isMultiRoleUser() {
		if (McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.USER_ROLE_KEYS).listValues().size() > 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A mouse press in the tree asks the pane state to give focus to this pane.
	 */
	private void addFocusListener() {
		this.treeViewer.get().getTree().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				McPaneGuiNotification.this.paneState.requestFocus();
			}
		});
	}

	/**
	 * Always throws a not-yet-implemented error.
	 */
	@Override
	public void updateDirtyState() {
		throw McError.createNotYetImplemented();
	}

	/**
	 * Walks the tree depth-first and lists every node that has children, parent before its
	 * children. Leaves are dropped. For input M holding role A, notification N and items i1 and
	 * i2, the result is [M, A, N]. A root with no children still comes back as [root]. Recursive
	 * calls pass a child as parentNode, so a leaf child yields an empty list.
	 */
	private static MiList<Object> getInnerNodesRecursive(final ITreeContentProvider treeContentProvider, final Object rootNode, final Object parentNode) {
		if (treeContentProvider.hasChildren(parentNode)) {
			return McTypeSafe.convertList(Stream.concat(
					Stream.of(parentNode),
					Arrays.stream(treeContentProvider.getChildren(parentNode))
							.map(childNode -> getInnerNodesRecursive(treeContentProvider, rootNode, childNode))
							.flatMap(MiList::stream)).collect(Collectors.toList()));
		}
		if (rootNode != parentNode) {
			return McTypeSafe.emptyList();
		} else {
			return McTypeSafe.singletonList(parentNode);
		}
	}

	/**
	 * Returns an empty list before the tree exists. Otherwise it walks from the viewer's current
	 * input.
	 */
	private MiList<Object> getInnerNodes() {
		if (this.treeViewer.isDefined()) {
			final ITreeContentProvider treeContentProvider = (ITreeContentProvider)this.treeViewer.get().getContentProvider();
			return getInnerNodesRecursive(treeContentProvider, this.treeViewer.get().getInput(), this.treeViewer.get().getInput());
		} else {
			return McTypeSafe.emptyList();
		}
	}

	/**
	 * A role key maps to the user role stored with its entry. Notifications and items use their
	 * instance keys. Anything else, including a role key that is no longer present, maps to
	 * McKey.undefined().
	 */
	private MiKey getKey(final Object element) {
		if (element instanceof MiKey) {
			final MiKey key = (MiKey)element;
			if (this.paneState.getNotificationMap().containsKeyTS(key)) {
				return this.paneState.getNotificationMap().getTS(key).getUserRole();
			}
		} else if (element instanceof MiUserNotification.MiNotification) {
			return ((MiUserNotification.MiNotification)element).getInstanceKey();
		} else if (element instanceof MiUserNotification.MiNotificationItem) {
			return ((MiUserNotification.MiNotificationItem)element).getInstanceKey();
		}
		return McKey.undefined();
	}

	/**
	 * Keeps the inner nodes whose keys are in the pane state's expanded set, ready to pass to
	 * setExpandedElements.
	 */
	private Object[] getExpandedNodesFromExpandedPaneStateNodes() {
		final MiSet<MiKey> expandedPaneStateNodes = this.paneState.getExpandedNodes();
		return getInnerNodes().stream().filter(in -> expandedPaneStateNodes.containsTS(getKey(in))).collect(Collectors.toList()).toArray(new Object[0]);
	}

	/**
	 * Does nothing until getGui has built the tree. It then rebuilds the input with the same rules
	 * as createTreeViewer. In the non-multi-role branch with more than one entry, the input is
	 * left unchanged. Afterwards it restores expansion from the pane state, refreshes the tree and
	 * reselects the item the user last chose.
	 */
	@Override
	public void notificationStateChanged() {
		if (this.treeViewer.isDefined()) {
			if (isMultiRoleUser()) {
				// Clears and refills the same map instance that is already the input, then sets it
				// as the input again.
				this.sortedNotificationMap.clear();
				for (MiKey key : this.paneState.getNotificationMap().keySetTS()) {
					if (key.equalsTS(getCurrentUserRole())) {
						this.sortedNotificationMap.putTS(key, this.paneState.getNotificationMap().getTS(key));
					}
				}

				for (MiKey key : this.paneState.getNotificationMap().keySetTS()) {
					if (!this.sortedNotificationMap.containsKeyTS(key)) {
						this.sortedNotificationMap.putTS(key, this.paneState.getNotificationMap().getTS(key));
					}
				}
				this.treeViewer.get().setInput(this.sortedNotificationMap);
				for (MiKey key : this.sortedNotificationMap.keySetTS()) {
					this.paneState.nodeExpanded(key);
				}
			} else if (this.paneState.getNotificationMap().size() == NOTIFICATIONS_FOR_SINGLE_ROLE) {
				this.treeViewer.get().setInput(this.paneState.getNotificationMap().valuesTS().iterator().next());
			} else if (this.paneState.getNotificationMap().size() == EMPTY_NOTIFICATIONS_FOR_SINGLE_ROLE) {
				// Setting a null input leaves the tree with no items when there are no
				// notifications.
				this.treeViewer.get().setInput(null);
			}
			// Runs after the new input is set, so the expansion is applied to nodes of the current
			// input.
			this.treeViewer.get().setExpandedElements(getExpandedNodesFromExpandedPaneStateNodes());
			this.treeViewer.get().refresh();
			if (logger.isDebugEnabled()) {
				logger.debug("notifications gui updated");
			}
			setFocusInPreviousSelectedTreeItem();
		}

	}

	/**
	 * Takes the role from the current JAAS principal when one of the expected type exists.
	 * Otherwise it falls back to the default notification role.
	 */
	private static MiKey getCurrentUserRole() {
		MiOpt<McZalralixUserPrincipal> userPrincipal = McJaasUtil.getOptPrincipal(McZalralixUserPrincipal.class);
		if (userPrincipal.isDefined()) {
			return McKey.key((userPrincipal.get()).getUserRole());
		}

		return McUserNotificationConstants.USER_DEFAULT_ROLE;
	}

	/**
	 * Does nothing when the user has never selected an item, or when no current label contains the
	 * stored text.
	 */
	private void setFocusInPreviousSelectedTreeItem() {
		Tree tree = this.treeViewer.get().getTree();
		if (this.selectedItemText.isDefined()) {
			MiOpt<TreeItem> item = findItem(tree.getItems(), this.selectedItemText.get());
			if (item.isDefined()) {
				tree.setSelection(item.get());
			}
		}
	}

	/**
	 * Searches depth-first, parent before children, and returns the first item whose label
	 * contains the search text, ignoring case. For example, the search "abc" matches the label
	 * "XABCY". The result is none when nothing matches.
	 */
	private static MiOpt<TreeItem> findItem(final TreeItem[] items, final String searchString) {
		MiOpt<TreeItem> result = McOpt.none();
		for (TreeItem child : items) {
			if (result.isDefined()) {
				break;
			}
			String text = child.getText();
			if (text.toUpperCase().contains(searchString.toUpperCase())) {
				return McOpt.opt(child);
			}
			result = findItem(child.getItems(), searchString);
		}
		return result;
	}

	/**
	 * When the parent gains focus and the tree is not already focused, the tree takes focus and
	 * either selects its first item or scrolls to its selection. The notification context is
	 * updated in every case.
	 */
	@Override
	public void applyFocus(final boolean parentHasFocus) {
		if (parentHasFocus) {
			if (this.treeViewer.isDefined() && !this.treeViewer.get().getTree().isFocusControl()) {
				this.treeViewer.get().getTree().setFocus();
				setFocusInFirstItem();
			}
		}
		McContextService.getInstance().setContextOnApplyFocus(parentHasFocus, "com.zalralix.ui.contexts.InNotification");
	}

	/**
	 * Selects the first top-level item when nothing is selected, and otherwise scrolls the
	 * existing selection into view.
	 */
	private void setFocusInFirstItem() {
		if (this.treeViewer.isDefined()) {
			Tree tree = this.treeViewer.get().getTree();
			if (this.treeViewer.get().getSelection().isEmpty()) {
				if (tree.getItemCount() > 0) {
					tree.select(tree.getItem(0));
				}
			} else {
				tree.showSelection();
			}
		}
	}

	@Override
	public void retrieveFocus() {
		// Updates the notification context when this pane gets focus back.
		McContextService.getInstance().setContextOnRetrieveFocus("com.zalralix.ui.contexts.InNotification");
	}

	@Override
	public String toString() {
		return "Notification pane";
	}

	/**
	 * Always throws a not-supported error.
	 */
	@Override
	public void suspend() {
		throw McError.createNotSupported();
	}
}
