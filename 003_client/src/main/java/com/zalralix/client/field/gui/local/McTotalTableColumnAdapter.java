/*
 * Provides the column model for a total column, where id and width come from the wrapped field
 * state and every other property is a fixed default. The column is always closed, never mandatory
 * or fixed, and has an empty title, an undefined model name, a text-field type and an empty search
 * restriction. Its search-row editor is an empty text model created once in the constructor.
 * Listener registration, resizing and disposal do nothing.
 */
package com.zalralix.client.field.gui.local;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.listener.McListenerList;
import com.zalralix.util.listener.MiListener;
import com.zalralix.util.listener.MiListenerList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyTextModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/**
 * Empty implementation of MiTableWidgetColumnModel
 *
 */
public class McTotalTableColumnAdapter implements MiTableWidgetColumnModel {

	private final MiFieldState4Gui<?> field;
	private final MiBasicWidgetModel searchRowEditorModel;
	/**
	 * Created once and returned on every call, unlike the field column adapter, which builds a new
	 * list each time; nothing in this class adds to it.
	 */
	private final MiListenerList listenersToRemove = new McListenerList();

	public McTotalTableColumnAdapter(MiWrap<MiFieldState4Gui<?>> field) {
		// The field state is unwrapped once here; id and width are the only values read from it.
		this.field = field.unwrap();
		this.searchRowEditorModel = new McEmptyTextModel(McWidgetStyle.emptyWidgetStyle());
	}

	/**
	 * Listeners are not stored, so nothing added here is ever notified.
	 */
	public void addListener(MiListener listener) {

	}

	public void removeListener(MiListener listener) {

	}

	@Override
	public MiIdentifier getId() {
		return this.field.getId();
	}

	@Override
	public MiText getColumnTitle() {
		return McText.empty();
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
		// Width follows the field's initial width and never changes, since resized is ignored.
		return this.field.getInitialWidth();
	}

	public MiWidgetStyle getStyle() {
		return McWidgetStyle.emptyWidgetStyle();
	}

	public MiBasicWidgetModel getSearchRowEditorModel() {
		return this.searchRowEditorModel;
	}

	@Override
	public boolean isClosed() {
		// this is closed, since is this is a total column, and not a live column
		return true;
	}

	public boolean isMandatoryColumn() {
		return false;
	}

	public boolean isFixed() {
		return false;
	}

	public MiListenerList getListenersToRemoveOnDispose() {
		return this.listenersToRemove;
	}

	public void widgetDisposed() {
	}

	@Override
	public void resized(int width) {
	}


	public MiRestrictionGuiValue<?> getSearchRowRestriction() {
		// Returns the shared empty string restriction, so no search filter applies to this column.
		return McStringRestrictionGuiValue.EMPTY;
	}

	public boolean useValuePickerSearchRowAdapter() {
		return false;
	}
}
