/*
 * Wraps a table column model for use inside a value picker. Id, title, model name, type, width,
 * closed state and resizing are delegated to the wrapped column. Other answers are fixed: an empty
 * style, always fixed, never mandatory, and no value-picker search-row adapter. Asking for a
 * search-row restriction, a search-row editor or the listeners to remove throws an error, and
 * dispose does nothing.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.listener.MiListenerList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/**
 * This adaptor will be used to adorn a data cell widget model in case we have a value picker,
 * rather than a usual alternative widget model
 *
 */
class McValuePickerColumnModelAdapter extends McObserved implements MiTableWidgetColumnModel {

	/**
	 * The style comes from this adapter, not from the wrapped column, and stays empty for the
	 * adapter's whole life.
	 */
	private final MiWidgetStyle widgetStyle = McWidgetStyle.emptyWidgetStyle();
	private final MiTableWidgetColumnModel columnModel;

	McValuePickerColumnModelAdapter(final MiTableWidgetColumnModel columnModel) {
		this.columnModel = columnModel;
	}

	@Override
	public MiIdentifier getId() {
		return this.columnModel.getId();
	}

	@Override
	public MiText getColumnTitle() {
		return this.columnModel.getColumnTitle();
	}

	@Override
	public MiKey getColumnModelName() {
		return this.columnModel.getColumnModelName();
	}

	@Override
	public MiRestrictionGuiValue<?> getSearchRowRestriction() {
		// Both search-row methods throw a not-supported error, so callers must check
		// useValuePickerSearchRowAdapter or avoid search rows for these columns.
		throw McError.createNotSupported();
	}

	@Override
	public MiBasicWidgetModel getSearchRowEditorModel() {
		throw McError.createNotSupported();
	}

	@Override
	public boolean useValuePickerSearchRowAdapter() {
		return false;
	}

	@Override
	public MiWidgetStyle getStyle() {
		return this.widgetStyle;
	}

	@Override
	public MeGuiWidgetType getType() {
		return this.columnModel.getType();
	}

	@Override
	public int getWidth() {
		return this.columnModel.getWidth();
	}

	@Override
	public boolean isClosed() {
		return this.columnModel.isClosed();
	}

	@Override
	public boolean isFixed() {
		// Reports fixed regardless of what the wrapped column says.
		return true;
	}

	@Override
	public boolean isMandatoryColumn() {
		return false;
	}

	@Override
	public MiListenerList getListenersToRemoveOnDispose() {
		// A column in a value picker doesn't have listeners in the field/state
		throw McError.create("A column in a value picker doesn't have listeners in the field/state.");
	}

	@Override
	public void widgetDisposed() {}

	@Override
	public void resized(final int newWidth) {
		// The new width goes to the wrapped column, which is the same object getWidth reads from.
		this.columnModel.resized(newWidth);
	}
}
