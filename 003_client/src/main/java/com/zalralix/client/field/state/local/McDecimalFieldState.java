/*
 * Field state for real-number fields, holding BigDecimal on the GUI side and McRealDataValue on
 * the data side, built on McAbstractFieldState. The superclass receives the pane callback, the
 * field model, an empty decimal restriction value and the label flag. This class supplies the real
 * data type, the empty decimal GUI value and the type error text. It picks a widget adapter from
 * the requested interface: text and value-picker models get field-state adapters bound to the
 * given value fetcher, and any other request goes to the superclass.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.type.McRealDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McDecimalGuiValue;
import com.zalralix.widgets.values.McDecimalRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.math.BigDecimal;

final class McDecimalFieldState extends McAbstractFieldState<BigDecimal, McRealDataValue> implements MiFieldState4Gui.MiDecimalFieldState4Gui {
	// ------------------------------------------------------------------------------------------------------------------------------------
	// Construction
	// ------------------------------------------------------------------------------------------------------------------------------------

	McDecimalFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiFieldModel4State fieldModel, final boolean isLabel) {
		super(paneState, fieldModel, McDecimalRestrictionGuiValue.EMPTY, isLabel);
		// getType() returns a constant and reads no instance state, so it can be called here in
		// the constructor. A field model of any other type fails this check when assertions are
		// enabled.
		assert fieldModel.getType().equals(getType()) : "Invalid field model type: " + fieldModel.getType();
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	// MiAbstractFieldState
	// ------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public MiDataType getType() {
		return McRealDataType.get();
	}

	@Override
	public MiGuiValue<BigDecimal> getEmptyGuiValue() {
		return McDecimalGuiValue.EMPTY;
	}

	@Override
	public MiText getInvalidTypeMessage() {
		return McClientText.mcDecimalFieldStateTypeErrorMessageText();
	}

	@Override
	public Object getWidgetModelAdapter(final Class adapter,
			final MiFieldState4Gui.MiModelValueFetcher<BigDecimal> valueFetcher) {
		Object ret = null;
		if(adapter.equals(MiTextWidgetModel.class)) {
			ret = new McFieldStateTextAdapter<BigDecimal>(this, valueFetcher);
		} else if(adapter.equals(MiValuePickerWidgetModel.class)) {
			// The third argument is passed as true to the value-picker adapter; that adapter
			// defines what the flag means.
			ret = new McFieldStateValuePickerAdapter<BigDecimal>(this, valueFetcher, true);
		} else {
			// Adapter classes are matched with equals, so a subtype of either interface is not
			// matched above and falls through to the superclass.
			ret = super.getWidgetModelAdapter(adapter, valueFetcher);
		}
		return ret;
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		// Numeric values default to right-aligned text.
		return MeTextJustification.RIGHT;
	}
}
