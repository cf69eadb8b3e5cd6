/*
 * Picker field whose drop-down is a table of the records in the model's groups. The drop-down
 * opens through the base class or from typing in automatic suggestion mode. Unless it was opened
 * by typing, it closes again when requestGroupData returns false. The table is created empty as
 * the drop-down opens and is filled by fillTable when the model reports GROUPS_DATA_AVAILABLE.
 * dropDownClosed drops the reference. Arrow keys move the table selection while the text keeps
 * focus, and Enter or a click picks through pickSelection.
 */
package com.zalralix.widgets.ui;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.util.McStyleManager;
import com.zalralix.widgets.values.MiGuiValue;

/**
 * A text field whose drop-down lists the values found for it, group after group. Typing searches
 * with the typed text when the field suggests automatically.
 */
public class McValuePickerWidget extends McAbstractPickerWidget<MiGuiValue<Object>, Object> {

	private final MiValuePickerWidgetModel model;
	private Table table;
	/**
	 * True only for the duration of the openDropDown call in the Modify listener, so
	 * dropDownOpened neither requests the data a second time nor closes the drop-down.
	 */
	private boolean openedByTyping;

	protected McValuePickerWidget(final Composite parent, final MiValuePickerWidgetModel model, final int style) {
		super(parent, model);
		this.model = model;
		if ((style & SWT.READ_ONLY) != 0) {
			// A read-only field is not editable, so the Modify listener never starts a search; the
			// value is only picked from the list.
			setEditable(false);
		}
		addListener(SWT.Modify, event -> {
			if (!isDisposed() && isFocusControl() && getEditable() && this.model.getSuggestionsMode() == MeSuggestionsType.AUTOMATIC) {
				// The restriction is applied before the group data is requested, so the search
				// uses the typed text.
				this.model.applyRestriction(true);
				// typing opens the drop-down when it starts a search for what to pick (none in a search row)
				if (this.model.requestGroupData(true)) {
					this.openedByTyping = true;
					openDropDown();
					this.openedByTyping = false;
				}
			}
		});
		addListener(SWT.KeyDown, event -> {
			// Keys are handled only while the drop-down is open and holds a table; Alt
			// combinations are left alone.
			if (!isDropDownOpen() || this.table == null || (event.stateMask & SWT.ALT) != 0) {
				return;
			}
			if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP) {
				final int step = event.keyCode == SWT.ARROW_DOWN ? 1 : -1;
				final int count = this.table.getItemCount();
				if (count > 0) {
					final int selected = this.table.getSelectionIndex();
					// With 5 rows: down from 4 wraps to floorMod(5, 5) = 0, and up from 0 gives
					// floorMod(-1, 5) = 4. With no selection, down gives 0 and up goes to the last
					// row, 4; floorMod(-2, 5) would give 3, hence the special case.
					this.table.setSelection(selected < 0 && step < 0 ? count - 1 : Math.floorMod(selected + step, count));
				}
				// Consuming the arrow keys keeps the caret in the text from moving.
				event.doit = false;
			} else if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) && this.table.getSelectionCount() > 0) {
				pickSelection();
				event.doit = false;
			}
		});
	}

	public static MiWidget createValuePicker(final Composite parent, final MiValuePickerWidgetModel model, final MiWidgetStyle style) {
		final McValuePickerWidget widget = new McValuePickerWidget(parent, model, SWT.NONE);
		McStyleManager.getInstance().applyWidgetStyle(widget, style);
		return widget;
	}

	@Override
	protected void createDropDownContent(final Composite dropDownShell) {
		// Several rows can be selected, which pickSelection passes on as a multiple pick.
		this.table = new Table(dropDownShell, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
		this.table.setHeaderVisible(false);
		this.table.addListener(SWT.MouseUp, event -> pickSelection());
		// filled when the group data requested as the drop-down opens is there (the search that brings it comes first)
	}

	@Override
	protected void dropDownOpened() {
		this.model.popupOpened();
		// opened by the icon or a key: it stays open only when a search for what to pick starts (none in a search row)
		if (!this.openedByTyping && !this.model.requestGroupData(false)) {
			closeDropDown();
		}
	}

	@Override
	protected void dropDownClosed() {
		// Clearing the reference makes the key handler and fillTable ignore the disposed table.
		this.table = null;
		this.model.popupClosed();
	}

	private void fillTable() {
		if (this.table == null || this.table.isDisposed()) {
			return;
		}
		// Columns are disposed and recreated on each fill, because the model's columns can differ
		// from one fill to the next.
		this.table.removeAll();
		for (final TableColumn column : this.table.getColumns()) {
			column.dispose();
		}
		final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList(this.model.getColumns());
		for (final MiTableWidgetColumnModel column : columns) {
			new TableColumn(this.table, SWT.LEFT).setText(column.getColumnTitle().isEmpty() ? "" : column.getColumnTitle().asString());
		}
		if (columns.isEmpty()) {
			// A table with no model columns still gets one column, so the group title rows have a
			// place to show their text.
			new TableColumn(this.table, SWT.LEFT);
		}
		// Group titles appear only when there are at least two groups. Title rows carry no record,
		// so pickSelection ignores them.
		final int groupCount = McTypeSafe.createArrayList(this.model.getGroups()).size();
		for (final MiValuePickerGroupModel group : this.model.getGroups()) {
			if (groupCount > 1 && !group.getTitle().isEmpty()) {
				final TableItem title = new TableItem(this.table, SWT.NONE);
				title.setText(group.getTitle().asString());
				title.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			}
			for (final MiTableWidgetRecord<?> record : group.createData()) {
				final TableItem item = new TableItem(this.table, SWT.NONE);
				item.setData(record);
				for (int index = 0; index < columns.size(); index++) {
					item.setText(index, cellText(record, columns.get(index)));
				}
			}
		}
		for (final TableColumn column : this.table.getColumns()) {
			column.pack();
		}
		// The model's current row is taken as an index into the table items, title rows included;
		// out-of-range rows select nothing.
		final int current = this.model.getCurrentRow();
		if (current >= 0 && current < this.table.getItemCount()) {
			this.table.setSelection(current);
		}
		this.table.setLayoutData(null);
		resizeDropDown();
	}

	private static String cellText(final MiTableWidgetRecord<?> record, final MiTableWidgetColumnModel column) {
		final MiOpt<?> cell = record.getCellModel(column.getId());
		// Cells without a text model show as blank.
		return cell.isDefined() && cell.get() instanceof MiTextWidgetModel ? ((MiTextWidgetModel) cell.get()).getGuiValue(true, false) : "";
	}

	protected void pickSelection() {
		final MiList<MiTableWidgetRecord> picked = McTypeSafe.createArrayList();
		for (final TableItem item : this.table.getSelection()) {
			if (item.getData() instanceof MiTableWidgetRecord) {
				picked.add((MiTableWidgetRecord) item.getData());
			}
		}
		// A selection made only of title rows picks nothing and leaves the drop-down open.
		if (picked.isEmpty()) {
			return;
		}
		if (picked.size() == 1) {
			this.model.pickValue(McOpt.opt(picked.get(0)));
		} else {
			this.model.pickMultipleValues(picked);
		}
		closeDropDown();
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		// The base class handles its own change ids first; the table is filled only when the group
		// data has arrived.
		super.changed(changes);
		if (MiValuePickerWidgetModel.GROUPS_DATA_AVAILABLE.isInMap(changes)) {
			fillTable();
		}
	}
}
