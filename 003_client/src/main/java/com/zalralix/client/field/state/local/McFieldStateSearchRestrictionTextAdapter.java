/*
 * Text-editing adapter whose model value is the field state's search-row restriction. Reads and
 * writes go straight to the field state, the widget is closed while the field is not filterable,
 * and it is never mandatory or waiting. Caret position and shadow title are delegated to the field
 * state, and the widget always has a border.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiText;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public class McFieldStateSearchRestrictionTextAdapter<T> extends McForeignKeySearchAdapter<MiRestrictionGuiValue<T>, T> {

	public McFieldStateSearchRestrictionTextAdapter(final MiFieldState<T> fieldState) {
		super(fieldState);
	}

	@Override
	protected MiRestrictionGuiValue<T> getModelValue() {
		return fieldState.getSearchRowRestriction();
	}

	@Override
	protected void setModelValue(final MiRestrictionGuiValue<T> value) {
		fieldState.setSearchRowRestriction(value);
	}

	@Override
	public boolean isClosed() {
		return !fieldState.isFilterable();
	}

	@Override
	public boolean isMandatory() {
		return false;
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public void updateCaretPosition(final int newCaretPosition) {
		fieldState.updateCaretPosition(newCaretPosition);
	}

	@Override
	public int getFieldCaretPosition() {
		return fieldState.getCaretPosition();
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return McWidgetStyle.McBuilder.of(McWidgetStyle.emptyWidgetStyle()).setHasBorder(true).build();
	}

	@Override
	public MiText getShadowTitle() {
		return fieldState.getShadowTitle();
	}

}
