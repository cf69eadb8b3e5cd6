/*
 * Mirrors a table model in an SWT tree and sends user actions back to it. The model reports
 * through changed(), which rebuilds columns or rows, refreshes row ranges, moves the selection and
 * starts or cancels the one cell editor. Clicks, keys, resizes, column drags and header clicks
 * reach the model through setCurrentCell, traverse, resized, moveColumn and sortColumn. While the
 * widget changes the tree itself, the updating flag mutes the tree's own events so they are not
 * reported back. clickedColumn carries the column of the last click or of the current cell into
 * selection and editor placement.
 */
package com.zalralix.widgets.ui.table;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.ui.table.McCell;
import com.zalralix.ui.table.MeSelectionMode;
import com.zalralix.ui.table.MeTraverseDirection;
import com.zalralix.ui.table.MiTableCell;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.McRangeChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiPopupPickerWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.ui.McAbstractPickerWidget;
import com.zalralix.widgets.ui.McCheckBoxWidget;
import com.zalralix.widgets.ui.McDatePickerWidget;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.McValuePickerWidget;
import com.zalralix.widgets.ui.McWidgetSupport;
import com.zalralix.widgets.ui.filterpane.McFilterPaneWidget;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.util.McUtils;

/**
 * A table pane: the model's page of records under its visible columns (a tree when the records
 * have children). Clicking a cell makes it the model's current cell; the model starts and stops
 * the cell editor, and an editor open while the rows are rebuilt opens again on the current cell
 * (the search row's stays). A click on a column header sorts by it. A totals table is a child of its table
 * and shows below it. A filter's table starts with its search row, whose cells edit the search restriction.
 */
public class McTableWidget extends Composite implements MiWidget, MiListener {

	private final MiTableWidgetModel model;
	/**
	 * Serves the disposed listeners that addWidgetDisposedListener registers.
	 */
	private final McWidgetSupport support;
	private final Tree tree;
	/**
	 * Places at most one editor control over a single cell of the tree at a time.
	 */
	private final TreeEditor editor;
	/**
	 * A copy-on-write list, so notifying these listeners is not disturbed by a listener added
	 * during the notification.
	 */
	private final List<MiShowHideDropDownListener> dropDownListeners = new CopyOnWriteArrayList<>();
	/**
	 * Holds the model's visible columns as of the last rebuild. Index i is the i-th TreeColumn
	 * created, which is the creation index and not the index the user sees after dragging columns.
	 */
	private final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList();
	/**
	 * True while this widget changes the tree itself. The Resize, Move and Selection listeners
	 * then report nothing to the model.
	 */
	private boolean updating;
	/**
	 * An index into columns. It can exceed the last index after the columns shrink, so readers
	 * clamp it with Math.min.
	 */
	private int clickedColumn;
	/**
	 * Stays null until the first rebuild of a filter table that is not a totals table. It is then
	 * kept across rebuilds as the tree's first item.
	 */
	private TreeItem searchRow;

	public McTableWidget(final Composite parent, final MiTableWidgetModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		// A totals table keeps to its own height at the top of the parent's grid, instead of
		// sharing the free space.
		if (model.isTotals()) {
			setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		}
		this.tree = new Tree(this, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		this.tree.setLayoutData(model.isTotals() ? new GridData(SWT.FILL, SWT.TOP, true, false) : new GridData(SWT.FILL, SWT.FILL, true, true));
		// The table above a totals table already shows the column headers.
		this.tree.setHeaderVisible(!model.isTotals());
		if (model.isTotals() && parent instanceof McTableWidget) {
			// the totals follow their table's columns when it scrolls sideways
			final ScrollBar bar = ((McTableWidget) parent).tree.getHorizontalBar();
			// The sync runs one way only: scrolling the table moves the totals, but scrolling the
			// totals does not move the table.
			bar.addListener(SWT.Selection, event -> this.tree.getHorizontalBar().setSelection(bar.getSelection()));
		}
		this.tree.setLinesVisible(true);
		this.editor = new TreeEditor(this.tree);
		this.editor.grabHorizontal = true;
		this.editor.grabVertical = true;
		this.support = new McWidgetSupport(this, this, model);
		// The Selection listener uses the clickedColumn that cellClicked sets on MouseDown.
		this.tree.addListener(SWT.MouseDown, this::cellClicked);
		this.tree.addListener(SWT.Selection, event -> {
			if (!this.updating && event.item instanceof TreeItem) {
				selectCell((TreeItem) event.item, this.clickedColumn);
			}
		});
		this.tree.addListener(SWT.KeyDown, event -> {
			// MOD1 is Ctrl, or Command on macOS.
			if ((event.stateMask & SWT.MOD1) != 0 && (event.keyCode == 'a' || event.keyCode == 'A')) {
				this.model.select(MeSelectionMode.ALL);
			} else if ((event.stateMask & SWT.MOD1) != 0 && (event.keyCode == 'c' || event.keyCode == 'C')) {
				// If the model has no selection text, this copies the tree's selected rows with
				// tabs between cells.
				McUtils.copyToClipboard(this.model.hasSelection() ? this.model.getSelection() : selectedRowsText());
			}
		});
		this.tree.addListener(SWT.FocusIn, event -> this.model.requestFocus());
		// Columns must come first, because showTexts indexes the rows' texts by this.columns.
		rebuildColumns();
		rebuildRows();
	}

	public MiTableWidgetModel getModel() {
		return this.model;
	}

	public void addShowHideDropDownListener(final MiShowHideDropDownListener listener) {
		this.dropDownListeners.add(listener);
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.support.addWidgetDisposedListener(listener);
	}

	// columns

	private void rebuildColumns() {
		this.columns.clear();
		this.columns.addAll(McTypeSafe.createArrayList(this.model.getVisibleColumns()));
		// Disposing every column and creating new ones is simpler than matching the old columns to
		// the new list.
		for (final TreeColumn column : this.tree.getColumns()) {
			column.dispose();
		}
		for (final MiTableWidgetColumnModel columnModel : this.columns) {
			final TreeColumn column = new TreeColumn(this.tree, SWT.LEFT);
			column.setText(columnModel.getColumnTitle().isEmpty() ? "" : columnModel.getColumnTitle().asString());
			column.setWidth(columnModel.getWidth());
			// Fixed columns and every column of a totals table cannot be dragged.
			column.setMoveable(!columnModel.isFixed() && !this.model.isTotals());
			// showSortColumn reads the column model back from here.
			column.setData(columnModel);
			// The listeners are added after setText and setWidth, so building the column reports
			// no resize to the model.
			column.addListener(SWT.Resize, event -> {
				if (!this.updating) {
					columnModel.resized(column.getWidth());
				}
			});
			// GTK sends Move from the tree's size allocation whenever a column's x changes; the
			// model hears of a changed order only, and later, as it rebuilds the columns.
			column.addListener(SWT.Move, event -> {
				if (!this.updating) {
					// By the time this runs the rows may have been rebuilt; columnMoved checks
					// whether the column is disposed.
					getDisplay().asyncExec(() -> columnMoved(column, columnModel));
				}
			});
			// A header click only asks the model to sort; the arrow appears when
			// SORT_COLUMN_CHANGED comes back.
			column.addListener(SWT.Selection, event -> this.model.sortColumn(columnModel.getId()));
		}
		showSortColumn();
	}

	private void columnMoved(final TreeColumn column, final MiTableWidgetColumnModel columnModel) {
		if (column.isDisposed()) {
			return;
		}
		// getColumnOrder lists creation indexes in display order. Example: if C of A, B, C is
		// dragged to the front, order is [2, 0, 1], so C sits at position 0, its index in columns
		// is 2, and moveColumn(C, 0) is called.
		final int[] order = this.tree.getColumnOrder();
		for (int position = 0; position < order.length; position++) {
			if (this.tree.getColumn(order[position]) == column && position != this.columns.indexOfTS(columnModel)) {
				this.model.moveColumn(columnModel.getId(), position);
			}
		}
	}

	private void showSortColumn() {
		final MiIdentifier sortColumn = this.model.getSortColumnId();
		final MeTableSortOrder order = this.model.getSortOrder();
		// Clearing first removes the arrow when the order is NONE or no visible column has the
		// sort id.
		this.tree.setSortColumn(null);
		for (final TreeColumn column : this.tree.getColumns()) {
			if (order != MeTableSortOrder.NONE && ((MiTableWidgetColumnModel) column.getData()).getId().equals(sortColumn)) {
				this.tree.setSortColumn(column);
				// Any order other than ASCENDING, here DESCENDING, shows the down arrow.
				this.tree.setSortDirection(order == MeTableSortOrder.ASCENDING ? SWT.UP : SWT.DOWN);
			}
		}
	}

	// rows

	private void rebuildRows() {
		// an open editor opens again on the rebuilt rows (after a save, the current cell's)
		final boolean editing = this.editor.getEditor() != null && !this.editor.getEditor().isDisposed();
		// The focus is read before any item or editor is disposed, since disposing them can move
		// the focus out of the table.
		final boolean focus = isFocusInside(this);
		// Disposing selected items can fire Selection, which must not change the model's current
		// cell.
		this.updating = true;
		try {
			// Disposing a top-level item also disposes its children.
			for (final TreeItem item : this.tree.getItems()) {
				if (item != this.searchRow) {
					item.dispose();
				}
			}
			// the search row and its editor stay, so that what is typed there goes on while the rows found come in;
			// another editor goes after its row, whose record may be one the model no longer has
			if (this.searchRow == null || this.editor.getItem() != this.searchRow) {
				// The editor is cancelled whenever it is not on the search row, including when no
				// search row exists.
				cancelEditor();
			}
			// The search row is created only once, while the tree is empty, so it stays the first
			// item.
			if (this.searchRow == null && this.model.isFilter() && !this.model.isTotals()) {
				this.searchRow = new TreeItem(this.tree, SWT.NONE);
			}
			refreshSearchRow();
			final MiTableWidgetRecord[] records = this.model.isTotals() ? this.model.createTotalsData() : this.model.createData();
			for (final MiTableWidgetRecord<?> record : records) {
				// Each record gets a new top-level item, and fill adds that record's children
				// recursively.
				fill(new TreeItem(this.tree, SWT.NONE), record);
			}
			// The totals tree is sized to its rows so that it takes no more space; an empty totals
			// table still keeps one row. Example: 3 rows at 20 px each give a heightHint of 60.
			if (this.model.isTotals()) {
				((GridData) this.tree.getLayoutData()).heightHint = Math.max(1, records.length) * this.tree.getItemHeight();
			}
		} finally {
			// The flag is reset in finally, so an exception during the rebuild cannot leave the
			// listeners muted.
			this.updating = false;
		}
		// This runs after updating is reset, because showCurrentCell sets and resets the flag
		// itself.
		showCurrentCell();
		// The true argument makes the layout re-read the changed heightHint.
		layout(true);
		if (editing) {
			// The editor reopens on the first selected row, which showCurrentCell has just set to
			// the current cell.
			startEditor(focus);
		}
	}

	private void fill(final TreeItem item, final MiTableWidgetRecord<?> record) {
		item.setData(record);
		showTexts(item, record);
		if (record.hasChildren()) {
			for (final MiTableWidgetRecord<?> child : record.getChildren()) {
				fill(new TreeItem(item, SWT.NONE), child);
			}
			// Expanding comes after the children exist, because an item with no children cannot be
			// expanded.
			item.setExpanded(record.isExpanded());
		}
	}

	private void showTexts(final TreeItem item, final MiTableWidgetRecord<?> record) {
		for (int index = 0; index < this.columns.size(); index++) {
			item.setText(index, cellText(record, this.columns.get(index)));
		}
	}

	private static String cellText(final MiTableWidgetRecord<?> record, final MiTableWidgetColumnModel column) {
		final MiOpt<?> cell = record.getCellModel(column.getId());
		// Only text cell models give a shown text; any other cell model, or a missing cell, shows
		// as empty.
		if (cell.isDefined() && cell.get() instanceof MiTextWidgetModel) {
			return ((MiTextWidgetModel) cell.get()).getGuiValue(true, false);
		}
		return "";
	}

	private void refreshSearchRow() {
		// The search row's texts come from each column's search editor model, not from a record.
		if (this.searchRow != null && !this.searchRow.isDisposed()) {
			for (int index = 0; index < this.columns.size(); index++) {
				final MiBasicWidgetModel editor = this.columns.get(index).getSearchRowEditorModel();
				this.searchRow.setText(index, editor instanceof MiTextWidgetModel ? ((MiTextWidgetModel) editor).getGuiValue(true, false) : "");
			}
		}
	}

	private void refreshRows(final int start, final int end) {
		refreshRows(this.tree.getItems(), start, end);
	}

	private void refreshRows(final TreeItem[] items, final int start, final int end) {
		for (final TreeItem item : items) {
			// The search row is skipped here, because its data is not a record.
			final MiTableWidgetRecord<?> record = item == this.searchRow ? null : (MiTableWidgetRecord<?>) item.getData();
			// Both ends of the range are inclusive.
			if (record != null && record.getRowIndex() >= start && record.getRowIndex() <= end) {
				showTexts(item, record);
			}
			// Children are searched whether or not their parent's row index is in range, since a
			// child's index can differ from its parent's.
			refreshRows(item.getItems(), start, end);
		}
	}

	private String selectedRowsText() {
		final StringBuilder text = new StringBuilder();
		for (final TreeItem item : this.tree.getSelection()) {
			for (int index = 0; index < this.columns.size(); index++) {
				// Example: two selected rows of three columns give "a\tb\tc" and "d\te\tf", each
				// followed by the system's line separator.
				text.append(index == 0 ? "" : "\t").append(item.getText(index));
			}
			text.append(System.lineSeparator());
		}
		return text.toString();
	}

	// current cell and editor

	private void cellClicked(final Event event) {
		// A click below the last row finds no item and changes nothing.
		final TreeItem item = this.tree.getItem(new Point(event.x, event.y));
		if (item == null) {
			return;
		}
		// If x lies in no cell, for example to the right of the last column, clickedColumn keeps
		// its earlier value.
		for (int index = 0; index < this.columns.size(); index++) {
			final Rectangle bounds = item.getBounds(index);
			// by x alone: a point on the line between two rows finds the row but lies in none of its cells
			if (event.x >= bounds.x && event.x < bounds.x + bounds.width) {
				this.clickedColumn = index;
			}
		}
		// Shift-click extends the model's selection to this row; the search row takes part in no
		// selection.
		if ((event.stateMask & SWT.SHIFT) != 0 && item != this.searchRow) {
			this.model.selectToRecord(((MiTableWidgetRecord<?>) item.getData()).getId());
		} else {
			selectCell(item, this.clickedColumn);
			// a click on a link cell follows the link
			if (event.button == 1 && !this.columns.isEmpty() && item.getData() instanceof MiTableWidgetRecord) {
				final MiOpt<?> cell = ((MiTableWidgetRecord<?>) item.getData())
					.getCellModel(this.columns.get(Math.min(this.clickedColumn, this.columns.size() - 1)).getId());
				if (cell.isDefined() && cell.get() instanceof MiLinkWidgetModel && ((MiLinkWidgetModel) cell.get()).isLinkEnabled()
					&& !((MiLinkWidgetModel) cell.get()).getLinks(true, false).isEmpty()) {
					((MiLinkWidgetModel) cell.get()).linkActivated();
				}
			}
		}
	}

	private void selectCell(final TreeItem item, final int columnIndex) {
		// Items that are neither the search row nor a record row cannot become current, and
		// neither can any cell while there are no columns.
		if (this.columns.isEmpty() || !(item == this.searchRow || item.getData() instanceof MiTableWidgetRecord)) {
			return;
		}
		final MiIdentifier column = this.columns.get(Math.min(columnIndex, this.columns.size() - 1)).getId();
		if (item == this.searchRow) {
			this.model.setCurrentCell(McCell.searchRow(column), false);
			final Control control = this.editor.getEditor();
			// Opens the search row's editor only when the model says the focus is there and no
			// live editor is already on this column.
			if (this.model.isFocusInSearchRow() && (control == null || control.isDisposed() || this.editor.getColumn() != columnIndex)) {
				this.tree.setSelection(this.searchRow);
				startEditor(true);
			}
			return;
		}
		final MiIdentifier row = ((MiTableWidgetRecord<?>) item.getData()).getId();
		// The false argument is passed as is; the model's reply comes back through changed().
		this.model.setCurrentCell(new McCell(row, column), false);
	}

	private void showCurrentCell() {
		final MiTableCell cell = this.model.getCurrentCell();
		final boolean inSearchRow = this.searchRow != null && this.model.isFocusInSearchRow();
		// Nothing is shown when there is no current cell and the focus is not in the search row.
		if (!cell.isDefined() && !inSearchRow) {
			return;
		}
		final TreeItem item = inSearchRow ? this.searchRow : findItem(this.tree.getItems(), cell.getRow());
		if (item != null) {
			// Keeps the Selection listener from sending this programmatic selection back as a
			// click.
			this.updating = true;
			try {
				this.tree.setSelection(item);
			} finally {
				this.updating = false;
			}
			for (int index = 0; index < this.columns.size(); index++) {
				// If the current column is not among the visible columns, clickedColumn keeps its
				// old value.
				if (this.columns.get(index).getId().equals(cell.getColumn())) {
					this.clickedColumn = index;
				}
			}
		}
	}

	/**
	 * A depth-first search that returns the first item whose record has the given id, or null if
	 * none has it.
	 */
	private static TreeItem findItem(final TreeItem[] items, final MiIdentifier row) {
		for (final TreeItem item : items) {
			if (item.getData() instanceof MiTableWidgetRecord && ((MiTableWidgetRecord<?>) item.getData()).getId().equals(row)) {
				return item;
			}
			final TreeItem child = findItem(item.getItems(), row);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/** Opens the editor of the current cell; it takes the focus only when the table has it or is given it. */
	private void startEditor(final boolean focus) {
		final TreeItem[] selection = this.tree.getSelection();
		final Control current = this.editor.getEditor();
		// The search row's editor is kept for as long as it edits the same cell and still takes
		// typing.
		if (current != null && !current.isDisposed() && selection.length > 0 && selection[0] == this.searchRow && this.editor.getItem() == this.searchRow
			&& this.editor.getColumn() == this.clickedColumn && (!(current instanceof Text) || ((Text) current).getEditable())) {
			// the search row's editor of this cell goes on, unless it was made while the pane waited and takes no typing
			if (focus) {
				current.setFocus();
			}
			return;
		}
		// Any other editor is replaced, even one on the same cell, so the new editor shows the
		// model's current editor model.
		cancelEditor();
		final MiBasicWidgetModel editorModel = this.model.getEditorModel();
		// There is no editor when the model offers none, when no row is selected, or when the
		// editor model is closed.
		if (editorModel == null || selection.length == 0 || editorModel.isClosed()) {
			return;
		}
		final Control control;
		// Popup picker models are cast to MiValuePickerWidgetModel, so they must be tested before
		// the general value picker.
		if (editorModel instanceof MiCheckBoxWidgetModel) {
			control = McCheckBoxWidget.createCheckboxField(this.tree, (MiCheckBoxWidgetModel) editorModel);
			((McCheckBoxWidget) control).addShowHideDropDownListener(this::dropDownVisible);
		} else if (editorModel instanceof MiPopupPickerWidgetModel) {
			control = (Control) McPopupPickerWidget.createPopupPickerCardField(this.tree, (MiValuePickerWidgetModel) editorModel);
		} else if (editorModel instanceof MiValuePickerWidgetModel) {
			control = (Control) McValuePickerWidget.createValuePicker(this.tree, (MiValuePickerWidgetModel) editorModel,
					((MiValuePickerWidgetModel) editorModel).getWidgetStyle());
		} else if (editorModel instanceof MiDateWidgetModel) {
			control = McDatePickerWidget.createDatePickerCardField(this.tree, (MiDateWidgetModel) editorModel);
		} else if (editorModel instanceof MiTextWidgetModel) {
			control = McTextWidget.createTextField(this.tree, (MiTextWidgetModel) editorModel);
		} else {
			// An editor model of another type leaves the cell without an editor; the old editor
			// has already been cancelled.
			return;
		}
		if (control instanceof McAbstractPickerWidget) {
			((McAbstractPickerWidget<?, ?>) control).addShowHideDropDownListener(this::dropDownVisible);
		}
		// Up and Down in the editor move to the row above or below, unless a drop-down takes them
		control.addListener(SWT.KeyDown, event -> {
			// Up and Down with no modifier key move the model's current row. An open drop-down, or
			// a handler that already cleared doit, keeps the key.
			if (event.doit && (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) && (event.stateMask & SWT.MODIFIER_MASK) == 0
				&& !(control instanceof McAbstractPickerWidget && ((McAbstractPickerWidget<?, ?>) control).isDropDownOpen())) {
				event.doit = false;
				this.model.traverse(event.keyCode == SWT.ARROW_UP ? MeTraverseDirection.UP : MeTraverseDirection.DOWN);
			}
		});
		// a row scrolled up out of sight takes its editor out of sight above the table (not over the column header), as below it
		control.addListener(SWT.Move, event -> {
			final Rectangle bounds = control.getBounds();
			final Rectangle area = this.tree.getClientArea();
			// Example: with area.y at 0, a header 25 px high and an editor 22 px high, an editor
			// at y = 10 moves to y = -22. An editor at y = -30 is already out of sight and stays
			// where it is.
			if (bounds.y < area.y + this.tree.getHeaderHeight() && bounds.y > area.y - bounds.height) {
				control.setLocation(bounds.x, area.y - bounds.height);
			}
		});
		// The editor goes on the first selected item, in the column of the current or last clicked
		// cell.
		this.editor.setEditor(control, selection[0], this.clickedColumn);
		if (focus) {
			control.setFocus();
		}
	}

	private void dropDownVisible(final boolean visible) {
		for (final MiShowHideDropDownListener listener : this.dropDownListeners) {
			listener.popupVisible(visible);
		}
	}

	private void cancelEditor() {
		final Control control = this.editor.getEditor();
		// The item is read before setEditor(null), which clears it.
		final TreeItem item = this.editor.getItem();
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		this.editor.setEditor(null);
		// the cell left shows what was typed into it (a new row's cells hear of no change until the save)
		if (item != null && !item.isDisposed() && item.getData() instanceof MiTableWidgetRecord) {
			showTexts(item, (MiTableWidgetRecord<?>) item.getData());
		}
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// A column change also rebuilds the rows, because every row's texts are indexed by the new
		// columns.
		if (MiTableWidgetModel.COLUMNS_CHANGED.isInMap(changes)) {
			rebuildColumns();
			rebuildRows();
		} else if (MiTableWidgetModel.ALL_ROWS_CHANGED.isInMap(changes) || MiTableWidgetModel.ALL_ROWS_EXPANDED.isInMap(changes)
				|| MiTableWidgetModel.EXPANDED_TO_LEVEL.isInMap(changes) || MiTableWidgetModel.ROWS_RANGE_EXPANDED.isInMap(changes)
				|| MiTableWidgetModel.ROWS_RANGE_COLLAPSED.isInMap(changes)) {
			// Only the first matching branch of this else-if chain runs; the checks below it run
			// independently.
			rebuildRows();
		} else if (MiTableWidgetModel.RESTRICTION_UPDATED.isInMap(changes)) {
			// the search row changed; its rows stay until those found come in
			refreshSearchRow();
		} else if (MiTableWidgetModel.ROWS_CHANGED.isInMap(changes)) {
			// Each range refreshes the items whose row index lies within it, at any depth of the
			// tree.
			for (final McRangeChangeId.McRangeChange range : MiTableWidgetModel.ROWS_CHANGED.getChange(changes)) {
				refreshRows(range.getStart(), range.getEnd());
			}
		}
		if (MiTableWidgetModel.SORT_COLUMN_CHANGED.isInMap(changes)) {
			showSortColumn();
		}
		if (MiTableWidgetModel.CURRENT_CELL_CHANGED.isInMap(changes)) {
			showCurrentCell();
		}
		if (MiTableWidgetModel.START_CELL_EDITOR.isInMap(changes)) {
			// The editor takes the focus only if the table already has it or the same change asks
			// for it.
			startEditor(isFocusInside(this) || MiTableWidgetModel.APPLY_FOCUS.isInMap(changes));
		}
		if (MiTableWidgetModel.CANCEL_CELL_EDITOR.isInMap(changes)) {
			cancelEditor();
			// Restores the search row's texts after its editor is gone.
			refreshSearchRow();
		}
		// Only text field editors can select their text; other editors ignore this change.
		if (MiTableWidgetModel.SELECT_TEXT_IN_EDITOR.isInMap(changes) && this.editor.getEditor() instanceof McTextWidget) {
			((McTextWidget) this.editor.getEditor()).selectAll();
		}
		if (MiTableWidgetModel.WAITING_STATE_CHANGED.isInMap(changes)) {
			this.tree.setCursor(this.model.isInWaitingState() ? getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
		}
		// a filter's own controls (pager, page size, favourites) keep the focus they got
		if (MiTableWidgetModel.APPLY_FOCUS.isInMap(changes) && !isFocusInside(getParent() instanceof McFilterPaneWidget ? getParent() : this)) {
			this.tree.setFocus();
		}
		if (MiTableWidgetModel.RETRIEVE_FOCUS.isInMap(changes) && isFocusInside(this)) {
			// Tells the model that the focus is still in this table.
			this.model.requestFocus();
		}
	}

	private boolean isFocusInside(final Control container) {
		// Walks up the parents from the focused control, so the test counts the container itself
		// and every control nested inside it.
		for (Control control = getDisplay().getFocusControl(); control != null; control = control.getParent()) {
			if (control == container) {
				return true;
			}
		}
		return false;
	}
}
