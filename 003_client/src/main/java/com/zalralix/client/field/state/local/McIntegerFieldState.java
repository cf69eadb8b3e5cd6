/*
 * Field state for integer values. It fixes the data type to integer, starts from the empty integer
 * restriction value and supplies the integer empty value and type error text. It right-aligns text
 * by default and picks a widget adapter from the requested interface class.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.type.McIntegerDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McIntegerGuiValue;
import com.zalralix.widgets.values.McIntegerRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

final class McIntegerFieldState extends McAbstractFieldState<Integer, McIntegerDataValue> implements MiFieldState4Gui.MiIntegerFieldState4Gui {

	McIntegerFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiFieldModel4State fieldModel, final boolean isLabel) {
		super(paneState, fieldModel, McIntegerRestrictionGuiValue.EMPTY, isLabel);
		// The check runs only when assertions are enabled; without them a model of another type is
		// accepted here.
		assert fieldModel.getType().equals(getType()) : "Invalid field model type: " + fieldModel.getType();
	}

	@Override
	public MiDataType getType() {
		return McIntegerDataType.get();
	}

	@Override
	public MiGuiValue<Integer> getEmptyGuiValue() {
		return McIntegerGuiValue.EMPTY;
	}

	@Override
	public MiText getInvalidTypeMessage() {
		return McClientText.mcIntegerFieldStateTypeErrorMessageText();
	}

	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiFieldState4Gui.MiModelValueFetcher<Integer> valueFetcher) {
		// Adapters are chosen by exact Class equality. MiTextWidgetModel gets the text adapter and
		// MiValuePickerWidgetModel gets the picker adapter. Any other class, including a
		// subinterface of either, falls through to the superclass.
		if (adapter.equals(MiTextWidgetModel.class)) {
			return new McFieldStateTextAdapter<Integer>(this, valueFetcher);
		}
		else if (adapter.equals(MiValuePickerWidgetModel.class)) {
			// The true argument turns on advanced search for the picker.
			return new McFieldStateValuePickerAdapter<Integer>(this, valueFetcher, true);
		}
		else {
			return super.getWidgetModelAdapter(adapter, valueFetcher);
		}
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		// Numbers are right-aligned, replacing the left alignment used for search text.
		return MeTextJustification.RIGHT;
	}

}
