/*
 * Field state for string-valued fields, built on McAbstractFieldState with an empty string
 * restriction value. It chooses the default widget from foreign keys and the multiline flag, and
 * it reports a string data type bounded by the max length when one is set. It also supplies the
 * widget model adapters for text and value-picker widgets and passes any other adapter class to
 * the superclass. Text widgets get a filtered adapter when a single-line field is shown with a
 * multiline style taller than one row.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.type.McStringDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

final class McStringFieldState extends McAbstractFieldState<String, McStringDataValue> implements MiFieldState4Gui.MiStringFieldState4Gui {
	McStringFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiFieldModel4State fieldModel, final boolean isLabel) {
		super(paneState, fieldModel, McStringRestrictionGuiValue.EMPTY, isLabel);
		// When assertions are enabled, construction fails if the model's type differs from the
		// string type for the model's own max length.
		assert fieldModel.getType().equals(McStringDataType.get(fieldModel.getMaxLength())) : "Invalid field model type: " + fieldModel.getType();
	}

	@Override
	protected MeGuiWidgetType resolveDefaultWidgetType() {
		// Foreign keys take precedence, so a multiline field with foreign keys still gets a value
		// picker.
		if(hasForeignKeys()) {
			return MeGuiWidgetType.VALUE_PICKER;
		} else {
			return isMultiline() ? MeGuiWidgetType.LONG_TEXT_FIELD : MeGuiWidgetType.TEXT_FIELD;
		}
	}

	@Override
	public MiDataType getType() {
		final MiOpt<Integer> maxLength = getMaxLength();
		// Example: a max length of opt(40) yields McStringDataType.get(opt(40)), while an empty
		// max length yields the unlimited string type.
		return maxLength.isDefined() ? McStringDataType.get(maxLength) : McStringDataType.getUnlimited();
	}

	@Override
	public MiGuiValue<String> getEmptyGuiValue() {
		return McStringGuiValue.EMPTY;
	}

	@Override
	public MiText getInvalidTypeMessage() {
		return McClientText.mcStringFieldStateTypeErrorMessageText();
	}

	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiFieldState4Gui.MiModelValueFetcher<String> valueFetcher) {
		if(adapter.equals(MiTextWidgetModel.class)) {
			// The wrapped-multiline check reads the style from the value fetcher, so the same
			// field can get different text adapters in different widgets.
			return isWrappedMultiline(valueFetcher.getWidgetStyle()) ? new McFieldStateFilteredTextAdapter(this, valueFetcher) : new McFieldStateTextAdapter<String>(this,
					valueFetcher);
		} else if(adapter.equals(MiValuePickerWidgetModel.class)) {
			return new McFieldStateValuePickerAdapter<String>(this, valueFetcher, true);
		} else {
			return super.getWidgetModelAdapter(adapter, valueFetcher);
		}
	}

	private boolean isWrappedMultiline(final MiWidgetStyle widgetStyle) {
		// Example: a non-multiline field with a row height of opt(3) gives true. A row height of
		// opt(1) or an empty row height gives false, and so does a field that is itself multiline.
		if(!isMultiline() && widgetStyle.getMultilineRowHeight().isDefined() && (widgetStyle.getMultilineRowHeight().get() > 1)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.LEFT;
	}

}
