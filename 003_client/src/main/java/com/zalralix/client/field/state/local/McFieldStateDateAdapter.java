/*
 * Adapts a date field to a date widget model on top of the shared text adapter. The field state
 * supplies tooltips, styles, the week selection, the selection period and the auto-select setting.
 * Each value write, whether from typed text or from the calendar, fires a GUI value change after
 * the value is stored. The adapter also switches the Eclipse context for the calendar grid, using
 * the wizard variant when the wizard context is active. It opens the popup asynchronously and runs
 * advanced search on the current value unless the field is closed or waiting.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.messages.McUITexts;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.McRestrictionValueFactory;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Calendar;
import java.util.Collection;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

final class McFieldStateDateAdapter extends McAbstractFieldStateTextAdapter<Calendar> implements MiDateWidgetModel {
	private final MiFieldState4Gui.MiDateFieldState4Gui fieldState;

	McFieldStateDateAdapter(final MiFieldState4Gui.MiDateFieldState4Gui fieldState, final MiFieldState4Gui.MiModelValueFetcher<Calendar> valueFetcher) {
		super(valueFetcher);
		this.fieldState = fieldState;
	}

	@Override
	MiFieldState4Gui.MiDateFieldState4Gui getFieldState() {
		return fieldState;
	}

	@Override
	public void setModelValue(final MiGuiValue<Calendar> value) {
		super.setModelValue(value);
		// The event fires only after the superclass has stored the value, so listeners read the
		// new value.
		fireSimpleChanged(GUI_VALUE_CHANGED);
	}

	public Calendar getGuiValueAsCalendar() {
		return getModelValue().getValidValue();
	}

	public void setGuiValueAsCalendar(final Calendar valueToSet) {
		// Dates picked in the calendar go through the not-typing setter, and the same change event
		// follows.
		setModelValueNotTyping(new McDateGuiValue(valueToSet));
		fireSimpleChanged(GUI_VALUE_CHANGED);
	}

	public MiText resolveToolTip(final MiGuiValue<Calendar> key) {
		return getFieldState().resolveToolTip(key);
	}

	public MiList<Calendar> getCurrentWeekSelection() {
		return getFieldState().getCurrentWeekSelection();
	}

	public MiOpt<MeSelectionPeriod> getSelectionPeriod() {
		return getFieldState().getSelectionPeriod();
	}

	public MiWidgetStyle resolveWidgetStyle(final MiGuiValue<Calendar> key) {
		return getFieldState().resolveWidgetStyle(key);
	}

	@Override
	public void endEditing() {
		getFieldState().endEditing();
	}

	public boolean isAutoSelection() {
		return getFieldState().isAutoSelectEnabled();
	}

	public boolean isDateFieldVisible() {
		// The text input is visible only for the calendar-with-input-field widget type.
		return getFieldState().getWidgetLayout().getWidgetType().equals(MeGuiWidgetType.CALENDAR_WITH_INPUT_FIELD);
	}

	public void enableGridContext() {
		// The context id is computed again on each call from the contexts active at that moment.
		McContextService.getInstance().activateContext(getActualCalendarContext());
	}

	public void disableDateGridContext() {
		McContextService.getInstance().deactivateContext(getActualCalendarContext());
	}

	private String getActualCalendarContext() {
		final IContextService ctxSrv = PlatformUI.getWorkbench().getService(IContextService.class);
		final Collection activeContextIds = ctxSrv.getActiveContextIds();

		String actualContext = "com.zalralix.ui.contexts.InCalendarGrid";
		// A null list of active contexts is treated as not being in a wizard.
		if(activeContextIds != null && activeContextIds.contains("com.zalralix.ui.contexts.InWizard")) {
			actualContext = "com.zalralix.ui.contexts.InWizardCalendarGrid";
		}
		return actualContext;
	}

	@Override
	public MiText getShadowTitle() {
		// The no-date-selected shadow title shows for every widget type except the date picker and
		// a mandatory calendar with input field; those two cases get an undefined title.
		if(getFieldState().getWidgetLayout().getWidgetType() != MeGuiWidgetType.DATE_PICKER && !(getFieldState().getWidgetLayout().getWidgetType() == MeGuiWidgetType.CALENDAR_WITH_INPUT_FIELD && isMandatory())) {
			return McText.text(McUITexts.getCalendarNoDateSelected().asString());
		}
		return McText.undefined();
	}

	public void openPopup() {
		// asyncExec queues the event on the current SWT display, so listeners run after this call
		// returns. Display.getCurrent() is non-null only on a UI thread.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				fireSimpleChanged(OPEN_POPUP);
			}
		});
	}

	public void doAdvancedSearch(final boolean isSearchRow) {
		if(isAdvancedSearchAllowed()) {
			// The search restriction is built from the current model value.
			fieldState.performAdvancedSearch(McRestrictionValueFactory.createRestriction(getModelValue()), isSearchRow);
		}
	}

	private boolean isAdvancedSearchAllowed() {
		if(isClosed() || isWaiting()) {
			return false;
		}
		return true;
	}
}
