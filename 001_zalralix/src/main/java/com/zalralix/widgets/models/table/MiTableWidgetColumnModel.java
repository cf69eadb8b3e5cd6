package com.zalralix.widgets.models.table;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.MiListenerList;
import com.zalralix.util.listener.MiObserved;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/** One column of a table widget. */
public interface MiTableWidgetColumnModel extends MiObserved, MiWidgetDisposedListener {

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
