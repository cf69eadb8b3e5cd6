/*
 * Date field on the shared picker base, whose drop-down holds an SWT calendar opened on the
 * model's date, or on today when the value is invalid. A double-click or a default selection
 * writes the calendar's day to the model through the calendar widget's readDate helper and then
 * closes the drop-down.
 */
package com.zalralix.widgets.ui;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.values.MiGuiValue;

/** A date field with a calendar drop-down. */
public class McDatePickerWidget extends McAbstractPickerWidget<MiGuiValue<Calendar>, Calendar> {

	private final MiDateWidgetModel model;

	protected McDatePickerWidget(final Composite parent, final MiDateWidgetModel model) {
		super(parent, model);
		this.model = model;
	}

	public static McDatePickerWidget createDatePickerCardField(final Composite parent, final MiDateWidgetModel model) {
		return new McDatePickerWidget(parent, model);
	}

	@Override
	protected void createDropDownContent(final Composite dropDownShell) {
		final DateTime calendar = new DateTime(dropDownShell, SWT.CALENDAR);
		McCalendarWidget.showDate(calendar, this.model.isValueValid() ? this.model.getGuiValueAsCalendar() : null);
		calendar.addListener(SWT.DefaultSelection, event -> pick(calendar));
		calendar.addListener(SWT.MouseDoubleClick, event -> pick(calendar));
	}

	/**
	 * A single click only moves the calendar. The model gets the day with its time fields cleared,
	 * as readDate returns it.
	 */
	private void pick(final DateTime calendar) {
		this.model.setGuiValueAsCalendar(McCalendarWidget.readDate(calendar));
		closeDropDown();
	}
}
