/*
 * Binds a yes/no model either to an SWT check button or, for the drop-down widget type, to a
 * read-only combo listing the records of the model's groups. The constructor creates exactly one
 * of button and combo, and every later method branches on which one is non-null. Model changes
 * arrive through changed, which rebuilds the control's state in refresh. User actions go back
 * through setChecked or pickValue. Registered show/hide listeners hear when the combo's list is
 * taken to open or close, which dropDownShown tracks.
 */
package com.zalralix.widgets.ui;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiValuePickerGroupModel;

/**
 * A yes/no field: a check box (with its label for LABELED_CHECKBOX), or for DROPDOWN_CHECKBOX a
 * drop-down of the model's entries.
 */
public class McCheckBoxWidget extends Composite implements MiWidget, MiListener {

	private final MiCheckBoxWidgetModel model;
	private final McWidgetSupport support;
	/**
	 * Iteration in dropDownVisible works on a snapshot, so a listener added while listeners are
	 * being notified does not disturb the loop.
	 */
	private final List<MiShowHideDropDownListener> dropDownListeners = new CopyOnWriteArrayList<>();
	/**
	 * Parallel to the combo's items: item i shows record i. refresh clears and refills both
	 * together.
	 */
	private final MiList<MiTableWidgetRecord> records = McTypeSafe.createArrayList();
	private Button button;
	private Combo combo;
	/**
	 * Last visibility reported to the listeners; it starts false, so the first mouse-down reports
	 * an opening.
	 */
	private boolean dropDownShown;

	protected McCheckBoxWidget(final Composite parent, final MiCheckBoxWidgetModel model) {
		super(parent, SWT.NONE);
		this.model = model;
		this.support = new McWidgetSupport(this, this, model);
		setLayout(new FillLayout());
		final Control control;
		if (model.getWidgetType() == MeGuiWidgetType.DROPDOWN_CHECKBOX) {
			this.combo = new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
			// A mouse-down counts as the list opening; a selection or a focus loss counts as it
			// closing.
			this.combo.addListener(SWT.MouseDown, event -> dropDownVisible(true));
			this.combo.addListener(SWT.Selection, event -> {
				dropDownVisible(false);
				final int index = this.combo.getSelectionIndex();
				// Index -1 means nothing is selected. The upper bound guards against the combo and
				// records falling out of step.
				if (index >= 0 && index < this.records.size()) {
					this.model.pickValue(McOpt.opt(this.records.get(index)));
				}
			});
			this.combo.addListener(SWT.FocusOut, event -> dropDownVisible(false));
			control = this.combo;
		} else {
			this.button = new Button(this, SWT.CHECK);
			this.button.addListener(SWT.Selection, event -> this.model.setChecked(this.button.getSelection()));
			control = this.button;
		}
		control.addListener(SWT.FocusIn, event -> this.model.focusGained());
		control.addListener(SWT.Traverse, event -> {
			// Setting doit to false cancels SWT's own traversal, so only the model decides where
			// Tab or Shift+Tab moves focus.
			if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				event.doit = false;
				if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
					this.model.tabPressed();
				} else {
					this.model.shiftTabPressed();
				}
			}
		});
		if (this.combo != null) {
			// Only the combo form asks the model for group data, because the button never lists
			// records.
			this.model.requestGroupData(false);
		}
		refresh();
	}

	public static McCheckBoxWidget createCheckboxField(final Composite parent, final MiCheckBoxWidgetModel model) {
		return new McCheckBoxWidget(parent, model);
	}

	public void addShowHideDropDownListener(final MiShowHideDropDownListener listener) {
		this.dropDownListeners.add(listener);
	}

	private void dropDownVisible(final boolean visible) {
		// Only real transitions are reported, so repeated mouse-downs while the list is open
		// notify the listeners once.
		if (visible != this.dropDownShown) {
			this.dropDownShown = visible;
			for (final MiShowHideDropDownListener listener : this.dropDownListeners) {
				listener.popupVisible(visible);
			}
		}
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.support.addWidgetDisposedListener(listener);
	}

	private void refresh() {
		// The control is enabled only while the model is neither closed nor waiting.
		final boolean enabled = !this.model.isClosed() && !this.model.isWaiting();
		// A null tooltip removes any tooltip instead of showing an empty one.
		final String tooltip = this.model.getTooltip().isEmpty() ? null : this.model.getTooltip().asString();
		if (this.button != null) {
			final MiOpt<Boolean> checked = this.model.isChecked();
			// A value that is not set shows as an unchecked, grayed box. For example, none gives
			// selection false and grayed true, and true gives checked and not grayed.
			this.button.setSelection(checked.getElse(Boolean.FALSE).booleanValue());
			this.button.setGrayed(checked.isNone());
			if (this.model.getWidgetType() == MeGuiWidgetType.LABELED_CHECKBOX) {
				this.button.setText(this.model.getGuiValue(true, false));
			}
			this.button.setEnabled(enabled);
			this.button.setToolTipText(tooltip);
		} else {
			// Clearing both together keeps the item-to-record correspondence that the selection
			// listener relies on.
			this.records.clear();
			this.combo.removeAll();
			for (final MiValuePickerGroupModel group : this.model.getGroups()) {
				for (final MiTableWidgetRecord record : group.createData()) {
					this.records.add(record);
					this.combo.add(firstCellText(record));
				}
			}
			final int current = this.model.getCurrentRow();
			// After removeAll nothing is selected, so a current row outside the items, such as -1,
			// leaves the combo with no selection.
			if (current >= 0 && current < this.combo.getItemCount()) {
				this.combo.select(current);
			}
			this.combo.setEnabled(enabled);
			this.combo.setToolTipText(tooltip);
		}
	}

	/**
	 * The entry's text comes from the first column whose cell is a text model; a record with no
	 * such cell gets an empty entry.
	 */
	private String firstCellText(final MiTableWidgetRecord<?> record) {
		for (final MiTableWidgetColumnModel column : this.model.getColumns()) {
			final MiOpt<?> cell = record.getCellModel(column.getId());
			if (cell.isDefined() && cell.get() instanceof MiTextWidgetModel) {
				return ((MiTextWidgetModel) cell.get()).getGuiValue(true, false);
			}
		}
		return "";
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		refresh();
		// Focus goes to whichever of the two controls exists.
		if (MiBasicWidgetModel.ACQUIRE_FOCUS.isInMap(changes)) {
			(this.button != null ? this.button : this.combo).setFocus();
		}
	}
}
