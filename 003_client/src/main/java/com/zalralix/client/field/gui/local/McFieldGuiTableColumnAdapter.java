/*
 * Presents a field state as a table column model and, as its GUI callback, turns field-state
 * changes into column events for table listeners. The constructor captures the field's layout and
 * search-row model, then registers itself as callback on the field state and, if present, on its
 * combo-block parameter state; widgetDisposed removes both. Title and header style come from the
 * table-column-header parameter state when one exists, otherwise from the field's own title and an
 * empty style. Only value, caret and waiting changes are forwarded; the other callbacks do
 * nothing.
 */
package com.zalralix.client.field.gui.local;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McListenerList;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.listener.McValueChangeId;
import com.zalralix.util.listener.MiListenerList;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McFieldGuiTableColumnAdapter extends McObserved implements MiTableWidgetColumnModel, MiFieldState4Gui.MiCallback {

	private final MiFieldState4Gui.MiFieldLayout columnLayout;
	private final MiFieldState4Gui<?> fieldState;
	private final MiBasicWidgetModel searchRowModel;

	McFieldGuiTableColumnAdapter(MiFieldState4Gui<?> fieldState) {
		// The layout object is fetched once and reused by getType and toString.
		this.columnLayout = fieldState.getWidgetLayout();
		this.fieldState = fieldState;
		this.searchRowModel = fieldState.getWidgetModelSearchRowAdapter();
		fieldState.registerFieldGuiCallback(this);
		// Registering on the combo-block parameter state as well means its value changes also
		// raise column events.
		if (fieldState.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK).isDefined()) {
			MiFieldState4Gui<?> secondaryFieldState = fieldState.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK).get();
			secondaryFieldState.registerFieldGuiCallback(this);
		}
	}

	@Override
	public MiText getColumnTitle() {
		MiText title;
		MiOpt<MiFieldState4Gui<?>> ptr = fieldState.getParameterFieldState(MeSecondaryFieldType.TABLE_COLUMN_HEADER);
		if (ptr.isDefined()) {
			MiGuiValue<?> valueTtitle = ptr.get().getCurrentValue();
			// The header value is formatted with the header state's own max length, so the title
			// is the formatted text of that state's current value.
			MiValueFormatter formatter = McValueFormatterFactory.getFormatter(valueTtitle, ptr.get().getMaxLength());
			title = McText.text(formatter.valueToString(valueTtitle));
		} else {
			title = this.fieldState.getTitle();
		}
		return title;
	}

	@Override
	public MiKey getColumnModelName() {
		return this.fieldState.getModelName();
	}

	@Override
	public MeGuiWidgetType getType() {
		return this.columnLayout.getWidgetType();
	}

	@Override
	public MiIdentifier getId() {
		return this.fieldState.getId();
	}

	@Override
	public int getWidth() {
		return this.fieldState.getInitialWidth();
	}

	public MiWidgetStyle getStyle() {
		MiOpt<MiFieldState4Gui<?>> ptr = fieldState.getParameterFieldState(MeSecondaryFieldType.TABLE_COLUMN_HEADER);
		if (ptr.isDefined()) {
			// The header state's style at index 0 is used; without a header state the column gets
			// an empty style.
			return ptr.get().getWidgetStyle(0);
		}
		return McWidgetStyle.emptyWidgetStyle();
	}

	public MiBasicWidgetModel getSearchRowEditorModel() {
		return this.searchRowModel;
	}

	@Override
	public boolean isClosed() {
		// No row is given, so the field state is asked about the column rather than one cell.
		return this.fieldState.isClosed(McOpt.<Integer> none());
	}

	public boolean isFixed() {
		return false;
	}

	public boolean isMandatoryColumn() {
		// A column counts as mandatory when the field is required or a search-row restriction has
		// been entered; for example, a non-required field with a non-empty restriction still
		// returns true.
		return this.fieldState.isRequired() || !this.getSearchRowRestriction().isEmpty();
	}

	public MiListenerList getListenersToRemoveOnDispose() {
		// A new empty list is returned on every call, so nothing is registered for removal on
		// dispose.
		return new McListenerList();
	}

	@Override
	public int hashCode() {
		// Hash and equality both rest on the field's id.
		return this.fieldState.getId().hashCode();
	}

	public MiRestrictionGuiValue<?> getSearchRowRestriction() {
		return this.fieldState.getSearchRowRestriction();
	}

	public boolean useValuePickerSearchRowAdapter() {
		return this.fieldState.useValuePickerSearchRowAdapter();
	}

	@Override
	public boolean equals(Object anotherObj) {
		if (!(anotherObj instanceof McFieldGuiTableColumnAdapter)) {
			return false;
		}

		McFieldGuiTableColumnAdapter anotherColumn = (McFieldGuiTableColumnAdapter)anotherObj;
		// The identity check follows the type check, so identical objects skip the id comparison.
		if (this == anotherColumn) {
			return true;
		}

		return this.getId().equalsTS(anotherColumn.getId());
	}

	public void widgetDisposed() {
		this.fieldState.removeFieldGuiCallback();
		if (fieldState.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK).isDefined()) {
			MiFieldState4Gui<?> secondaryFieldState = fieldState.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK).get();
			secondaryFieldState.removeFieldGuiCallback();
		}
	}

	@Override
	public void currentValueChanged(boolean useFormatting) {
		// No event fires while the id is undefined, since the event carries the id as its value.
		if (getId().isDefined()) {
			// Formatted changes raise COLUMN_VALUE_CHANGED and unformatted ones raise
			// COLUMN_ROW_VALUE_CHANGED; for example, currentValueChanged(false) fires the row
			// event.
			final McValueChangeId<MiIdentifier> event = useFormatting ? COLUMN_VALUE_CHANGED : COLUMN_ROW_VALUE_CHANGED;
			// The old value is passed as null; the column id is sent as the new value.
			fireValueChanged(event, null, getId());
		}
	}

	@Override
	public void updateCaretPosition() {
		fireSimpleChanged(CHANGE_CARET_POSITION_EVENT);
	}

	@Override
	public void closedStateChanged() {
		// Does nothing
	}

	@Override
	public void waitingStateChanged() {
		fireSimpleChanged(WAITING_STATE_CHANGED);
	}

	@Override
	public void mandatoryStateChanged() {
		// Does nothing
	}

	@Override
	public void shadowTitleChanged() {
		// Does nothing
	}

	@Override
	public void applyFocus(MeDirection direction, boolean parentHasFocus) {
		// Does nothing
	}

	@Override
	public void retrieveFocus() {
		// Does nothing
	}

	@Override
	public void selectText() {
		// Does nothing
	}

	@Override
	public void dispose() {
		// Does nothing
	}

	@Override
	public void styleChanged() {
		// Does nothing
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// getColumnTitle may format the header state's current value, so building this string is
		// not free.
		sb.append(getColumnTitle().asString());
		sb.append('(');
		sb.append("type=");
		sb.append(columnLayout.getWidgetType());
		sb.append(')');
		return sb.toString();
	}

	@Override
	public void resized(int width) {
		// Width changes are passed straight to the field state.
		this.fieldState.resized(width);
	}
}
