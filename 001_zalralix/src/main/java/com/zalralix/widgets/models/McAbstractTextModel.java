package com.zalralix.widgets.models;

import org.eclipse.swt.SWT;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.listener.McObserved;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.McValueFormatterSupport;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/**
 * Base of the text models: turns the model value into text and typed text back into a value of
 * the same kind, and passes the owner's state changes on to the widgets as change events. Also
 * holds what value pickers pick with when a subclass does not pick itself.
 *
 * @param <S> the kind of gui value held (a value or a restriction)
 * @param <T> the type of the value
 */
public abstract class McAbstractTextModel<S extends MiGuiValue<T>, T> extends McObserved implements MiTextWidgetModel {

	private MiTextWidgetModel secondaryField;
	private int secondaryFieldAlignment = SWT.RIGHT;
	private MiOpt<Object> selectedText = McOpt.none();
	private boolean touched;

	protected abstract S getModelValue();

	protected abstract void setModelValue(S value);

	@Override
	public String getGuiValue(final boolean useFormatting, final boolean isEditMode) {
		final S value = getModelValue();
		if (value == null || value.isEmpty()) {
			return "";
		}
		if (value.isRestriction() && !value.isComplex() && getOperatorsToOmit().contains(((MiRestrictionGuiValue<T>) value).getOperator())) {
			final MiOpt<MiGuiValue<T>> operand = ((MiRestrictionGuiValue<T>) value).getFirstGuiValue();
			return operand.isDefined() ? McValueFormatterSupport.toEditText(operand.get()) : "";
		}
		if (useFormatting && !isEditMode) {
			final MiValueFormatter<S, T> formatter = McValueFormatterFactory.getFormatter(value, McOpt.<Integer> none());
			return formatter.valueToString(value);
		}
		return McValueFormatterSupport.toEditText(value);
	}

	public String getGuiValue() {
		return getGuiValue(true, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setGuiValue(final String guiValue) {
		if (guiValue.equals(getGuiValue(false, true))) {
			return;
		}
		final S current = getModelValue();
		String text = guiValue;
		if (current.isRestriction() && getOperatorsToOmit().contains(MeRestrictionOperator.EQUALS) && !text.trim().isEmpty()
				&& text.equals(text.replaceAll("[|*=]|\\.\\.", ""))) {
			text = "=" + text;
		}
		this.touched = true;
		setModelValue((S) current.parse(text));
	}

	/** Operators that plain text stands for, so they are not shown. */
	protected MiList<MeRestrictionOperator> getOperatorsToOmit() {
		return McTypeSafe.emptyList();
	}

	/** Forgets that the value was typed into since focus came. */
	protected void untouch() {
		this.touched = false;
	}

	@Override
	public boolean isValueEmpty() {
		return getModelValue().isEmpty();
	}

	@Override
	public boolean isValueValid() {
		return getModelValue().isValid();
	}

	@Override
	public MiOpt<Integer> getRow() {
		return McOpt.none();
	}

	@Override
	public void endEditing() {
	}

	@Override
	public MiText getShadowTitle() {
		return McText.undefined();
	}

	@Override
	public boolean isLinkEnabled() {
		return true;
	}

	@Override
	public String copyValue() {
		return getGuiValue(true, false);
	}

	@Override
	public void setSelectedText(final MiOpt<Object> selectedText) {
		this.selectedText = selectedText;
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return this.selectedText;
	}

	@Override
	public void setSecondaryField(final MiTextWidgetModel secondaryField) {
		this.secondaryField = secondaryField;
	}

	@Override
	public MiOpt<MiTextWidgetModel> getSecondaryField() {
		return McOpt.opt(this.secondaryField);
	}

	@Override
	public void setSecondaryFieldAlignment(final int alignment) {
		this.secondaryFieldAlignment = alignment;
	}

	@Override
	public int getSecondaryFieldAlignment() {
		return this.secondaryFieldAlignment;
	}

	// value picking, for the pickers among the subclasses

	public Iterable<MiTableWidgetColumnModel> getColumns() {
		return McTypeSafe.emptyList();
	}

	/** Takes the value of the picked record's first cell that holds a text model. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void pickValue(final MiOpt<MiTableWidgetRecord> pickedRecord) {
		if (pickedRecord.isNone()) {
			return;
		}
		for (final MiTableWidgetColumnModel column : getColumns()) {
			final MiOpt<?> cell = pickedRecord.get().getCellModel(column.getId());
			if (cell.isDefined() && cell.get() instanceof McAbstractTextModel) {
				setModelValue((S) ((McAbstractTextModel<?, ?>) cell.get()).getModelValue());
				return;
			}
		}
	}

	public void pickMultipleValues(final MiList<MiTableWidgetRecord> pickedRecords) {
		pickValue(pickedRecords.isEmpty() ? McOpt.<MiTableWidgetRecord> none() : McOpt.opt(pickedRecords.get(0)));
	}

	/** Picks by position in a fixed list; models without one ignore it. */
	public void pickValue(final int index) {
	}

	/** The position of the current value in the picker's list, -1 when it is not there. */
	public int getCurrentRow() {
		return -1;
	}

	public void popupOpened() {
	}

	public void popupClosed() {
	}

	// state changes from the owner

	@Override
	public void valueChanged(final boolean useFormatting) {
		fireSimpleChanged(VALUE_CHANGED);
	}

	@Override
	public void closeStateChanged() {
		fireSimpleChanged(CLOSED_STATE_CHANGED);
	}

	@Override
	public void waitingStateChanged() {
		fireSimpleChanged(WAITING_STATE_CHANGED);
	}

	@Override
	public void mandatoryStateChanged() {
		fireSimpleChanged(MANDATORY_STATE_CHANGED);
	}

	@Override
	public void shadowTitleChanged() {
		fireSimpleChanged(SHADOW_TITLE_CHANGED);
	}

	@Override
	public void widgetStyleChanged() {
		fireSimpleChanged(WIDGET_STYLE_CHANGED);
	}

	@Override
	public void updateCaretPosition() {
		fireSimpleChanged(CHANGE_CARET_POSITION_EVENT);
	}

	@Override
	public void acquireFocus(final MeDirection direction) {
		fireValueChanged(ACQUIRE_FOCUS, null, direction);
	}

	@Override
	public void retrieveFocus() {
		fireSimpleChanged(RETRIEVE_FOCUS);
	}

	@Override
	public void selectText() {
		fireSimpleChanged(SELECT_TEXT);
	}
}
