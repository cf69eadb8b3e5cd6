// Stand-in for Nebula PShelf (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.widgets.pshelf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A stack of shelf items of which one is open: the headers of the items above it, its body, then
 * the headers of the items below it. As a selection provider it passes on the selection of the
 * open item's tree.
 */
public class PShelf extends Canvas implements ISelectionProvider {

	/**
	 * How an item was opened by keyboard, sent as the data of the selection event: FromTop when
	 * moving down past the end of the item above, FromBottom when moving up past the start of the
	 * item below. A click on a header sends no hint.
	 */
	public enum OpenHint {
		FromTop, FromBottom
	}

	private final List<PShelfItem> items = new ArrayList<>();
	private final ListenerList<ISelectionChangedListener> selectionChangedListeners = new ListenerList<>();
	private AbstractRenderer renderer;
	private PShelfItem selectedItem;
	private PShelfItem hoverItem;
	private int itemHeight = -1;

	public PShelf(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Resize, event -> layoutItems());
		addListener(SWT.Paint, event -> paintHeaders(event.gc));
		addListener(SWT.MouseUp, event -> {
			PShelfItem item = itemAt(event.y);
			if (event.button == 1 && item != null && item != selectedItem) {
				openItem(item, null);
			}
		});
		addListener(SWT.MouseMove, event -> setHoverItem(itemAt(event.y)));
		addListener(SWT.MouseExit, event -> setHoverItem(null));
		addListener(SWT.Dispose, event -> {
			PShelfItem[] disposed = getItems();
			items.clear();
			selectedItem = null;
			for (PShelfItem item : disposed) {
				item.dispose();
			}
			if (renderer != null) {
				renderer.dispose();
			}
		});
	}

	public void setRenderer(AbstractRenderer renderer) {
		checkWidget();
		if (this.renderer != null) {
			this.renderer.dispose();
		}
		this.renderer = renderer;
		if (renderer != null) {
			renderer.initialize(this);
		}
		itemChanged();
	}

	public PShelfItem[] getItems() {
		checkWidget();
		return items.toArray(new PShelfItem[0]);
	}

	/**
	 * The open item, or null when the shelf has no items.
	 */
	public PShelfItem getSelectedShelf() {
		checkWidget();
		return selectedItem;
	}

	/**
	 * Opens the item without sending a selection event.
	 */
	public void setSelection(PShelfItem item) {
		checkWidget();
		if (item == null || item.isDisposed() || item.getParent() != this) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		if (item != selectedItem) {
			selectedItem = item;
			layoutItems();
			fireSelectionChanged(getSelection());
		}
	}

	/**
	 * Height of one item header, the highest the renderer computes for the items.
	 */
	public int getItemHeight() {
		checkWidget();
		if (itemHeight < 0) {
			itemHeight = 0;
			if (renderer != null && !items.isEmpty()) {
				GC gc = new GC(this);
				try {
					for (PShelfItem item : items) {
						itemHeight = Math.max(itemHeight, renderer.computeSize(gc, getClientArea().width, SWT.DEFAULT, item).y);
					}
				} finally {
					gc.dispose();
				}
			}
		}
		return itemHeight;
	}

	/**
	 * The y of the open item's body in the shelf: it lies below the headers up to and including
	 * the open item's.
	 */
	public int getSelectionY() {
		checkWidget();
		return selectedItem == null ? 0 : (items.indexOf(selectedItem) + 1) * getItemHeight();
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addListener(SWT.Selection, new TypedListener(listener));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		Point size = new Point(0, items.size() * getItemHeight());
		if (selectedItem != null) {
			Point bodySize = selectedItem.getBody().computeSize(wHint, SWT.DEFAULT, changed);
			size.x = bodySize.x;
			size.y += bodySize.y;
		}
		return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
	}

	// ISelectionProvider: the selection of the open item's tree

	@Override
	public ISelection getSelection() {
		return selectedItem == null ? StructuredSelection.EMPTY : selectedItem.getTreeViewer().getSelection();
	}

	@Override
	public void setSelection(ISelection selection) {
		if (selectedItem != null) {
			selectedItem.getTreeViewer().setSelection(selection);
		}
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}

	void createItem(PShelfItem item) {
		items.add(item);
		if (selectedItem == null) {
			selectedItem = item;
		}
		itemChanged();
	}

	void removeItem(PShelfItem item) {
		int index = items.indexOf(item);
		if (index < 0) {
			return;
		}
		items.remove(index);
		if (hoverItem == item) {
			hoverItem = null;
		}
		if (selectedItem == item) {
			selectedItem = items.isEmpty() ? null : items.get(Math.min(index, items.size() - 1));
		}
		itemChanged();
	}

	void itemChanged() {
		itemHeight = -1;
		layoutItems();
	}

	void treeSelectionChanged(PShelfItem item, ISelection selection) {
		if (item == selectedItem) {
			fireSelectionChanged(selection);
		}
	}

	/**
	 * Arrow down on the last shown row opens the next item, arrow up on the first row the previous
	 * one.
	 */
	void treeKeyDown(PShelfItem item, Event event) {
		Tree tree = item.getTreeViewer().getTree();
		if (tree.getSelectionCount() == 0 || tree.getItemCount() == 0) {
			return;
		}
		int index = items.indexOf(item);
		TreeItem selected = tree.getSelection()[0];
		if (event.keyCode == SWT.ARROW_DOWN && index < items.size() - 1 && selected == lastShownRow(tree)) {
			event.doit = false;
			openItem(items.get(index + 1), OpenHint.FromTop);
		} else if (event.keyCode == SWT.ARROW_UP && index > 0 && selected == tree.getItem(0)) {
			event.doit = false;
			openItem(items.get(index - 1), OpenHint.FromBottom);
		}
	}

	private static TreeItem lastShownRow(Tree tree) {
		TreeItem row = tree.getItem(tree.getItemCount() - 1);
		while (row.getExpanded() && row.getItemCount() > 0) {
			row = row.getItem(row.getItemCount() - 1);
		}
		return row;
	}

	private void openItem(PShelfItem item, OpenHint hint) {
		selectedItem = item;
		layoutItems();
		item.getTreeViewer().getTree().setFocus();
		Event event = new Event();
		event.item = item;
		event.data = hint;
		notifyListeners(SWT.Selection, event);
		fireSelectionChanged(getSelection());
	}

	private void fireSelectionChanged(ISelection selection) {
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : selectionChangedListeners) {
			listener.selectionChanged(event);
		}
	}

	private PShelfItem itemAt(int y) {
		int height = getItemHeight();
		for (PShelfItem item : items) {
			Rectangle header = headerBounds(item, height);
			if (y >= header.y && y < header.y + header.height) {
				return item;
			}
		}
		return null;
	}

	private void setHoverItem(PShelfItem item) {
		if (item != hoverItem) {
			hoverItem = item;
			redraw();
		}
	}

	private Rectangle headerBounds(PShelfItem item, int height) {
		Rectangle area = getClientArea();
		int index = items.indexOf(item);
		int selectedIndex = selectedItem == null ? items.size() : items.indexOf(selectedItem);
		if (index <= selectedIndex) {
			return new Rectangle(area.x, area.y + index * height, area.width, height);
		}
		// Items below the open one sit at the bottom of the shelf.
		return new Rectangle(area.x, area.y + area.height - (items.size() - index) * height, area.width, height);
	}

	private void layoutItems() {
		if (isDisposed()) {
			return;
		}
		Rectangle area = getClientArea();
		int height = getItemHeight();
		for (PShelfItem item : items) {
			boolean open = item == selectedItem;
			if (open) {
				int index = items.indexOf(item);
				int bodyHeight = Math.max(0, area.height - items.size() * height);
				item.getBody().setBounds(area.x, area.y + (index + 1) * height, area.width, bodyHeight);
			}
			item.getBody().setVisible(open);
		}
		redraw();
	}

	private void paintHeaders(GC gc) {
		if (renderer == null) {
			return;
		}
		int height = getItemHeight();
		for (PShelfItem item : items) {
			renderer.setBounds(headerBounds(item, height));
			renderer.setSelected(item == selectedItem);
			renderer.setHover(item == hoverItem);
			renderer.paint(gc, item);
		}
	}
}
