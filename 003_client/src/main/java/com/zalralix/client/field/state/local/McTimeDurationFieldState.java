/*
 * Field state for time-duration fields, where the GUI value is an McTimeDuration but the stored
 * data value is an McRealDataValue. Its data type is therefore the plain real type. It provides
 * the empty duration GUI value, the time type-error message, text and value-picker adapters, right
 * alignment, and TIME_DURATION as its GUI value type. Any other adapter class is passed to the
 * superclass.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.type.McRealDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McTimeDuration;
import com.zalralix.widgets.values.McTimeDurationGuiValue;
import com.zalralix.widgets.values.McTimeDurationRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

final class McTimeDurationFieldState extends McAbstractFieldState<McTimeDuration, McRealDataValue> implements MiFieldState4Gui.MiTimeDurationFieldState4Gui {

	McTimeDurationFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiFieldModel4State fieldModel, final boolean isLabel) {
		super(paneState, fieldModel, McTimeDurationRestrictionGuiValue.EMPTY, isLabel);
		// The assertion compares against getType(), so the field model must carry the real data
		// type, not a time type.
		assert fieldModel.getType().equals(getType()) : "Invalid field model type: " + fieldModel.getType();
	}

	@Override
	public MiDataType getType() {
		return McRealDataType.get();
	}

	@Override
	public MiGuiValue<McTimeDuration> getEmptyGuiValue() {
		return McTimeDurationGuiValue.EMPTY;
	}

	@Override
	public MiText getInvalidTypeMessage() {
		// This is the same message text that McTimeFieldState returns, so duration and time fields
		// show identical type errors.
		return McClientText.mcTimeFieldStateTypeErrorMessageText();
	}

	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiFieldState4Gui.MiModelValueFetcher<McTimeDuration> valueFetcher) {
		if(adapter.equals(MiTextWidgetModel.class)) {
			// Text widgets use the generic text adapter with no filtered variant, unlike string
			// fields.
			return new McFieldStateTextAdapter<McTimeDuration>(this, valueFetcher);
		} else if(adapter.equals(MiValuePickerWidgetModel.class)) {
			return new McFieldStateValuePickerAdapter<McTimeDuration>(this, valueFetcher, true);
		} else {
			return super.getWidgetModelAdapter(adapter, valueFetcher);
		}
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		// Right-aligned like a number, whereas string and time fields align left.
		return MeTextJustification.RIGHT;
	}

	// implements MiFieldState4Gui.MiTimeDurationFieldState4Gui
	@Override
	public MeGuiValueType getFieldGuiType() {
		// Reported for the MiTimeDurationFieldState4Gui interface, which marks this as a duration
		// field even though its data type is real.
		return MeGuiValueType.TIME_DURATION;
	}

}
