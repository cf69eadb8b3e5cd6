/*
 * Builds the search query and the widget adapters for a field whose values are entries of one
 * popup data type. getQuery reads the search-row restriction kept by the superclass and turns it
 * into a boolean expression. It handles simple restrictions directly and passes two-operand ones
 * to a recursive builder. Picker and text adapters are created on request, while one search-row
 * adapter is made in the constructor and reused. isRestrictionValid lets the field model swap a
 * non-empty restriction for the popup entry it returns.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.query.McRestrictionExpressionUtil;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McPopupGuiValue;
import com.zalralix.widgets.values.McPopupRestrictionGuiValue;
import com.zalralix.widgets.values.McPopupValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

final class McPopupFieldState extends McAbstractFieldState<MiPopupValue, McPopupDataValue> implements MiFieldState4Gui.MiPopupFieldState4Gui {

	private final McPopupDataType popupDataType;
	/**
	 * Created once in the constructor with this state, and returned by every call to
	 * getWidgetModelSearchRowAdapter, so the search row keeps working against the same adapter
	 * instance.
	 */
	private final McFieldStateSearchRestrictionPopupAdapter searchRowAdapter;

	/**
	 * Also handed to the superclass constructor; kept here so
	 * checkAndUpdateRestrictionWithNewValue can ask it about popup restrictions.
	 */
	private final MiFieldModel4State fieldModel;

	McPopupFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiFieldModel4State fieldModel, final McPopupDataType type) {
		super(paneState, fieldModel, McPopupRestrictionGuiValue.EMPTY, false);
		this.popupDataType = type;
		this.searchRowAdapter = new McFieldStateSearchRestrictionPopupAdapter(this);
		this.fieldModel = fieldModel;
	}

	@Override
	protected MeGuiWidgetType resolveDefaultWidgetType() {
		return MeGuiWidgetType.POPUP_FIELD;
	}

	@Override
	public MiDataType getType() {
		return this.popupDataType;
	}

	@Override
	public MiGuiValue<MiPopupValue> getEmptyGuiValue() {
		// The empty value is created from the popup type's name, so it carries this field's type.
		return McPopupGuiValue.createEmptyValue(this.popupDataType.getTypeName());
	}

	@Override
	public MiText getInvalidTypeMessage() {
		return McClientText.mcStringFieldStateTypeErrorMessageText();
	}

	@Override
	public MiExpression<McBooleanDataValue> getQuery() {
		final MiRestrictionGuiValue<MiPopupValue> restriction = getSearchRowRestriction();
		// Only a valid, non-empty restriction adds a condition here; any other restriction falls
		// back to the superclass query.
		if (restriction.isValid() && !restriction.isEmpty())
		{
			if (restriction.isComplex())
			{
				return createComplexRestriction(restriction);
			}
			else
			{
				final McPopupDataValue value = createDataValueFromValidGuiValue(restriction);
				// A simple restriction whose data value is null adds no filter and yields TRUE.
				// Otherwise the operator, model name, type and value form the expression, and the
				// pane's preference for the equals operator is passed along.
				return value.isNull() ? McExpressionUtil.TRUE
						: McRestrictionExpressionUtil.createExpressionFromRestriction(restriction.getOperator(), getModelName(), getType(), value,
								getPaneState().preferEqualsOperator());
			}
		}
		return super.getQuery();
	}

	/**
	 * Builds the expression for a restriction with two operands, recursing into operands that are
	 * themselves complex restrictions. Example: an operator whose first operand is complex and
	 * whose second is a plain value yields the recursive result for the first, joined with a
	 * literal for the second.
	 */
	private MiExpression<McBooleanDataValue> createComplexRestriction(
			final MiRestrictionGuiValue<MiPopupValue> currentRestriction) {
		final MiOpt<MiGuiValue<MiPopupValue>> firstGuiValue = currentRestriction.getFirstGuiValue();
		final MiOpt<MiGuiValue<MiPopupValue>> secondGuiValue = currentRestriction.getSecondGuiValue();
		// If either operand is null or none, the whole restriction becomes TRUE, so a half-entered
		// restriction adds no filter.
		if (firstGuiValue != null && !firstGuiValue.isNone() && secondGuiValue != null && !secondGuiValue.isNone())
		{
			// BETWEEN uses the two operand values as bounds directly instead of building
			// sub-expressions for them.
			if (currentRestriction.getOperator() == MeRestrictionOperator.BETWEEN)
			{
				return McRestrictionExpressionUtil.createExpressionFromRestriction(currentRestriction.getOperator(),
						getModelName(), getType(),
						createDataValueFromValidGuiValue(firstGuiValue.get()), createDataValueFromValidGuiValue(secondGuiValue.get()));
			}
			final MiExpression<McBooleanDataValue> restriction1;
			final MiExpression<McBooleanDataValue> restriction2;
			// Each operand falls into one of three cases. A complex restriction is handled
			// recursively, a simple restriction becomes an expression with its own operator, and a
			// plain value becomes a literal.
			if (firstGuiValue.get().isRestriction() && firstGuiValue.get().isComplex())
			{
				restriction1 = createComplexRestriction((MiRestrictionGuiValue<MiPopupValue>)firstGuiValue.get());
			}
			else if (firstGuiValue.get().isRestriction())
			{
				restriction1 = McRestrictionExpressionUtil.createExpressionFromRestriction(((MiRestrictionGuiValue<MiPopupValue>)firstGuiValue.get())
						.getOperator(), getModelName(), getType(), createDataValueFromValidGuiValue(firstGuiValue.get()),
						getPaneState().preferEqualsOperator());
			}
			else
			{
				restriction1 = McRestrictionExpressionUtil.createLiteralFromRestriction(getModelName(), getType(),
						createDataValueFromValidGuiValue(firstGuiValue.get()));
			}
			if (secondGuiValue.get().isRestriction() && secondGuiValue.get().isComplex())
			{
				restriction2 = createComplexRestriction((MiRestrictionGuiValue<MiPopupValue>)secondGuiValue.get());
			}
			else if (secondGuiValue.get().isRestriction())
			{
				restriction2 = McRestrictionExpressionUtil.createExpressionFromRestriction(((MiRestrictionGuiValue<MiPopupValue>)secondGuiValue.get())
						.getOperator(), getModelName(), getType(), createDataValueFromValidGuiValue(secondGuiValue.get()),
						getPaneState().preferEqualsOperator());

			}
			else
			{
				restriction2 = McRestrictionExpressionUtil.createLiteralFromRestriction(getModelName(), getType(),
						createDataValueFromValidGuiValue(secondGuiValue.get()));
			}
			// The two sub-expressions are joined with this restriction's own operator.
			return McRestrictionExpressionUtil.createExpressionFromRestriction(currentRestriction.getOperator(),
					getModelName(), getType(), restriction1, restriction2);
		}
		else
		{
			return McExpressionUtil.TRUE;
		}

	}

	@Override
	@SuppressWarnings("rawtypes")
	public Object getWidgetModelAdapter(final Class adapter, final MiFieldState4Gui.MiModelValueFetcher<MiPopupValue> valueFetcher) {
		if (adapter.equals(MiValuePickerWidgetModel.class)) {
			return new McFieldStatePopupPickerAdapter(this, valueFetcher);
		}
		if (adapter.equals(MiTextWidgetModel.class)) {
			return new McFieldStateTextAdapter<MiPopupValue>(this, valueFetcher);
		}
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

	/**
	 * Returns true in every case; what it does is the possible update of a non-empty restriction
	 * by the field model.
	 */
	@Override
	public boolean isRestrictionValid() {
		final MiRestrictionGuiValue<MiPopupValue> restriction = getSearchRowRestriction();
		if (!restriction.isEmpty()) {
			this.checkAndUpdateRestrictionWithNewValue(restriction);
		}
		return true;
	}

	/**
	 * When the field model returns a popup entry for the restriction's value, the restriction is
	 * replaced by one holding that entry's type, value, title, literal name and type version. When
	 * it returns none, the restriction is left as it is.
	 */
	private void checkAndUpdateRestrictionWithNewValue(final MiRestrictionGuiValue<MiPopupValue> restriction) {
		final MiOpt<McPopupDataValue> newPopup = this.fieldModel.isPopupRestrictionValid(this.createDataValueFromValidGuiValue(restriction));
		if (newPopup.isDefined()) {
			this.setRestriction(new McPopupRestrictionGuiValue(McPopupValue.create(newPopup.get().getPopupType(), newPopup.get().getValue(), newPopup.get()
					.getTitle(), newPopup.get().getLiteralName(), newPopup.get().getTypeVersion())));
		}
	}
}
