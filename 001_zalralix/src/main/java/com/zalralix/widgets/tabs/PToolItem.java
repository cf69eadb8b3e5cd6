/*
 * Holds one toolbar action of a tab item: how it looks (text, image, tooltip, enabled, default),
 * where it goes (group, id, index, right alignment from the style) and who listens to it. The
 * constructor registers the item with its tab item. Each setter that changes the look calls the
 * tab item's toolItemChanged so the shown toolbar can follow. dispose unregisters the item and
 * tells the dispose listeners. select is package-private and is called when the item's button is
 * used; it passes the click on only while the item is enabled.
 */
package com.zalralix.widgets.tabs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * An action in the toolbar a tab item shows while it is selected. Items with style SWT.RIGHT stand
 * at the right end; the others in the order of their index.
 */
public class PToolItem {

	/**
	 * The owner, fixed for the item's life. Every change notice and the dispose event go through
	 * it.
	 */
	private final PTabItem tabItem;
	/**
	 * Only the SWT.RIGHT bit is read, by isRightAligned; any style containing that bit aligns the
	 * item right.
	 */
	private final int style;
	private final Map<String, Object> data = new HashMap<>();
	/**
	 * Copy-on-write lists let a listener add listeners while a notification loop runs, with no
	 * ConcurrentModificationException. A loop sees the list as it was when it started.
	 */
	private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
	private final List<DisposeListener> disposeListeners = new CopyOnWriteArrayList<>();
	private String text;
	private Image image;
	private String tooltipText;
	private boolean enabled = true;
	private boolean isDefault;
	private PToolItemGroup group;
	private String id;
	private int index;
	private boolean disposed;

	public PToolItem(final PTabItem tabItem, final int style) {
		this.tabItem = tabItem;
		this.style = style;
		// The tab item gets the item before any text or image is set, so each later setter
		// notifies it again.
		tabItem.addToolItem(this);
	}

	public void setText(final String text) {
		this.text = text;
		changed();
	}

	public String getText() {
		return this.text;
	}

	public void setImage(final Image image) {
		this.image = image;
		changed();
	}

	public Image getImage() {
		return this.image;
	}

	public void setTooltipText(final String tooltipText) {
		this.tooltipText = tooltipText;
		changed();
	}

	public String getTooltipText() {
		return this.tooltipText;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
		changed();
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/** The default item is shown in bold. */
	public void setDefault(final boolean isDefault) {
		this.isDefault = isDefault;
		changed();
	}

	public boolean isDefault() {
		return this.isDefault;
	}

	/**
	 * setGroup, setId and setIndex only store the value. Unlike the look setters, they do not call
	 * changed(), so the tab item is not told.
	 */
	public void setGroup(final PToolItemGroup group) {
		this.group = group;
	}

	public PToolItemGroup getGroup() {
		return this.group;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

	public int getIndex() {
		return this.index;
	}

	public boolean isRightAligned() {
		return (this.style & SWT.RIGHT) != 0;
	}

	public void setData(final String key, final Object value) {
		this.data.put(key, value);
	}

	public Object getData(final String key) {
		return this.data.get(key);
	}

	public void addSelectionListener(final SelectionListener listener) {
		this.selectionListeners.add(listener);
	}

	public void addDisposeListener(final DisposeListener listener) {
		this.disposeListeners.add(listener);
	}

	public boolean isDisposed() {
		return this.disposed;
	}

	public void dispose() {
		// A second dispose returns at once, so the tab item and the dispose listeners hear of it
		// once.
		if (this.disposed) {
			return;
		}
		this.disposed = true;
		this.tabItem.removeToolItem(this);
		for (final DisposeListener listener : this.disposeListeners) {
			// The event's widget is the tab item's tab control, because the tool item is not a
			// widget itself. Its display is read from that control, so the control must not be
			// disposed yet; SWT throws on getDisplay of a disposed widget.
			listener.widgetDisposed(new DisposeEvent(event(this.tabItem.getTabControl())));
		}
	}

	/** Runs the item, as a click on its button does. */
	void select(final Widget source) {
		// A disabled item drops the call, and no listener hears it.
		if (!this.enabled) {
			return;
		}
		for (final SelectionListener listener : this.selectionListeners) {
			listener.widgetSelected(new SelectionEvent(event(source)));
		}
	}

	/**
	 * Builds the minimal SWT Event that a typed event needs: the source widget and that widget's
	 * display.
	 */
	private static Event event(final Widget source) {
		final Event event = new Event();
		event.widget = source;
		event.display = source.getDisplay();
		return event;
	}

	private void changed() {
		this.tabItem.toolItemChanged();
	}
}
