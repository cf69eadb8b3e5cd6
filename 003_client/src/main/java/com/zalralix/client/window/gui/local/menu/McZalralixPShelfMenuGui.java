package com.zalralix.client.window.gui.local.menu;

import com.zalralix.api.menu.McZalralixMenuNode;
import com.zalralix.api.menu.MiZalralixMenuNode;
import com.zalralix.client.common.gui.McTestSystemModeHandler;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.ui.resources.McResourceFactory;
import com.zalralix.ui.resources.MiIcon;
import com.zalralix.ui.tree.TreeUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.EventObject;

import org.eclipse.core.commands.contexts.Context;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.widgets.pshelf.McShelfRenderer;
import org.eclipse.nebula.widgets.pshelf.PShelf;
import org.eclipse.nebula.widgets.pshelf.PShelfItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IMemento;

@SuppressWarnings("rawtypes")
final public class McZalralixPShelfMenuGui extends McAbstractMenuGui {

	public static final String ID = "com.zalralix.client.view.menu.pshelf";
	private static final String SELECTED_SHELF = "selectedShelf";
	/**
	 * Smallest height in pixels reserved for an open shelf body or the filter tree.
	 */
	private static final int MIN_OPEN_SHELF_HEIGHT = 100;

	private final McTreeListener expandCollapsedListener = new McTreeListener();
	private final McDoubleClickListener doubleClickListener = new McDoubleClickListener() {
		@Override
		public void doubleClick(final DoubleClickEvent event) {
			super.doubleClick(event);
			if(event.getViewer() instanceof AbstractTreeViewer) {
				// A double click is recast as an expansion event so that the size is recomputed
				// from the tree control.
				TreeExpansionEvent expansionEvent = new TreeExpansionEvent((AbstractTreeViewer)event.getViewer(), event.getSelection());
				adjustScroolbar(expansionEvent);
			}
		}
	};

	private PShelf shelf;
	private ScrolledComposite sc;
	/**
	 * While false, the overridden showControl of the scrolled composite does nothing.
	 */
	private boolean scShowControl = false;
	private int numberOfShelfItems = 0;
	private TreeViewer filterTreeViewer;
	private static final long SOFT_MAX_EXPAND_TIME = 200L;

	public McZalralixPShelfMenuGui() {
		super();
	}

	@Override
	public void saveState(final IMemento mem) {
		// Nothing is saved once the shelf is disposed or no shelf is selected. The title is
		// stored, not the id name.
		if (!shelf.isDisposed()) {
			if (shelf.getSelectedShelf() != null) {
				mem.putString(SELECTED_SHELF, shelf.getSelectedShelf().getText());
			}
		}
	}

	private void initMenu() {
		if (getMenuState().isDefined()) {
			final MiOpt<MiZalralixMenuNode> expandedRootNodePtr = getMenuState().get().getExpandedRootNode();
			MiKey expandedMenuNodeName = McKey.undefined();
			if (expandedRootNodePtr.isDefined()) {
				expandedMenuNodeName = expandedRootNodePtr.get().getName();
			}
			for (final PShelfItem item : shelf.getItems()) {
				// With no expanded root node recorded, the first shelf item matches. Only the
				// first match is selected, because of the return below.
				if (!expandedMenuNodeName.isDefined() || expandedMenuNodeName.isLike(item.getIdName())) {
					// The selection is queued on the UI thread and runs after updateMenuStructure
					// has returned; by then an exit may have disposed the shelf.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (shelf.isDisposed()) {
								return;
							}
							shelf.setSelection(item);
							try {
								// The flag is reset in finally, so an exception from updateMenu
								// cannot leave auto-scrolling switched on.
								scShowControl = true;
								updateMenu();
							}
							finally {
								scShowControl = false;
							}
						}
					});
					return;
				}
			}
		}
	}

	// ---------------------------------------------------------------------
	// Menu PShelf Gui Methods
	// ---------------------------------------------------------------------

	@Override
	public void createPartControl(final Composite parent) {

		super.createPartControl(parent);

		// ScrolledComposite covers the whole composite, but scrollbars are only displayed when needed
		sc = new ScrolledComposite(getMenuMainComposite(), SWT.V_SCROLL) {
			@Override
			public void showControl(final Control control) {
				// Scrolling to a control is honoured only while scShowControl is set, and the only
				// place that sets it is the deferred selection in initMenu. Otherwise focus
				// changes (setShowFocusedControl) and the showControl calls in updateMenu and the
				// filter tree's selection listener do nothing.
				if(scShowControl) {
					super.showControl(control);
				}
			}
		};

		GridData scData = new GridData(GridData.FILL_BOTH);
		sc.setLayoutData(scData);
		sc.setLayout(new FillLayout());
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);
		sc.setShowFocusedControl(true);

		//shelf is on top of ScrolledComposite. The size of the shelf is always the widest and longest shelf
		shelf = new PShelf(sc, SWT.NONE);
		McTestSystemModeHandler.INSTANCE.addBehavior(getTestSystemModeBehavior(shelf));

		final MiTheme.MiMenuTheme menuTheme = McThemeManager.getInstance().getCurrentTheme().getMenu();
		final McShelfRenderer renderer = new McShelfRenderer(menuTheme);
		shelf.setRenderer(renderer);

		//SelectionListener listens on the shelfItem and makes sure the vertical scrollbar is adjusted to the selected shelfItem's treeViewers
		shelf.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Resizing happens asynchronously, so the scroll position is updated below before
				// the new minimum height is applied.
				adjustScroolbar(e);
				pushRootNodeMetadata();
				updateMenu();

				// Entering a shelf from below selects its last visible row. Entering from above
				// always selects the first row. Any other way keeps the current selection.
				if((PShelf.OpenHint)e.data == PShelf.OpenHint.FromBottom) {
					setFocusInLastItemInSelectedShelf();
				}
				else if((PShelf.OpenHint)e.data == PShelf.OpenHint.FromTop) {
					setFocusInFirstItemInSelectedShelf(true);
				}
				else {
					setFocusInFirstItemInSelectedShelf(false);
				}

				updateVerticalScrollPosition();
			}
		});

		// This controlListener listens on if the shelf is resized (due to selecting other shelf items)
		shelf.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				updateVerticalScrollIncrement();
				// One page scrolls exactly the height of the viewport.
				verticalScrollbar.setPageIncrement(sc.getBounds().height);
			}
		});

		// This scrolledListener listens on if the shelf and ScrolledComposite is scrolled
		sc.setContent(shelf);
		verticalScrollbar = sc.getVerticalBar();
		verticalScrollbar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				verticalScrollPosition = verticalScrollbar.getSelection();
			}
		});

		// Add a filter to intercept mouse scroll events and do custom scrolling.
		//These events must be intercepted here since the shelf and tree have their own ways to handle scroll events.
		final Display display = shelf.getDisplay();
		final Listener wheelFilter = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// The filter is display-wide, so it acts only on events aimed at the tree of the
				// selected shelf.
				if (!isTreeWidget(event.widget)) {
					return;
				}

				// A positive wheel count scrolls up, so the sign is flipped. Example: count -3
				// with an increment of 20 moves the position down by 60 pixels.
				verticalScrollPosition += (-event.count * verticalScrollbar.getIncrement());
				adjustVerticalScrollPosition();
				sc.setOrigin(0, verticalScrollPosition);

				// Stop Standard Event Processing
				event.doit = false;
				event.type = SWT.NONE;
			}
		};
		display.addFilter(SWT.MouseVerticalWheel, wheelFilter);

		//This filter listens to SWT.KeyDown on the tree of the selected shelf item and makes sure that
		//the scroll position is adjusted after the key has been handled, and that the menu gets the focus.
		final Listener keyFilter =
				new Listener() {
					@Override
					public void handleEvent(final Event event) {

						if (!isTreeWidget(event.widget)) {
							return;
						}

						final Tree tree = shelf.getSelectedShelf().getTreeViewer().getTree();
						// Deferred so that it runs after the tree has processed the key and moved
						// its selection.
						tree.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								if (!tree.isDisposed() && getMenuState().isDefined()) {
									updateVerticalScrollPosition();
									getMenuState().get().requestFocus();
								}
							}
						});
					}
				};
		display.addFilter(SWT.KeyDown, keyFilter);

		getSite().setSelectionProvider(shelf);

		// Make sure we don't focus the tree on double click. This should speed up the double click selection as well.
		final Listener mouseListener = new Listener() {
			private boolean doubleClick;

			@Override
			public void handleEvent(final Event event) {

				// The double-click flag is tracked before the tree check, so a mouse-down anywhere
				// resets it.
				if (event.type == SWT.MouseDoubleClick) {
					doubleClick = true;
				}
				if (event.type == SWT.MouseDown) {
					doubleClick = false;
				}
				if (!isTreeWidget(event.widget)) {
					return;
				}

				if (event.type == SWT.MouseUp) {
					// Focus returns to the menu only after the double-click interval has passed.
					// If a double click arrives within that time, the flag suppresses it.
					display.timerExec(display.getDoubleClickTime(), new Runnable() {
						@Override
						public void run() {
							if (!doubleClick && getMenuState().isDefined()) {
								getMenuState().get().requestFocus();
							}
						}
					});
				}
			}
		};

		display.addFilter(SWT.MouseUp, mouseListener);
		display.addFilter(SWT.MouseDown, mouseListener);
		display.addFilter(SWT.MouseDoubleClick, mouseListener);

		shelf.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				display.removeFilter(SWT.MouseVerticalWheel, wheelFilter);
				display.removeFilter(SWT.KeyDown, keyFilter);
				display.removeFilter(SWT.MouseUp, mouseListener);
				display.removeFilter(SWT.MouseDown, mouseListener);
				display.removeFilter(SWT.MouseDoubleClick, mouseListener);
			}
		});
	}

	// ---------------------------------------------------------------------
	// create single tree, for search
	// ---------------------------------------------------------------------

	private void createMenuFilterTree() {
		// filterTreeViewer covers the whole shelf (takes as much space as it needs)
		// ScrolledComposite covers the filterTreeViewer and adds scrollbars to it when needed
		filterTreeViewer = new TreeViewer(sc, SWT.NO_SCROLL | SWT.MULTI | SWT.FULL_SELECTION) {
			@Override
			protected void addSelectionListener(final Control control, final SelectionListener listener) {
				// Intentionally empty: no selection listener is added to the filter tree control
			}

			//Selection changed listener added, listens on selection changes in the tree.
			@Override
			public void addSelectionChangedListener(final ISelectionChangedListener listener) {
				super.addSelectionChangedListener(listener);
			}

			// Selection changed listener fired (if selection in tree is changed)
			@Override
			protected void fireSelectionChanged(final SelectionChangedEvent event) {
				super.fireSelectionChanged(event);
			}
		};
		filterTreeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		filterTreeViewer.setContentProvider(new McTreeContentProvider());
		filterTreeViewer.setLabelProvider(new McFilterTreeLabelProvider());
		filterTreeViewer.addDoubleClickListener(doubleClickListener);
		filterTreeViewer.addTreeListener(new McTreeListener());
		getSite().setSelectionProvider(filterTreeViewer);
		createContextMenu(filterTreeViewer.getControl(), filterTreeViewer);

		// KeyListener for the filterTree, needed to change focus if you press up
		filterTreeViewer.getTree().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {

				if (e.keyCode == SWT.ARROW_UP) {

					final Tree tree = filterTreeViewer.getTree();
					final TreeItem[] selectedItems = tree.getSelection();

					// Arrow-up while the first root item is the first selected item moves focus
					// out of the tree into the search field.
					if (selectedItems.length > 0 && tree.getItem(0).equals(selectedItems[0])) {
						setFocusToSearchField();
					}
				}
			}
		});

		//If selection on tree item changes (because we can only create a filter tree if something has been searched) we need to adjust the scrollbar
		filterTreeViewer.getTree().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				adjustScroolbar(e);
				sc.showControl(filterTreeViewer.getTree());
				filterTreeViewer.getTree().showSelection();
			}
		});

		// Add control listener, necessary to change the size of the tree
		filterTreeViewer.getTree().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				adjustTree(filterTreeViewer.getTree());
				updateVerticalScrollIncrement();
				verticalScrollbar.setPageIncrement(sc.getBounds().height);
			}
		});

		// After a key press in the filter tree, scroll so that the selection is visible.
		filterTreeViewer.getTree().addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(final Event event) {

				final Tree tree = filterTreeViewer.getTree();
				tree.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!tree.isDisposed() && getMenuState().isDefined()) {
							updateVerticalScrollPositionFilter();
							filterTreeViewer.getTree().showSelection();
						}
					}
				});
			}
		});

		// Intercept mouse scroll events and do custom scrolling.
		filterTreeViewer.getTree().addListener(SWT.MouseVerticalWheel, new Listener() {
			@Override
			public void handleEvent(final Event event) {

				verticalScrollPosition += (-event.count * verticalScrollbar.getIncrement());
				adjustVerticalScrollPosition();
				sc.setOrigin(0, verticalScrollPosition);

				// Stop Standard Event Processing
				event.doit = false;
				event.type = SWT.NONE;
			}
		});

		// Mouse listener on the filtered tree that gives the focus back to the menu after a click,
		// unless the click was part of a double click.
		final Listener mouseListener = new Listener() {
			private boolean doubleClick;

			@Override
			public void handleEvent(final Event event) {

				if (event.type == SWT.MouseDoubleClick) {
					doubleClick = true;
				}
				if (event.type == SWT.MouseDown) {
					doubleClick = false;
				}

				if (event.type == SWT.MouseUp) {

					// Same delayed hand-back of focus as for the shelf trees. Here the listener
					// sits on the filter tree itself, so no widget check is needed.
					filterTreeViewer.getTree().getDisplay().timerExec(filterTreeViewer.getTree().getDisplay().getDoubleClickTime(), new Runnable() {
						@Override
						public void run() {
							if (!doubleClick && getMenuState().isDefined()) {
								getMenuState().get().requestFocus();
							}
						}
					});
				}
			}
		};

		filterTreeViewer.getTree().addListener(SWT.MouseUp, mouseListener);
		filterTreeViewer.getTree().addListener(SWT.MouseDown, mouseListener);
		filterTreeViewer.getTree().addListener(SWT.MouseDoubleClick, mouseListener);

		final MiTheme.MiMenuTheme menuTheme = McThemeManager.getInstance().getCurrentTheme().getMenu();
		final MiOpt<Integer> customTreeItemHeight = menuTheme.getTreeItemHeight();

		if (customTreeItemHeight.isDefined()) {
			TreeUtil.setTreeItemHeight(filterTreeViewer.getTree(), customTreeItemHeight.get());
		}
	}

	@Override
	public IStatus expandMenuFilterTree(final IProgressMonitor monitor) {

		// Don't do anything if the viewer no longer exists
		if (filterTreeViewer == null || filterTreeViewer.getControl().isDisposed() || !filterTreeViewer.getTree().isVisible()) {
			return Status.OK_STATUS;
		}

		final Control redrawFalseControl = filterTreeViewer.getControl();

		try {
			// Disable redraw to avoid collapse/expand flashing
			redrawFalseControl.setRedraw(false);

			// Traverse and collapse all expanded items
			for (final TreeItem item : filterTreeViewer.getTree().getItems()) {
				// Only top-level items are collapsed here. The refresh that follows rebuilds the
				// tree before the fresh expansion pass.
				if (item.getExpanded()) {
					filterTreeViewer.setExpandedState(item.getData(), false);
				}
			}

			filterTreeViewer.refresh(true);

			final TreeItem[] rootItems = filterTreeViewer.getTree().getItems();
			final int treeHeight = filterTreeViewer.getTree().getBounds().height;
			final int numVisibleItems = treeHeight / filterTreeViewer.getTree().getItemHeight();
			// Soft limit: after 200 ms no further off-screen items are expanded. Expanding
			// continues until then, and may run longer for the visible rows.
			final long stopTime = SOFT_MAX_EXPAND_TIME + System.currentTimeMillis();
			boolean cancel = false;

			if (rootItems.length > 0 && recursiveExpand(rootItems, monitor, stopTime, new int[] { numVisibleItems })) {
				cancel = true;
			}

			if (cancel) {
				return Status.CANCEL_STATUS;
			}
		}
		finally {
			// This runs on every path, including the CANCEL_STATUS return. Redraw is therefore
			// never left disabled, and an unselected tree is scrolled back to its first item.
			final TreeItem[] items = filterTreeViewer.getTree().getItems();

			if (items.length > 0 && filterTreeViewer.getTree().getSelectionCount() == 0) {
				filterTreeViewer.getTree().setTopItem(items[0]);
			}

			// Re-enable redraw to make the updates visible.
			redrawFalseControl.setRedraw(true);
			adjustTree(filterTreeViewer.getTree());

			// Redraw to make sure all visual updates are rendered
			filterTreeViewer.getTree().redraw();
			filterTreeViewer.refresh();
		}

		return Status.OK_STATUS;
	}

	/*
	 * Recursively calls setExpandedState(item, true). If a cancel condition is detected (timeout or monitor request), stops expanding.
	 * This method should be called within a cancel aware job, so that the monitor parameter will be correspondingly set
	 */
	private final boolean recursiveExpand(final TreeItem[] items, final IProgressMonitor monitor, final long cancelTime, final int[] numItemsLeft) {
		boolean canceled = false;

		for (int i = 0; !canceled && i < items.length; i++) {
			final TreeItem item = items[i];
			// numItemsLeft is a one-element array so that every level of the recursion decrements
			// the same counter. An item counts as visible while the value before the decrement is
			// zero or more. With a 200-pixel tree and 20-pixel items it starts at 10, so the first
			// eleven items visited in depth-first order are visible.
			final boolean visible = numItemsLeft[0]-- >= 0;

			// Cancel if the user requested it, or if the elapsed time is greater than the soft limit and this item is not visible
			if (monitor.isCanceled() || (!visible && System.currentTimeMillis() > cancelTime)) {
				canceled = true;
			}
			else {

				final Object itemData = item.getData();

				if (itemData != null) {
					if (!item.getExpanded()) {
						filterTreeViewer.setExpandedState(itemData, true);
					}

					final TreeItem[] children = item.getItems();

					if (items.length > 0) {
						canceled = recursiveExpand(children, monitor, cancelTime, numItemsLeft);
					}
				}
			}
		}

		return canceled;
	}

	private boolean isTreeWidget(final Widget widget) {
		if (shelf == null || shelf.isDisposed() || widget == null || widget.isDisposed()) {
			return false;
		}

		final PShelfItem selectedShelf = shelf.getSelectedShelf();

		if (selectedShelf == null || selectedShelf.isDisposed()) {
			return false;
		}

		final Tree tree = selectedShelf.getTreeViewer().getTree();

		if (tree == null) {
			return false;
		}

		// Identity comparison: only the selected shelf's own tree counts, not other trees or their
		// items.
		return tree == widget;
	}

	/**
	 * This method is written with the excel-like search feature for the currently opened menus.
	 * It handles the role of setting the vertical scrollposition when filtering on the menus.
	 */
	private void updateVerticalScrollPositionFilter() {

		if (filterTreeViewer != null && !filterTreeViewer.getTree().isDisposed()) {
			final Tree tree = filterTreeViewer.getTree();
			final Rectangle treeRect = sc.getDisplay().map(tree, sc, tree.getBounds());

			// The case where we need to scroll, because the location of the tree is above the scrollable composite's visible area
			if (treeRect.y < 0) {
				// treeRect.y is negative in this branch, so the result is always 0 and the view
				// returns to the top.
				verticalScrollPosition = Math.max(0, treeRect.y - tree.getItemHeight());
				sc.setOrigin(sc.getOrigin().x, verticalScrollPosition);
			}

			scrollToSelectedItemInsideTree(tree);
		}
	}

	private void scrollToSelectedItemInsideTree(final Tree tree) {
		if (tree.getSelectionCount() > 0) {
			final TreeItem treeItem = tree.getSelection()[0];
			final int treeItemBottomY = treeItem.getBounds().y + treeItem.getBounds().height;

			if (treeItemBottomY > sc.getBounds().height) {
				// Scroll just far enough to bring the item's bottom edge into view. Example:
				// bottom at 450 in a 300-pixel viewport gives position 150.
				verticalScrollPosition = treeItemBottomY - sc.getBounds().height;
				verticalScrollbar.setThumb(sc.getBounds().height);
				verticalScrollbar.setMaximum(tree.computeSize(-1, -1).y);
				sc.setOrigin(0, verticalScrollPosition);
			}
		}
	}

	// This method is written without the excel-like search feature for the menus on the option bar.
	// It handles the role of setting the vertical scroll position when selecting a new tree-shelfItem.
	private void updateVerticalScrollPosition() {
		final Tree tree = shelf.getSelectedShelf().getTreeViewer().getTree();
		final Rectangle treeRect = sc.getDisplay().map(tree, sc, tree.getBounds());

		// case where we need to scroll, because the location of the tree is above the scrollable composite's visible area
		if (treeRect.y < 0) {
			// treeRect.y is negative here, so this always yields 0.
			verticalScrollPosition = Math.max(0, treeRect.y - shelf.getItemHeight());
			sc.setOrigin(sc.getOrigin().x, verticalScrollPosition);
		}

		scrollToSelectedItemInsideShelf(tree);
	}

	private void scrollToSelectedItemInsideShelf(final Tree tree) {
		if (tree.getSelectionCount() > 0) {
			final TreeItem treeItem = tree.getSelection()[0];
			final int treeY = shelf.getSelectionY();
			final int treeItemBottomY = treeY + treeItem.getBounds().y + treeItem.getBounds().height;

			if (treeItemBottomY > sc.getBounds().height) {
				// Once scrolled, the shelf's y is negative, so its absolute value is the current
				// offset. Example: offset 100, item bottom 450, viewport 300 gives 250.
				verticalScrollPosition = Math.abs(shelf.getBounds().y) + (treeItemBottomY - sc.getBounds().height);
				verticalScrollbar.setThumb(sc.getBounds().height);
				// The maximum is all shelf headers plus the open tree. Example: 4 headers of 30
				// plus a 400-pixel tree gives 520.
				verticalScrollbar.setMaximum(shelf.getItemHeight() * shelf.getItems().length + tree.computeSize(-1, -1).y);
				sc.setOrigin(0, verticalScrollPosition);
			}
		}
	}

	// ensures that the scrolling position cannot be set to a wrong position
	private void adjustVerticalScrollPosition() {

		if (verticalScrollPosition < 0) {
			verticalScrollPosition = 0;
		}
		else if (!shelf.isDisposed() && shelf.isVisible()) {
			// The upper bound is content height minus viewport height. Example: an 800-pixel shelf
			// in a 300-pixel viewport allows at most 500.
			if (verticalScrollPosition > (shelf.getSize().y - sc.getSize().y)) {
				verticalScrollPosition = shelf.getSize().y - sc.getSize().y;
			}
		}
		else {
			// When the shelf is hidden, the visible filter tree is the content that bounds the
			// position.
			if (filterTreeViewer != null && !filterTreeViewer.getControl().isDisposed() && filterTreeViewer.getTree().isVisible()) {
				if (verticalScrollPosition > (filterTreeViewer.getTree().getSize().y - sc.getSize().y)) {
					verticalScrollPosition = filterTreeViewer.getTree().getSize().y - sc.getSize().y;
				}
			}
		}
	}

	@Override
	public void setFocus() {
		if (getWindowState() != null && (getMenuState().isDefined())) {
			getMenuState().get().requestFocus();
		}
	}

	@Override
	void setFocusToMenu() {
		if (!shelf.isDisposed() && shelf.isVisible()) {
			shelf.setFocus();
			setFocusInFirstItemInSelectedShelf(false);
		}
		if (filterTreeViewer != null && !filterTreeViewer.getControl().isDisposed() && filterTreeViewer.getTree().isVisible()) {
			final Tree filterTree = filterTreeViewer.getTree();
			if (filterTree.getItemCount() > 0) {
				// The first current selection is kept. Otherwise the first row is selected, so
				// focus never lands on an unselected tree.
				filterTree.setSelection(filterTree.getSelection().length > 0 ? filterTree.getSelection()[0] : filterTree.getItem(0));
			}
			filterTreeViewer.getControl().setFocus();
		}
	}

	private void setFocusInFirstItemInSelectedShelf(final boolean force) {
		final PShelfItem selectedShelf = shelf.getSelectedShelf();
		if (selectedShelf != null) {
			final TreeViewer treeViewer = selectedShelf.getTreeViewer();
			final Tree tree = treeViewer.getTree();
			// An existing selection is kept and scrolled into view unless force is set. Otherwise,
			// or with no selection, the first row is selected.
			if(!treeViewer.getSelection().isEmpty() && !force) {
				tree.showSelection();
			}
			else if (tree.getItemCount() > 0) {
				final TreeItem firstItem = tree.getItem(0);
				tree.setSelection(firstItem);
			}
		}
	}

	private void setFocusInLastItemInSelectedShelf() {
		final PShelfItem selectedShelf = shelf.getSelectedShelf();
		if (selectedShelf != null) {
			final TreeViewer treeViewer = selectedShelf.getTreeViewer();
			final Tree tree = treeViewer.getTree();
			selectLastItem(tree);
		}
	}

	private static void selectLastItem(final Tree tree) {
		if (tree.getItemCount() <= 0) {
			return;
		}
		TreeItem item = tree.getItem(tree.getItemCount() - 1);
		// Descends only through expanded items, ending on the last row actually shown.
		while(item.getItemCount() > 0 && item.getExpanded()) {
			item = item.getItem(item.getItemCount() - 1);
		}
		tree.setSelection(item);
		tree.showSelection();
	}

	@Override
	MiOpt<TreeViewer> getTreeViewer() {
		final PShelfItem selectedShelf = shelf.getSelectedShelf();
		return selectedShelf == null ? McOpt.<TreeViewer>none() : McOpt.opt(selectedShelf.getTreeViewer());
	}

	@Override
	public void updateMenu() {
		if (!shelf.isDisposed()) {
			final PShelfItem selectedItem = shelf.getSelectedShelf();
			if (selectedItem != null) {
				final TreeViewer treeViewer = selectedItem.getTreeViewer();
				updateExpandedNodes(treeViewer);
				treeViewer.refresh();
				sc.showControl(treeViewer.getTree());
				treeViewer.getTree().showSelection();
			}
		}
	}

	@Override
	public void updateMenuStructure() {

		if (getMenuMainComposite() != null && getMenuState().isDefined()) {
			final MiZalralixMenuNode invisibleRoot = getMenuState().get().getRoot();
			final Iterable<MiZalralixMenuNode> subNodes = invisibleRoot.getSubNodes();
			// The counter is reset, and only group nodes become shelf items. adjustSize relies on
			// this count for the total header height.
			numberOfShelfItems = 0;

			for (final MiZalralixMenuNode menuNode : subNodes) {

				if (menuNode.isGroup()) {
					numberOfShelfItems++;
					final PShelfItem item = new PShelfItem(shelf, SWT.NONE);
					item.getTreeViewer().getTree().setLayout(new FillLayout(SWT.VERTICAL));
					item.setText(menuNode.getAttributes().getTitle().asString());
					item.setIdName(menuNode.getName().asCanonical());

					final MiKey iconFileName = menuNode.getAttributes().getIcon();
					final MiIcon icon = McResourceFactory.getInstance().createIcon(iconFileName);
					if (icon.isDefined()) {
						item.setImage(icon.get());
					}
					addMenuTree(item.getTreeViewer(), menuNode);
					createContextMenu(item.getTreeViewer().getControl(), item.getTreeViewer());
				}
			}

			updateVerticalScrollIncrement();
			// The shelf takes the main composite's width and the scrolled composite's minimum
			// height.
			shelf.setSize(getMenuMainComposite().getBounds().width, sc.getMinHeight());
			shelf.redraw();
			initMenu();
		}
	}

	@Override
	public void updateMenuStructure(final ViewerFilter filter) {
		if (getMenuMainComposite() != null && getMenuState().isDefined()) {
			final MiZalralixMenuNode invisibleRoot = getMenuState().get().getRoot();

			if (filter != null) {

				final TreeViewer previousFilterTreeViewer = filterTreeViewer;

				try {

					// While a filter is active the shelf is hidden, and a filter tree built from
					// the whole menu root replaces it as the scrolled content.
					shelf.setVisible(false);
					createMenuFilterTree();
					// redraw needed to remove scrollbars after a search is made, when you search and collapse
					// the menu. The scrollbars disappears and reappears. redraw is set to false for the duration
					filterTreeViewer.getTree().setRedraw(false);
					filterTreeViewer.addFilter(filter);

					if (getMenuState().isDefined()) {
						filterTreeViewer.setInput(invisibleRoot);
					}

				}
				finally {
					filterTreeViewer.getTree().setRedraw(true);
				}

				filterTreeViewer.refresh();

				filterTreeViewer.getTree().showSelection();
				updateVerticalScrollPositionFilter();
				updateVerticalScrollIncrement();
				// The tree is sized to the composite width before it becomes the scrolled content.
				filterTreeViewer.getTree().setSize(getMenuMainComposite().getBounds().width, sc.getMinHeight());
				sc.setContent(filterTreeViewer.getControl());

				if (previousFilterTreeViewer != null && previousFilterTreeViewer != filterTreeViewer && !previousFilterTreeViewer.getControl().isDisposed()) {
					previousFilterTreeViewer.getControl().dispose();
				}
			}
			else {

				// Clearing the filter hides the filter tree and gives content and selection back
				// to the shelf.
				if (filterTreeViewer != null) {
					filterTreeViewer.getControl().setVisible(false);
				}

				shelf.setVisible(true);
				getSite().setSelectionProvider(shelf);
				updateMenu();
				sc.setContent(shelf);

				final PShelfItem selectedItem = shelf.getSelectedShelf();
				if (selectedItem != null) {
					adjustSize(selectedItem.getBody());
				}

				shelf.setSize(getMenuMainComposite().getBounds().width, sc.getMinHeight());
				updateVerticalScrollPosition();
				updateVerticalScrollIncrement();
				shelf.redraw();
			}
		}
	}

	private void addMenuTree(final TreeViewer treeViewer, final MiZalralixMenuNode rootNode) {
		treeViewer.setContentProvider(new McTreeContentProvider());
		treeViewer.setLabelProvider(new McTreeLabelProvider());
		treeViewer.setInput(rootNode);
		treeViewer.addTreeListener(expandCollapsedListener);
		treeViewer.addDoubleClickListener(doubleClickListener);
		createContextMenu(treeViewer.getControl(), treeViewer);
		treeViewer.refresh();
	}

	private void adjustScroolbar(final EventObject originalEvent) {
		Runnable runnable;
		runnable = new Runnable() {
			@Override
			public void run() {
				// Whichever of the shelf or filter tree is visible has its size recomputed. An
				// event for a hidden one changes nothing.
				if (!shelf.isDisposed() && shelf.isVisible()) {
					if (originalEvent instanceof TreeExpansionEvent) {
						final TreeExpansionEvent event = (TreeExpansionEvent)originalEvent;
						adjustSize(event.getTreeViewer().getControl());
					}
					else if (originalEvent instanceof SelectionEvent) {
						final SelectionEvent event = (SelectionEvent)originalEvent;
						final PShelfItem item = (PShelfItem)event.item;
						adjustSize(item.getBody());
					}
				}
				if (filterTreeViewer != null && !filterTreeViewer.getTree().isDisposed() && filterTreeViewer.getTree().isVisible()) {
					if (originalEvent instanceof TreeExpansionEvent) {
						final TreeExpansionEvent event = (TreeExpansionEvent)originalEvent;
						adjustTree(event.getTreeViewer().getControl());
					}
					else if (originalEvent instanceof SelectionEvent) {
						adjustTree(filterTreeViewer.getTree());
					}
				}
			}
		};
		Display.getDefault().asyncExec(runnable);
	}

	private void adjustTree(final Control openItemContent) {
		final Point openItemSize = openItemContent.computeSize(-1, -1, true);
		// The filter tree area is never shorter than 100 pixels, whatever its content.
		final int minOpenItemHeight = Math.max(openItemSize.y, MIN_OPEN_SHELF_HEIGHT);
		sc.setMinHeight(minOpenItemHeight);
	}

	private void adjustSize(final Control openItemContent) {
		final Point openItemSize = openItemContent.computeSize(-1, -1, true);
		final int minOpenItemHeight = Math.max(openItemSize.y, MIN_OPEN_SHELF_HEIGHT);
		// The height is all headers plus the open body, with the body at least 100. Example: 5
		// headers of 28 and a 60-pixel body give 140 + 100 = 240.
		sc.setMinHeight((numberOfShelfItems * shelf.getItemHeight()) + minOpenItemHeight);
	}

	private void updateVerticalScrollIncrement() {
		if (!shelf.isDisposed() && shelf.isVisible()) {
			final PShelfItem item = shelf.getSelectedShelf();

			if (item != null) {
				final int itemHeight = item.getTreeViewer().getTree().getItemHeight();
				verticalScrollbar.setIncrement(itemHeight);
			}
		}
		if (filterTreeViewer != null && !filterTreeViewer.getTree().isDisposed() && filterTreeViewer.getTree().isVisible()) {
			final Tree filterTree = filterTreeViewer.getTree();
			verticalScrollbar.setIncrement(filterTree.getItemHeight());
		}
	}

	private void pushRootNodeMetadata() {
		// Only a shelf whose tree has an input is pushed. That input is recorded as an expanded
		// node in the menu state.
		if (shelf.getSelectedShelf() != null &&
				shelf.getSelectedShelf().getTreeViewer().getInput() != null &&
				getMenuState().isDefined()) {
			final MiZalralixMenuNode menuNode = (MiZalralixMenuNode)shelf.getSelectedShelf().getTreeViewer().getInput();
			getMenuState().get().expandNode(menuNode);
		}
	}

	private Runnable getTestSystemModeBehavior(final PShelf aShelf) {
		return new Runnable() {

			@Override
			public void run() {
				if (!aShelf.isDisposed()) {
					for (final PShelfItem shelfItem : aShelf.getItems()) {
						if (!shelfItem.isDisposed()) {
							final Composite body = shelfItem.getBody();

							if (!body.isDisposed()) {
								// In test system mode every live shelf body is painted red.
								// Disposed items and bodies are skipped.
								body.setBackground(shelfItem.getDisplay().getSystemColor(SWT.COLOR_RED));
							}
						}
					}

					aShelf.redraw();
				}
			}
		};
	}

	// ---------------------------------------------------------------------
	// Other Methods
	// ---------------------------------------------------------------------

	@Override
	@SuppressWarnings("unchecked")
	public Object getAdapter(final Class adapter) {
		if (adapter.equals(IContextProvider.class)) {
			return this;
		}
		if (adapter.equals(Context.class)) {
			// The context id is returned as a plain string for Context adapter requests.
			return "com.zalralix.ui.contexts.InZalralixMenu";
		}
		else {
			return super.getAdapter(adapter);
		}
	}

	// ---------------------------------------------------------------------
	// Treelistener Class
	// ---------------------------------------------------------------------

	private class McTreeListener implements ITreeViewerListener {
		@Override
		public void treeCollapsed(final TreeExpansionEvent event) {
			// Node state is updated and sizes recomputed only while a menu state is defined. With
			// no menu state the event is ignored.
			final McZalralixMenuNode collapsedNode = getNode(event);
			if (getMenuState().isDefined()) {
				getMenuState().get().collapseNode(collapsedNode);
				adjustScroolbar(event);
			}
		}

		@Override
		public void treeExpanded(final TreeExpansionEvent event) {
			final McZalralixMenuNode expandedNode = getNode(event);
			if (getMenuState().isDefined()) {
				getMenuState().get().expandNode(expandedNode);
				adjustScroolbar(event);
			}
		}

		private McZalralixMenuNode getNode(final TreeExpansionEvent event) {
			return convertObjectToMenuNode(event.getElement());
		}
	}

}
