package com.zalralix.widgets.tabs;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

import com.zalralix.util.typesafe.McTypeSafe;

/** A tab of a tab folder: its button in the tab strip, its content control and its tool items. */
public class PTabItem {

	private final PTabFolder folder;
	private final Button tab;
	private final List<PToolItem> toolItems = new CopyOnWriteArrayList<>();
	private Control control;
	private boolean visible = true;
	private boolean closeEnabled;

	public PTabItem(final PTabFolder folder) {
		this.folder = folder;
		this.tab = folder.createTab(this);
	}

	public PTabFolder getContainer() {
		return this.folder;
	}

	/** The button of the tab in the tab strip. */
	public Control getTabControl() {
		return this.tab;
	}

	public Control getControl() {
		return this.control;
	}

	/** The content shown while the tab is selected; a child of the tab folder. */
	public void setControl(final Control control) {
		this.control = control;
		this.folder.layout(true);
	}

	public void setText(final String text) {
		this.tab.setText(text == null ? "" : text);
		this.folder.layout(true, true);
	}

	public String getText() {
		return this.tab.getText();
	}

	public void setImage(final Image image) {
		this.tab.setImage(image);
		this.folder.layout(true, true);
	}

	public Image getImage() {
		return this.tab.getImage();
	}

	public void setTooltipText(final String text) {
		this.tab.setToolTipText(text);
	}

	public String getTooltipText() {
		return this.tab.getToolTipText();
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
		this.folder.itemVisibilityChanged();
	}

	public boolean isVisible() {
		return this.visible;
	}

	/** A busy tab shows the busy cursor. */
	public void setBusy(final boolean busy) {
		this.tab.setCursor(busy ? this.tab.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
	}

	public void setCloseEnabled(final boolean closeEnabled) {
		this.closeEnabled = closeEnabled;
	}

	public void select() {
		this.folder.setSelection(this.folder.indexOf(this));
	}

	public void setFocus() {
		this.tab.setFocus();
	}

	/** Moves the focus from the tab button, when it has it, into the tab's content. */
	public void retrieveFocus() {
		if (this.tab.isFocusControl() && this.control != null && !this.control.isDisposed()) {
			this.control.setFocus();
		}
	}

	public void addMouseListener(final MouseListener listener) {
		this.tab.addMouseListener(listener);
	}

	public void addDisposeListener(final DisposeListener listener) {
		this.tab.addDisposeListener(listener);
	}

	public boolean isDisposed() {
		return this.tab.isDisposed();
	}

	public void dispose() {
		this.folder.removeItem(this);
	}

	public List<PToolItem> getToolItems() {
		return McTypeSafe.createArrayList(this.toolItems);
	}

	/** Orders the tool items by index, the right-aligned ones last. */
	public void sortToolItems() {
		final List<PToolItem> sorted = McTypeSafe.createArrayList(this.toolItems);
		sorted.sort(Comparator.comparing(PToolItem::isRightAligned).thenComparingInt(PToolItem::getIndex));
		this.toolItems.clear();
		this.toolItems.addAll(sorted);
	}

	void addToolItem(final PToolItem item) {
		this.toolItems.add(item);
	}

	void removeToolItem(final PToolItem item) {
		this.toolItems.remove(item);
		toolItemChanged();
	}

	void toolItemChanged() {
		this.folder.toolItemChanged(this);
	}
}
