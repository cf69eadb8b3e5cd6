/*
 * Date field state that shows Calendar values backed by date data values, with a date picker as
 * the default widget. Widget adapters are chosen by the requested model interface, and the base
 * class handles any other request. When cell properties carry a CALENDAR switch style, a calendar
 * style resolver is built from it and from the pane field it names; tooltips and styles for
 * calendar days are then worked out against the current row's date. getCurrentWeekSelection turns
 * a string read from the SELECTION_SOURCE parameter field into the list of selected days across
 * the month before the current date and the following ones.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.api.data.type.McDateDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.MeSwitchStyle;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiSwitchStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeList;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.McDateRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.util.ArrayList;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McDateFieldState extends McAbstractFieldState<Calendar, McDateDataValue> implements MiFieldState4Gui.MiDateFieldState4Gui
{
	private static final Logger logger = LoggerFactory.getLogger(McDateFieldState.class);

	/**
	 * Marks a selected day in the selection string; each character stands for one day of the
	 * current month block.
	 */
	private static final char SELECTED_DAY_MARKER = '1';
	/**
	 * Together with the previous-month separator, moves decoding on to the next month block.
	 */
	private static final char NEXT_MONTH_SEPARATOR = ',';
	private static final char PREVIOUS_MONTH_SEPARATOR = ';';

	/**
	 * Null until a CALENDAR switch style is applied; once set, it stays until another CALENDAR
	 * style replaces it.
	 */
	private McCalendarStyleResolver calendarStyleResolver;

	McDateFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiFieldModel4State fieldModel, final boolean isLabel)
	{
		// Starts with the empty date restriction; the raw cast lets it pass as the generic
		// restriction type.
		super(paneState, fieldModel, (MiRestrictionGuiValue)McDateRestrictionGuiValue.EMPTY, isLabel);
		// Checked only when assertions are enabled.
		assert fieldModel.getType().equals(getType()) : "Invalid field model type: " + fieldModel.getType();
	}

	@Override
	protected MeGuiWidgetType resolveDefaultWidgetType()
	{
		return MeGuiWidgetType.DATE_PICKER;
	}

	@Override
	public MiDataType getType()
	{
		return McDateDataType.get();
	}

	@Override
	public MiGuiValue<Calendar> getEmptyGuiValue()
	{
		return (MiGuiValue<Calendar>)McDateGuiValue.EMPTY;
	}

	@Override
	public MiText getInvalidTypeMessage()
	{
		return McClientText.mcDateFieldStateTypeErrorMessageText();
	}

	@Override
	public Object getWidgetModelAdapter(final Class adapter, final MiModelValueFetcher<Calendar> valueFetcher)
	{
		if(adapter.equals(MiDateWidgetModel.class)) {
			return new McFieldStateDateAdapter(this, valueFetcher);
		} else if(adapter.equals(MiValuePickerWidgetModel.class)) {
			return new McFieldStateValuePickerAdapter<>(this, valueFetcher, true);
		} else if(adapter.equals(MiTextWidgetModel.class)) {
			return new McFieldStateTextAdapter<>(this, valueFetcher);
		}
		// Any other adapter request falls back to the base class.
		return super.getWidgetModelAdapter(adapter, valueFetcher);
	}

	@Override
	public MeTextJustification getDefaultTextAlignment()
	{
		return MeTextJustification.LEFT;
	}

	@Override
	public MiText resolveToolTip(final MiGuiValue<Calendar> key)
	{
		// Without a current row the first row is used; the row count check keeps an empty table
		// from being read.
		final int sortedRowIndex = getCurrentRow().getElse(0);
		if(calendarStyleResolver != null && sortedRowIndex < getRowCount()) {
			// The row's date is the reference and the hovered day is the query date handed to the
			// resolver.
			final Calendar referenceDate = getOldValueAsGuiValue(sortedRowIndex).getValidValue();
			final Calendar queryDate = key.getValidValue();
			return calendarStyleResolver.resolveToolTip(referenceDate, queryDate, sortedRowIndex);
		}
		return McText.undefined();
	}

	@Override
	public MiWidgetStyle resolveWidgetStyle(final MiGuiValue<Calendar> key)
	{
		final int sortedRowIndex = getCurrentRow().getElse(0);
		if(calendarStyleResolver != null && sortedRowIndex < getRowCount()) {
			final Calendar referenceDate = getOldValueAsGuiValue(sortedRowIndex).getValidValue();
			final Calendar queryDate = key.getValidValue();
			return calendarStyleResolver.resolveWidgetStyle(referenceDate, queryDate, sortedRowIndex);
		} else {
			// Without a resolver or a valid row, the ordinary cell style of the row is used.
			return getWidgetStyle(sortedRowIndex);
		}
	}

	@Override
	public void applyCellProperties(final MiCellProperties cellProperties, final int sortedRowIndex)
	{
		final MiOpt<MiSwitchStyle> calendarStylePtr = cellProperties.getComplexWidgetStyle().getSwitchStyle(MeSwitchStyle.CALENDAR);
		if(calendarStylePtr.isDefined()) {
			// The calendar resolver is set up before the base class stores the properties and
			// announces the style change.
			handleCalendarStyle(calendarStylePtr.get());
		}
		super.applyCellProperties(cellProperties, sortedRowIndex);
	}

	private void handleCalendarStyle(final MiSwitchStyle switchStyle)
	{
		if(logger.isDebugEnabled()) {
			logger.debug("Handle calendar switch style: {}", switchStyle);
		}
		final MiKey inputFieldName = switchStyle.getInputField();
		// The input field is looked up by the name the switch style gives; the resolver gets that
		// field state.
		final MiFieldState4Pane inputField = getPaneState().getField(inputFieldName);
		calendarStyleResolver = new McCalendarStyleResolver(switchStyle, inputField);
	}

	@Override
	public MiList<Calendar> getCurrentWeekSelection()
	{
		if(getPaneState().getRowCount() > 0) {
			final int sortedRowIndex = getCurrentRow().getElse(0);
			final MiOpt<MiFieldState4Gui<?>> selectionSource = getParameterFieldState(MeSecondaryFieldType.SELECTION_SOURCE);
			// Decoding runs only when a selection source exists and the period, defaulting to DAY,
			// is not FULL_WEEK; otherwise an empty list is returned.
			if(selectionSource.isDefined() && getSelectionPeriod().getElse(MeSelectionPeriod.DAY) != MeSelectionPeriod.FULL_WEEK) {
				@SuppressWarnings("unchecked")
				final MiFieldState4Gui<String> fieldState = (MiFieldState4Gui<String>)selectionSource.get();
				final String selectionData = fieldState.getValue(sortedRowIndex).getValidValue();
				final char[] template = selectionData.toCharArray();

				final Calendar currentDate = getOldValueAsGuiValue(sortedRowIndex).getValidValue();
				final int currentYearIndex = currentDate.get(Calendar.YEAR);
				final int currentMonthIndex = currentDate.get(Calendar.MONTH);

				final MiList<Calendar> list = new McTypeSafeList<>(new ArrayList<Calendar>());
				// Decoding starts one month before the current date's month, for example February
				// when the current date is in March.
				int monthIndex = decMonthIndex(currentMonthIndex);
				int day = 0;
				// Each character advances the day counter; a separator moves to the next month and
				// resets the counter. With a March date, "01;1" gives 2 February and then 1 March,
				// and characters other than separators and the marker only skip a day.
				for(final char ch : template) {
					++day;
					switch (ch) {
						case PREVIOUS_MONTH_SEPARATOR:
						case NEXT_MONTH_SEPARATOR:
							monthIndex = incMonthIndex(monthIndex);
							day = 0;
							break;
						case SELECTED_DAY_MARKER:
							// Week starts on Monday and all time fields are zeroed, so each entry
							// is midnight of the selected day.
							final Calendar calendar = Calendar.getInstance();
							calendar.setFirstDayOfWeek(Calendar.MONDAY);
							calendar.set(Calendar.YEAR, detectYear(currentYearIndex, currentMonthIndex, monthIndex));
							calendar.set(Calendar.MONTH, monthIndex);
							calendar.set(Calendar.DAY_OF_MONTH, day);
							calendar.set(Calendar.HOUR_OF_DAY, 0);
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							list.add(calendar);
					}
				}
				return list;
			}
		}
		return McTypeSafe.emptyList();
	}

	private int decMonthIndex(final int monthIndex)
	{
		// Wraps January (0) back to December (11).
		return monthIndex > 0 ? monthIndex - 1 : 11;
	}

	private int incMonthIndex(final int monthIndex)
	{
		// Wraps December (11) forward to January (0).
		return monthIndex < 11 ? monthIndex + 1 : 0;
	}

	/**
	 * Places a decoded month in the right year relative to the current date. A current month of 0
	 * with December gives currentYear - 1; a current month of 11 with January gives currentYear +
	 * 1; a month one past the current one or equal to it stays in currentYear.
	 */
	private int detectYear(final int currentYear, final int currentMonthIndex, final int monthIndex)
	{
		if(currentMonthIndex - monthIndex > 1) {
			return currentYear + 1;
		} else if(monthIndex - currentMonthIndex == 1) {
			return currentYear;
		} else {
			return currentMonthIndex < monthIndex ? currentYear - 1 : currentYear;
		}
	}

	@Override
	public MiOpt<MeSelectionPeriod> getSelectionPeriod()
	{
		// Uses the current row, or row 0 when there is none, to pick the alternative that supplies
		// the period.
		final int sortedRowIndex = getCurrentRow().getElse(0);
		final MiResolvedFieldStateAlternative fieldStateAlternative = getFieldStateAlternative(McOpt.opt(Integer.valueOf(sortedRowIndex)));
		return fieldStateAlternative.getSelectionPeriod();
	}
}
