/*
 * Boolean field state that shows a checkbox, or a dropdown checkbox when the pane is a card. An
 * edit from the GUI is first pushed onto the pane's undo stack with the row's previous value and
 * only then applied. Width comes from widget info that is fetched once and reused; for a labeled
 * checkbox it is measured on the label text taken from a secondary field state. Checkbox and text
 * models share one boolean adapter, value pickers get their own adapter, and every search row uses
 * the single restriction adapter built in the constructor.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.type.McBooleanDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.information.McWidgetInformer;
import com.zalralix.widgets.information.MiWidgetInfo;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McBooleanGuiValue;
import com.zalralix.widgets.values.McBooleanRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

final class McBooleanFieldState extends McAbstractFieldState<Boolean, McBooleanDataValue> {

	/**
	 * Placeholder text measured instead of the label when the label field has no valid value, so
	 * an empty labeled checkbox still gets a usable width.
	 */
	private static final String DEFAULT_LABEL_WHEN_EMPTY = "mmmmmmmmmmmmmmm";
	/**
	 * Null until the first getWidth call, which fetches it for the widget type and style current
	 * at that moment; later calls reuse it.
	 */
	private MiWidgetInfo widgetInfo = null;
	/**
	 * Built once in the constructor and returned by getWidgetModelSearchRowAdapter, so all search
	 * rows share this one adapter.
	 */
	private final MiCheckBoxWidgetModel searchRowAdapter;
	/**
	 * Kept in its own field because setNewValueFromGui asks it for the undo command builder.
	 */
	private final MiFieldState4Pane.MiCallBack paneState;

	McBooleanFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiFieldModel4State fieldModel, final boolean isLabel) {
		super(paneState, fieldModel, McBooleanRestrictionGuiValue.EMPTY, isLabel);
		// This assertion only runs with assertions enabled; it requires the field model to carry
		// the boolean data type returned by getType.
		assert fieldModel.getType().equals(getType()) : "Invalid field model type: " + fieldModel.getType();
		this.searchRowAdapter = new McFieldStateSearchRestrictionBooleanAdapter(this);
		this.paneState = paneState;
	}

	@Override
	protected MeGuiWidgetType resolveDefaultWidgetType() {
		// Card panes get the dropdown variant and all other panes get a plain checkbox.
		return this.getPaneState().isCard() ? MeGuiWidgetType.DROPDOWN_CHECKBOX : MeGuiWidgetType.CHECKBOX;
	}

	@Override
	public void setNewValueFromGui(final MiGuiValue<Boolean> newValue, final boolean changedByTyping) {
		// Editing needs a current row, because its present value becomes the old value of the undo
		// entry.
		McAssert.assertDefined(this.getCurrentRow(), "Current row should be defined when editing.");
		final MiGuiValue<Boolean> value = this.getValue(this.getCurrentRow().get());
		// The undo entry is built before updateNewValue so that it still captures the value from
		// before the change; changedByTyping is not used and updateNewValue always receives true.
		this.paneState.getFieldChangeUndoCommandBuilder(value, newValue).addToUndoStack();
		this.updateNewValue(newValue, true);
	}

	@Override
	public MiDataType getType() {
		return McBooleanDataType.get();
	}

	@Override
	public int getWidth() {
		if(this.widgetInfo == null) {
			// Style index 0 is used for the measurement whatever the row.
			this.widgetInfo = McWidgetInformer.getInstance().getElementWidgetInfo(this.getWidgetLayout().getWidgetType(), this.getWidgetStyle(0), false);
		}

		// A labeled checkbox is as wide as its label, read from row 0 of the BOOLEAN_FIELD
		// parameter state; a labeled checkbox with no such state is an error.
		if(this.getWidgetLayout().getWidgetType() == MeGuiWidgetType.LABELED_CHECKBOX) {
			if(this.getParameterFieldState(MeSecondaryFieldType.BOOLEAN_FIELD).isDefined()) {
				final MiFieldState4Pane labelFieldState = this.getParameterFieldState4Pane(MeSecondaryFieldType.BOOLEAN_FIELD).get();
				if(labelFieldState.hasValidOldValue(0)) {
					final MiGuiValue<?> labelValue = labelFieldState.getOldValueAsGuiValue(0);
					return this.widgetInfo.getWidth(labelValue.getValidValue().toString());
				} else {
					return this.widgetInfo.getWidth(DEFAULT_LABEL_WHEN_EMPTY);
				}
			} else {
				throw McError.create("Labeled checkbox should have an associated label state");
			}
		}
		// All other widget types use the fixed width from the widget info.
		return this.widgetInfo.getWidth();
	}

	/**
	 * A checkbox has no caret, so both caret methods do nothing.
	 */
	@Override
	public void setCaretPosition(final int newCaretPosition) {}

	@Override
	public void updateCaretPosition(final int newCaretPosition) {}

	@Override
	public MiGuiValue<Boolean> getEmptyGuiValue() {
		return McBooleanGuiValue.EMPTY;
	}

	@Override
	public MiText getInvalidTypeMessage() {
		return McClientText.mcBooleanFieldStateTypeErrorMessageText();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiFieldState4Gui.MiModelValueFetcher<Boolean> valueFetcher) {
		// Checkbox and text models are served by the same boolean adapter.
		if(adapter.equals(MiCheckBoxWidgetModel.class) || adapter.equals(MiTextWidgetModel.class)) {
			return new McFieldStateBooleanAdapter(this, valueFetcher);
		} else if(adapter.equals(MiValuePickerWidgetModel.class)) {
			return new McFieldStateValuePickerAdapter<Boolean>(this, valueFetcher, true);
		}
		// Any other model class is left to the base state.
		return super.getWidgetModelAdapter(adapter, valueFetcher);
	}

	@Override
	public MiBasicWidgetModel getWidgetModelSearchRowAdapter() {
		return this.searchRowAdapter;
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.LEFT;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(" McBooleanFieldState{");
		sb.append("widgetInfo=").append(this.widgetInfo);
		sb.append(", searchRowAdapter=").append(this.searchRowAdapter);
		sb.append('}');
		return sb.toString();
	}

}
