/*
 * Shows a date model in an SWT month calendar and writes the day the user picks back to the model,
 * optionally under a text field bound to the same model. Model changes come in through changed,
 * which calls refresh to redraw the date, store it in shown and enable the calendar only while the
 * model is open. Selection events are compared with shown, so the calendar reporting the day
 * refresh set is not taken as a pick, while mouse-up always picks. The static showDate and
 * readDate convert between java.util.Calendar and the DateTime control, and the date picker
 * drop-down uses them too.
 */
package com.zalralix.widgets.ui;

import java.util.Calendar;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiDateWidgetModel;

/** A month calendar for a date field, with or without a date field above it. */
public class McCalendarWidget extends Composite implements MiWidget, MiListener {

	private final MiDateWidgetModel model;
	private final McWidgetSupport support;
	private final DateTime calendar;
	/** The date last shown from the model: the calendar reports it as selected (on GTK later), which is no pick. */
	private Calendar shown;

	protected McCalendarWidget(final Composite parent, final MiDateWidgetModel model, final boolean withDateField) {
		super(parent, SWT.NONE);
		this.model = model;
		this.support = new McWidgetSupport(this, this, model);
		// Zero margins let the optional text field and the calendar fill the composite edge to
		// edge, one above the other in a single column.
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		if (withDateField) {
			McTextWidget.createTextField(this, model).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		this.calendar = new DateTime(this, SWT.CALENDAR);
		this.calendar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.calendar.addListener(SWT.Selection, event -> {
			// Only a day that differs from the one refresh last set counts as a pick, and only
			// while the model is not closed.
			if (!this.model.isClosed() && !readDate(this.calendar).equals(this.shown)) {
				setSelectionOnFocusedDate();
			}
		});
		// a click on the day shown is a pick too (GTK reports no selection for it); a closed calendar is disabled
		this.calendar.addListener(SWT.MouseUp, event -> setSelectionOnFocusedDate());
		// Focus in reports focus to the model and turns on the grid context; focus out turns the
		// date grid context off again.
		this.calendar.addListener(SWT.FocusIn, event -> {
			this.model.focusGained();
			this.model.enableGridContext();
		});
		this.calendar.addListener(SWT.FocusOut, event -> this.model.disableDateGridContext());
		// Runs last, so the calendar starts on the model's value and shown is set before any
		// selection event compares against it.
		refresh();
	}

	public static McCalendarWidget createCalendarWidgetWithDateField(final Composite parent, final MiDateWidgetModel model) {
		return new McCalendarWidget(parent, model, true);
	}

	public static McCalendarWidget createCalendarWidgetWithoutDateField(final Composite parent, final MiDateWidgetModel model) {
		return new McCalendarWidget(parent, model, false);
	}

	public MiDateWidgetModel getModel() {
		return this.model;
	}

	/** Takes the date the calendar points at as the field's value. */
	public void setSelectionOnFocusedDate() {
		// The value passes through readDate, so the model gets the day with every time field
		// cleared.
		this.model.setGuiValueAsCalendar(readDate(this.calendar));
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.support.addWidgetDisposedListener(listener);
	}

	private void refresh() {
		// An invalid value shows today, because showDate treats null as the current date.
		showDate(this.calendar, this.model.isValueValid() ? this.model.getGuiValueAsCalendar() : null);
		// Reading the day back from the control, rather than keeping the model's value, makes the
		// later equals check compare two readDate results with identical cleared time fields.
		this.shown = readDate(this.calendar);
		this.calendar.setEnabled(!this.model.isClosed());
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		refresh();
		// Focus is taken after refresh, so the calendar already shows the new date and the right
		// enabled state.
		if (MiBasicWidgetModel.ACQUIRE_FOCUS.isInMap(changes)) {
			this.calendar.setFocus();
		}
	}

	static void showDate(final DateTime calendar, final Calendar date) {
		final Calendar shown = date == null ? Calendar.getInstance() : date;
		// Calendar.MONTH counts from 0, as DateTime.setDate expects, so the month needs no
		// shifting.
		calendar.setDate(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
	}

	static Calendar readDate(final DateTime calendar) {
		final Calendar date = Calendar.getInstance();
		// clear() drops the current time of day that getInstance filled in; without it, two reads
		// of the same day would hold different milliseconds and never be equal.
		date.clear();
		date.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		return date;
	}
}
