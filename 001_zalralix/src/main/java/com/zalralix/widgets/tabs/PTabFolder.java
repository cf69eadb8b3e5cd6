/*
 * Hosts a set of tabs in one composite: a top panel holds a row of toggle buttons (one per
 * PTabItem), the selected tab's tool buttons and optional minimize and maximize buttons, and the
 * folder's own McFolderLayout places that panel above the selected tab's content. Each PTabItem
 * registers itself through createTab, and the folder keeps the ordered item list and the selected
 * index. A tab click goes through requestSelection, which asks the validators before selecting and
 * firing SWT.Selection. Every selection change runs showSelection, which syncs the toggle states,
 * rebuilds the toolbar from the selected item's tool items and lays out again. Mouse downs on the
 * top panel's parts are re-fired on the folder itself.
 */
package com.zalralix.widgets.tabs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

import com.zalralix.ui.attributes.McFontDescriptor;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.widgets.tabs.theme.McTabsThemeManager;

/**
 * Tabs with their content: a top panel with the tab strip, the selected tab's tool items and the
 * minimize and maximize buttons; below it the selected tab's control. A click on a tab selects it
 * when every selection validator agrees.
 */
public class PTabFolder extends Composite {

	/**
	 * When set, sashSize is the minimum height of the top panel; see McFolderLayout.topSize.
	 */
	private final boolean useSashSize;
	private final int sashSize;
	private final Composite topPanel;
	private final Composite tabStrip;
	private final Composite toolbar;
	private final Composite minMax;
	private final Button minimizeButton;
	private final Button maximizeButton;
	/**
	 * Tab order is the order PTabItems were created; an item's index is looked up here each time
	 * rather than stored.
	 */
	private final List<PTabItem> items = new CopyOnWriteArrayList<>();
	private final List<SelectionValidator> validators = new CopyOnWriteArrayList<>();
	private final List<PTabFolderListener> folderListeners = new CopyOnWriteArrayList<>();
	/**
	 * Index into items of the selected tab; -1 means none.
	 */
	private int selection = -1;
	private int leftMargin;
	private int topMargin;
	private int rightMargin;
	private boolean tabsShown = true;
	private boolean actionsShown = true;
	private boolean contentMaximized;
	/**
	 * True while one asyncExec toolbar rebuild is queued, so a burst of tool item changes causes a
	 * single rebuild.
	 */
	private boolean toolbarUpdatePending;
	/**
	 * Set when the folder starts disposing, so the removeItem calls triggered by disposing tab
	 * buttons skip relayout.
	 */
	private boolean disposing;

	/**
	 * Only the SWT.FLAT bit of style is used, for the minimize and maximize buttons; the folder
	 * itself is created with SWT.NONE.
	 */
	public PTabFolder(final Composite parent, final int style, final ColorFactory colorFactory, final boolean useSashSize, final int sashSize) {
		super(parent, SWT.NONE);
		this.useSashSize = useSashSize;
		this.sashSize = sashSize;
		this.topPanel = new Composite(this, SWT.NONE);
		// Two columns: the tab strip, which takes the spare width, and the actions composite
		// pinned to the right.
		final GridLayout topLayout = new GridLayout(2, false);
		topLayout.marginWidth = 0;
		topLayout.marginHeight = 0;
		this.topPanel.setLayout(topLayout);
		this.topPanel.setBackground(colorFactory.createColor(McTabsThemeManager.getInstance().getCurrentTheme().getTabControlTopAreaStart()));
		this.tabStrip = new Composite(this.topPanel, SWT.NONE);
		this.tabStrip.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.tabStrip.setLayout(row(0));
		final Composite actions = new Composite(this.topPanel, SWT.NONE);
		actions.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));
		final GridLayout actionsLayout = new GridLayout(2, false);
		actionsLayout.marginWidth = 0;
		actionsLayout.marginHeight = 0;
		actions.setLayout(actionsLayout);
		this.toolbar = new Composite(actions, SWT.NONE);
		this.toolbar.setLayout(row(2));
		this.minMax = new Composite(actions, SWT.NONE);
		this.minMax.setLayout(row(0));
		this.minimizeButton = new Button(this.minMax, SWT.PUSH | (style & SWT.FLAT));
		this.minimizeButton.setText("_");
		this.minimizeButton.addListener(SWT.Selection, event -> minimize());
		this.maximizeButton = new Button(this.minMax, SWT.PUSH | (style & SWT.FLAT));
		this.maximizeButton.setText("\u25A1");
		this.maximizeButton.addListener(SWT.Selection, event -> maximize());
		// Both buttons start hidden and excluded from their row, so they take no space until a
		// caller shows them.
		setMinimizeVisible(false);
		setMaximizeVisible(false);
		final Listener forward = this::forwardMouseDown;
		// Listeners added to the folder for SWT.MouseDown also hear clicks on the empty parts of
		// the top panel.
		for (final Control control : new Control[] { this.topPanel, this.tabStrip, actions, this.toolbar }) {
			control.addListener(SWT.MouseDown, forward);
		}
		// Goes through super because this class's setLayout ignores its argument.
		super.setLayout(new McFolderLayout());
		// Dispose listeners run before the children are disposed, so the flag is already set when
		// the tab buttons' own dispose listeners call removeItem.
		addListener(SWT.Dispose, event -> this.disposing = true);
	}

	private static RowLayout row(final int spacing) {
		final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.spacing = spacing;
		layout.center = true;
		return layout;
	}

	private void forwardMouseDown(final Event event) {
		// Maps the point from the clicked widget into folder coordinates; only position, button
		// and modifier state are copied to the new event.
		final Point point = toControl(((Control) event.widget).toDisplay(event.x, event.y));
		final Event forwarded = new Event();
		forwarded.x = point.x;
		forwarded.y = point.y;
		forwarded.button = event.button;
		forwarded.stateMask = event.stateMask;
		notifyListeners(SWT.MouseDown, forwarded);
	}

	/**
	 * Ignores every layout so McFolderLayout, set in the constructor, stays in place.
	 */
	@Override
	public void setLayout(final Layout layout) {
		// the folder lays out its parts itself
	}

	// items

	Button createTab(final PTabItem item) {
		final Button tab = new Button(this.tabStrip, SWT.TOGGLE);
		// The index is looked up at click time, so it stays right after earlier tabs are removed.
		tab.addListener(SWT.Selection, event -> requestSelection(this.items.indexOf(item)));
		tab.addListener(SWT.MouseDown, this::forwardMouseDown);
		// Disposing the button from outside also drops the item from the folder.
		tab.addDisposeListener(event -> removeItem(item));
		this.items.add(item);
		layout(true, true);
		return tab;
	}

	public PTabItem[] getItems() {
		return this.items.toArray(new PTabItem[0]);
	}

	public PTabItem getItem(final int index) {
		return this.items.get(index);
	}

	public int getItemCount() {
		return this.items.size();
	}

	int indexOf(final PTabItem item) {
		return this.items.indexOf(item);
	}

	/**
	 * Unknown items are ignored, which also ends the second call that comes from the tab button's
	 * own dispose listener.
	 */
	public void removeItem(final PTabItem item) {
		final int index = this.items.indexOf(item);
		if (index < 0) {
			return;
		}
		// The item leaves the list before its button is disposed, so the dispose listener's nested
		// removeItem finds nothing and returns.
		this.items.remove(index);
		if (!item.getTabControl().isDisposed()) {
			item.getTabControl().dispose();
		}
		// Keeps the selection on the same tab when an earlier one goes, and on the new last tab
		// when the selected one was last; e.g. 5 items, selection 3, removing index 1 leaves 4
		// items and selection min(3,4)-1 = 2. Removing the only tab gives -1.
		if (this.selection >= this.items.size() || index < this.selection) {
			this.selection = Math.min(this.selection, this.items.size()) - 1;
		}
		if (!this.disposing) {
			showSelection();
		}
	}

	// selection

	public int getSelectionIndex() {
		return this.selection;
	}

	/** Selects the tab at index, without asking the validators. */
	public void setSelection(final int index) {
		// Out-of-range indices, including -1, leave the selection unchanged.
		if (index < 0 || index >= this.items.size()) {
			return;
		}
		this.selection = index;
		showSelection();
	}

	/**
	 * A refused selection still calls showSelection, to reset the toggle state the button gave
	 * itself when clicked.
	 */
	private void requestSelection(final int index) {
		for (final SelectionValidator validator : this.validators) {
			if (!validator.isValid(index)) {
				showSelection();
				return;
			}
		}
		setSelection(index);
		// Listeners get the clicked tab's button as item and its index; setSelection does not fire
		// this event.
		final Event event = new Event();
		event.item = this.items.get(index).getTabControl();
		event.index = index;
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * Each toggle button is pressed only for the selected index, so with no selection all are
	 * released.
	 */
	private void showSelection() {
		for (int index = 0; index < this.items.size(); index++) {
			final PTabItem item = this.items.get(index);
			((Button) item.getTabControl()).setSelection(index == this.selection);
		}
		updateToolbar();
		layout(true, true);
	}

	public void addSelectionValidator(final SelectionValidator validator) {
		this.validators.add(validator);
	}

	public void addSelectionListener(final SelectionListener listener) {
		addListener(SWT.Selection, event -> listener.widgetSelected(new SelectionEvent(event)));
	}

	public void addTabFolderListener(final PTabFolderListener listener) {
		this.folderListeners.add(listener);
	}

	/**
	 * Hidden tab buttons are also excluded from the row, so they leave no gap.
	 */
	void itemVisibilityChanged() {
		for (final PTabItem item : this.items) {
			final Control tab = item.getTabControl();
			tab.setVisible(item.isVisible());
			tab.setLayoutData(exclude(!item.isVisible()));
		}
		layout(true, true);
	}

	// toolbar

	void toolItemChanged(final PTabItem item) {
		// Only changes on the selected tab matter, since only its tool items are shown.
		if (isDisposed() || this.items.indexOf(item) != this.selection || this.toolbarUpdatePending) {
			return;
		}
		this.toolbarUpdatePending = true;
		// Deferred to the event loop; the flag is cleared first so a change during the rebuild can
		// queue another.
		getDisplay().asyncExec(() -> {
			this.toolbarUpdatePending = false;
			if (!isDisposed()) {
				updateToolbar();
			}
		});
	}

	/** Shows the tool items of the selected tab again. */
	public void updateToolbar() {
		// The toolbar is rebuilt from scratch each time: all old buttons are disposed first.
		for (final Control control : this.toolbar.getChildren()) {
			control.dispose();
		}
		if (this.selection >= 0 && this.selection < this.items.size()) {
			// Consecutive items of one collapsible group share a single menu button; items without
			// a group or in a non-collapsible group each get their own button.
			PToolItemGroup shownGroup = null;
			for (final PToolItem item : this.items.get(this.selection).getToolItems()) {
				final PToolItemGroup group = item.getGroup();
				if (group != null && group.isCollapsible()) {
					if (group != shownGroup) {
						createGroupButton(group);
						shownGroup = group;
					}
				} else {
					createToolButton(item);
				}
			}
		}
		// Skipped while layout is deferred on the folder.
		if (!isLayoutDeferred()) {
			layout(true, true);
		}
	}

	private void createToolButton(final PToolItem item) {
		final Button button = new Button(this.toolbar, SWT.PUSH | SWT.FLAT);
		button.setText(item.getText() == null ? "" : item.getText());
		button.setImage(item.getImage());
		button.setToolTipText(item.getTooltipText());
		button.setEnabled(item.isEnabled());
		// The default item's button shows its own font in bold, built from the button's first font
		// data.
		if (item.isDefault()) {
			final FontData font = button.getFont().getFontData()[0];
			button.setFont(McResourceManager.getInstance().getFont(new McFontDescriptor(font.getName(), font.getHeight(), SWT.BOLD)));
		}
		button.addListener(SWT.Selection, event -> item.select(button));
	}

	private void createGroupButton(final PToolItemGroup group) {
		final Button button = new Button(this.toolbar, SWT.PUSH | SWT.FLAT);
		// The arrow is added only to a non-null title; a null title gives an empty text.
		button.setText(group.getTitle() == null ? "" : group.getTitle() + " \u25BE");
		button.setImage(group.getImage());
		button.setToolTipText(group.getTooltip());
		button.addListener(SWT.Selection, event -> {
			// The menu is built on each click from the selected tab's current tool items, so it
			// reflects enablement at that moment.
			final Menu menu = new Menu(button);
			for (final PToolItem item : this.items.get(this.selection).getToolItems()) {
				if (item.getGroup() == group) {
					final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
					// icon-only items have no text: their tooltip names the action
					menuItem.setText(item.getText() != null && !item.getText().isEmpty() ? item.getText()
							: item.getTooltipText() == null ? "" : item.getTooltipText());
					menuItem.setImage(item.getImage());
					menuItem.setEnabled(item.isEnabled());
					menuItem.addListener(SWT.Selection, selected -> item.select(button));
				}
			}
			final Rectangle bounds = button.getBounds();
			// Opens just below the button, converting its bounds from the toolbar's coordinates to
			// display coordinates.
			menu.setLocation(button.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
			// Disposed through asyncExec rather than inside its own Hide listener, so events still
			// queued for the menu are handled first.
			menu.addListener(SWT.Hide, hidden -> getDisplay().asyncExec(() -> {
				if (!menu.isDisposed()) {
					menu.dispose();
				}
			}));
			menu.setVisible(true);
		});
	}

	public Composite getTopPanel() {
		return this.topPanel;
	}

	public void setActionsSpacing(final int spacing) {
		((RowLayout) this.toolbar.getLayout()).spacing = spacing;
		layout(true, true);
	}

	public void setLeftMargin(final int margin) {
		this.leftMargin = margin;
		// The margins apply to the top panel only; content always spans the full client width.
		layout(true);
	}

	public void setTopMargin(final int margin) {
		this.topMargin = margin;
		layout(true);
	}

	public void setRightMargin(final int margin) {
		this.rightMargin = margin;
		layout(true);
	}

	public void showTabs(final boolean show) {
		this.tabsShown = show;
		this.tabStrip.setVisible(show);
		layout(true, true);
	}

	public void showActions(final boolean show) {
		this.actionsShown = show;
		// The toolbar's parent is the actions composite, so this hides the minimize and maximize
		// buttons too.
		this.toolbar.getParent().setVisible(show);
		layout(true, true);
	}

	/** Lets the content take the whole folder, without the top panel. */
	public void maximizeContent(final boolean maximize) {
		this.contentMaximized = maximize;
		layout(true);
	}

	// minimize and maximize

	public void setMinimizeVisible(final boolean visible) {
		// Excluding the hidden button from its row lets the other one move over instead of leaving
		// a gap.
		this.minimizeButton.setVisible(visible);
		this.minimizeButton.setLayoutData(exclude(!visible));
		this.minMax.layout(true);
	}

	public void setMaximizeVisible(final boolean visible) {
		this.maximizeButton.setVisible(visible);
		this.maximizeButton.setLayoutData(exclude(!visible));
		this.minMax.layout(true);
	}

	/** Row data that takes a hidden control out of its row. */
	private static RowData exclude(final boolean exclude) {
		final RowData data = new RowData();
		data.exclude = exclude;
		return data;
	}

	public boolean isMinimizeVisible() {
		return this.minimizeButton.getVisible();
	}

	public boolean isMaximizeVisible() {
		return this.maximizeButton.getVisible();
	}

	public void setMinimizedEnabled(final boolean enabled) {
		this.minimizeButton.setEnabled(enabled);
	}

	public void setMaximizeEnabled(final boolean enabled) {
		this.maximizeButton.setEnabled(enabled);
	}

	/** The side the folder minimizes to (SWT.UP, DOWN, LEFT or RIGHT), shown on the minimize button. */
	public void setMinimizeDirection(final int direction) {
		// Any value other than UP, LEFT or RIGHT, including DOWN, shows the downward arrow.
		this.minimizeButton.setText(direction == SWT.UP ? "\u25B2" : direction == SWT.LEFT ? "\u25C0" : direction == SWT.RIGHT ? "\u25B6" : "\u25BC");
	}

	public void minimize() {
		// Each listener gets its own event.
		for (final PTabFolderListener listener : this.folderListeners) {
			listener.minimize(new PTabFolderEvent(this));
		}
	}

	public void maximize() {
		for (final PTabFolderListener listener : this.folderListeners) {
			listener.maximize(new PTabFolderEvent(this));
		}
	}

	/** The minimize button's bounds, in display coordinates. */
	public Rectangle getMinimizeBounds() {
		// Button bounds are relative to minMax, so the origin is converted from there.
		final Rectangle bounds = this.minimizeButton.getBounds();
		final Point origin = this.minMax.toDisplay(bounds.x, bounds.y);
		return new Rectangle(origin.x, origin.y, bounds.width, bounds.height);
	}

	/** Whether the point, in the coordinates of the widget, lies on the minimize or maximize button. */
	public boolean isInMinMaxRectangle(final Point point, final Widget widget) {
		// A point from a non-Control widget is taken as already in display coordinates.
		final Point display = widget instanceof Control ? ((Control) widget).toDisplay(point) : point;
		for (final Button button : new Button[] { this.minimizeButton, this.maximizeButton }) {
			// Hidden buttons never match, even where their old bounds would.
			if (button.getVisible()) {
				final Rectangle bounds = button.getBounds();
				final Point origin = this.minMax.toDisplay(bounds.x, bounds.y);
				if (new Rectangle(origin.x, origin.y, bounds.width, bounds.height).contains(display)) {
					return true;
				}
			}
		}
		return false;
	}

	private final class McFolderLayout extends Layout {

		private Point topSize(final int width) {
			// A zero height makes layout hide the top panel and start the content at the top of
			// the client area.
			if (PTabFolder.this.contentMaximized || !PTabFolder.this.tabsShown && !PTabFolder.this.actionsShown) {
				return new Point(0, 0);
			}
			final Point size = PTabFolder.this.topPanel.computeSize(width, SWT.DEFAULT);
			// Example: with useSashSize and sashSize 30, a panel that needs 22 pixels still gets
			// 30.
			return new Point(size.x, Math.max(size.y, PTabFolder.this.useSashSize ? PTabFolder.this.sashSize : 0));
		}

		@Override
		protected Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean flushCache) {
			// The top panel is measured against the width left after the side margins, never below
			// zero.
			final Point top = topSize(wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - PTabFolder.this.leftMargin - PTabFolder.this.rightMargin));
			int width = top.x;
			// Preferred height is top margin plus top panel plus the selected content's preferred
			// height at the same width hint.
			int height = top.y + PTabFolder.this.topMargin;
			if (PTabFolder.this.selection >= 0 && PTabFolder.this.selection < PTabFolder.this.items.size()) {
				final Control content = PTabFolder.this.items.get(PTabFolder.this.selection).getControl();
				if (content != null && !content.isDisposed()) {
					final Point size = content.computeSize(wHint, SWT.DEFAULT, flushCache);
					width = Math.max(width, size.x);
					height += size.y;
				}
			}
			return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
		}

		@Override
		protected void layout(final Composite composite, final boolean flushCache) {
			// Example: client area 400x300, margins left 10, right 5, top 4, panel 24 high gives
			// the panel bounds (10, 4, 385, 24) and content from y 28, 272 high.
			final Rectangle area = getClientArea();
			final int left = Math.max(0, PTabFolder.this.leftMargin);
			final int width = Math.max(0, area.width - left - PTabFolder.this.rightMargin);
			final Point top = topSize(width);
			PTabFolder.this.topPanel.setVisible(top.y > 0);
			PTabFolder.this.topPanel.setBounds(area.x + left, area.y + PTabFolder.this.topMargin, width, top.y);
			// With the top panel hidden, the top margin is dropped as well and the content starts
			// at the area's top.
			final int contentTop = top.y > 0 ? PTabFolder.this.topMargin + top.y : 0;
			for (int index = 0; index < PTabFolder.this.items.size(); index++) {
				final Control content = PTabFolder.this.items.get(index).getControl();
				if (content != null && !content.isDisposed()) {
					// Only the selected tab's content is visible; every other item's content is
					// hidden but keeps its old bounds.
					final boolean shown = index == PTabFolder.this.selection;
					content.setVisible(shown);
					if (shown) {
						content.setBounds(area.x, area.y + contentTop, area.width, Math.max(0, area.height - contentTop));
					}
				}
			}
		}
	}
}
