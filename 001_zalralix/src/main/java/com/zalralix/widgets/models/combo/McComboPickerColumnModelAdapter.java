/*
 * Gives a drop-down list the column model a table widget expects: one text column with the title
 * passed in, its own identifier and a width that the widget updates through resized. Most other
 * answers are constants: undefined model name, empty style, closed, not fixed, not mandatory and
 * no value-picker search row. The listener list it hands out is cleared when the widget reports
 * disposal.
 */
package com.zalralix.widgets.models.combo;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McListenerList;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.listener.MiListenerList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyTextModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/** The single, closed text column of a fixed drop-down list. */
public class McComboPickerColumnModelAdapter extends McObserved implements MiTableWidgetColumnModel {

	/**
	 * The width until the widget first calls resized.
	 */
	private static final int DEFAULT_WIDTH = 100;

	private final MiText title;
	/**
	 * Created once per adapter, so getId returns the same identifier for the adapter's whole life.
	 */
	private final MiIdentifier id = new McIdentifier();
	private final MiListenerList listeners = new McListenerList();
	private int width = DEFAULT_WIDTH;

	public McComboPickerColumnModelAdapter(final MiText title) {
		this.title = title;
	}

	@Override
	public MiIdentifier getId() {
		return this.id;
	}

	@Override
	public MiText getColumnTitle() {
		return this.title;
	}

	@Override
	public MiKey getColumnModelName() {
		return McKey.undefined();
	}

	@Override
	public MeGuiWidgetType getType() {
		return MeGuiWidgetType.TEXT_FIELD;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public void resized(final int newWidth) {
		this.width = newWidth;
	}

	@Override
	public MiWidgetStyle getStyle() {
		return McWidgetStyle.emptyWidgetStyle();
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public boolean isMandatoryColumn() {
		return false;
	}

	@Override
	public MiBasicWidgetModel getSearchRowEditorModel() {
		// Builds a new empty text cell on every call, so callers get a different instance each
		// time.
		return new McEmptyTextModel(McWidgetStyle.emptyWidgetStyle());
	}

	@Override
	public MiRestrictionGuiValue<?> getSearchRowRestriction() {
		// The empty restriction, to match a search row that never holds a value.
		return McRestrictionValueFactory.createEmptyRestriction();
	}

	@Override
	public boolean useValuePickerSearchRowAdapter() {
		return false;
	}

	@Override
	public MiListenerList getListenersToRemoveOnDispose() {
		return this.listeners;
	}

	@Override
	public void widgetDisposed() {
		// Clears the list that getListenersToRemoveOnDispose handed out, so whatever the widget
		// registered for this column is dropped with it.
		this.listeners.removeAll();
	}
}
