/*
 * Field state for amount fields that holds Long values and starts from an empty amount
 * restriction. It maps a requested prefix or postfix combo text field to a currency combo widget
 * and right-aligns text by default. It also hands out either a text adapter or a value picker
 * adapter with advanced search turned on, depending on which widget model interface is asked for.
 * Other widget types and models fall back to the base class.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.api.data.type.McAmountDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McAmountGuiValue;
import com.zalralix.widgets.values.McAmountRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

final class McAmountFieldState extends McAbstractFieldState<Long, McAmountDataValue> implements MiFieldState4Gui.MiAmountFieldState4Gui {

	McAmountFieldState(MiFieldState4Pane.MiCallBack paneState, MiFieldModel4State fieldModel, boolean isLabel) {
		super(paneState, fieldModel, McAmountRestrictionGuiValue.EMPTY, isLabel);
		// The check runs only with assertions enabled; a model of any other type fails here with
		// its type in the message.
		assert fieldModel.getType().equals(getType()) : "Invalid field model type: " + fieldModel.getType();
	}

	@Override
	public MiDataType getType() {
		return McAmountDataType.get();
	}

	@Override
	MeGuiWidgetType resolveWidgetType(MiResolvedFieldStateAlternative fieldStateAlternative, MiFieldState4Pane.MiCellProperties cellProperties) {
		// Only a defined alternative of COMBO_TEXT_FIELD_PREFIX or COMBO_TEXT_FIELD_POSTFIX is
		// replaced, both becoming COMBO_TEXT_FIELD_CURRENCY. Any other defined type, or none, is
		// resolved by the base class.
		if (fieldStateAlternative.getWidgetType().isDefined()) {
			switch (fieldStateAlternative.getWidgetType().get()) {
			case COMBO_TEXT_FIELD_POSTFIX:
			case COMBO_TEXT_FIELD_PREFIX: {
				return MeGuiWidgetType.COMBO_TEXT_FIELD_CURRENCY;
			}
			}
		}
		return super.resolveWidgetType(fieldStateAlternative, cellProperties);
	}

	@Override
	public MiGuiValue<Long> getEmptyGuiValue() {
		return McAmountGuiValue.EMPTY;
	}

	@Override
	public MiText getInvalidTypeMessage() {
		return McClientText.mcAmountFieldStateTypeErrorMessageText();
	}

	@Override
	public Object getWidgetModelAdapter(Class widgetModelClass, MiFieldState4Gui.MiModelValueFetcher<Long> valueFetcher) {
		// The class is compared with equals, so only these exact interfaces match and subtypes
		// fall through to the base class.
		if (widgetModelClass.equals(MiTextWidgetModel.class)) {
			return new McFieldStateTextAdapter<>(this, valueFetcher);
		} else if (widgetModelClass.equals(MiValuePickerWidgetModel.class)) {
			// The true argument enables advanced search for the picker.
			return new McFieldStateValuePickerAdapter<>(this, valueFetcher, true);
		}
		return super.getWidgetModelAdapter(widgetModelClass, valueFetcher);
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.RIGHT;
	}
}
