package com.zalralix.widgets.models;

import java.util.Calendar;

import com.zalralix.widgets.values.MiGuiValue;

/** A date field, edited as text or picked from a calendar. */
public interface MiDateWidgetModel extends MiPickerModel<MiGuiValue<Calendar>, Calendar> {

	/** The date; null when empty. */
	Calendar getGuiValueAsCalendar();

	void setGuiValueAsCalendar(Calendar date);

	/** Whether a calendar shows an input field above its grid. */
	boolean isDateFieldVisible();

	/** Asks the widget to open its calendar drop-down. */
	void openPopup();

	/** The calendar grid got the focus: its key bindings (Enter selects the date) apply. */
	void enableGridContext();

	/** The calendar grid lost the focus. */
	void disableDateGridContext();
}
