package com.zalralix.widgets.models.table;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.McValueChangeId;
import com.zalralix.util.listener.MiListenerList;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public interface MiTableWidgetColumnModel extends MiObserved, MiWidgetDisposedListener {

	/** The column's values changed in all rows; carries the column id. */
	McValueChangeId<MiIdentifier> COLUMN_VALUE_CHANGED = new McValueChangeId<MiIdentifier>("column value changed");
	/** The column's value changed in the current row; carries the column id. */
	McValueChangeId<MiIdentifier> COLUMN_ROW_VALUE_CHANGED = new McValueChangeId<MiIdentifier>("column row value changed");
	McSimpleChangeId CHANGE_CARET_POSITION_EVENT = new McSimpleChangeId("column caret position changed");
	McSimpleChangeId WAITING_STATE_CHANGED = new McSimpleChangeId("column waiting state changed");

	MiIdentifier getId();

	MiText getColumnTitle();

	MiKey getColumnModelName();

	MeGuiWidgetType getType();

	int getWidth();

	/** Told the width the user dragged the column to. */
	void resized(int newWidth);

	MiWidgetStyle getStyle();

	boolean isClosed();

	boolean isFixed();

	boolean isMandatoryColumn();

	/** The editor of the column's cell in the search row. */
	MiBasicWidgetModel getSearchRowEditorModel();

	MiRestrictionGuiValue<?> getSearchRowRestriction();

	boolean useValuePickerSearchRowAdapter();

	/** Listeners the widget adds for the column, removed when it is disposed. */
	MiListenerList getListenersToRemoveOnDispose();
}
