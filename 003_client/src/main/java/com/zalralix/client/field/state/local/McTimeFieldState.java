/*
 * Field state for time-of-day fields, holding Calendar GUI values over McTimeDataValue data. It
 * starts from the empty time restriction value, reports the time data type, and uses the empty
 * time GUI value as its blank value. It supplies text and value-picker adapters, passes any other
 * adapter class to the superclass, and aligns text left.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McTimeDataValue;
import com.zalralix.api.data.type.McTimeDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McTimeGuiValue;
import com.zalralix.widgets.values.McTimeRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Calendar;

final class McTimeFieldState extends McAbstractFieldState<Calendar, McTimeDataValue> implements MiFieldState4Gui.MiTimeFieldState4Gui {

	McTimeFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiFieldModel4State fieldModel, final boolean isLabel) {
		super(paneState, fieldModel, McTimeRestrictionGuiValue.EMPTY, isLabel);
		// When assertions are enabled, construction fails unless the field model carries the time
		// data type returned by getType().
		assert fieldModel.getType().equals(getType()) : "Invalid field model type: " + fieldModel.getType();
	}

	@Override
	public MiDataType getType() {
		return McTimeDataType.get();
	}

	@Override
	public MiGuiValue<Calendar> getEmptyGuiValue() {
		return McTimeGuiValue.EMPTY;
	}

	@Override
	public MiText getInvalidTypeMessage() {
		return McClientText.mcTimeFieldStateTypeErrorMessageText();
	}

	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiFieldState4Gui.MiModelValueFetcher<Calendar> valueFetcher) {
		if(adapter.equals(MiTextWidgetModel.class)) {
			return new McFieldStateTextAdapter<Calendar>(this, valueFetcher);
		} else if(adapter.equals(MiValuePickerWidgetModel.class)) {
			return new McFieldStateValuePickerAdapter<Calendar>(this, valueFetcher, true);
		} else {
			return super.getWidgetModelAdapter(adapter, valueFetcher);
		}
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		// Left alignment matches string fields and differs from duration fields, which align
		// right.
		return MeTextJustification.LEFT;
	}

}
