/*
 * Turns a wrapped field state into something on screen by switching on the widget type in the
 * field's layout. It builds an editable card widget, a caption label or link, a table column with
 * per-row cell models, a totals column, or a size estimate for one of three layout modes. Each
 * builder asks the field state for a widget model adapter of the needed interface and passes a
 * value fetcher that binds the model either to the card (McCardModelValueFetcher) or to one table
 * row (McTableModelValueFetcher). A null adapter is turned into an McError. Card builders then
 * create the SWT widget under the given parent and bundle field state, model and widget into an
 * McFieldGui. Combo types also attach a second text model, taken from the field's COMBO_BLOCK
 * parameter field, and decide which side of the main text it sits on.
 */
package com.zalralix.client.field.gui.local;

import com.zalralix.client.common.preferences.McFormatsPreferencePage;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.field.gui.MiFieldGui4Pane;
import com.zalralix.client.field.gui.MiFieldGuiFactory;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.MiCheckBoxWidgetModel;
import com.zalralix.widgets.models.MiDateWidgetModel;
import com.zalralix.widgets.models.MiLinkWidgetModel;
import com.zalralix.widgets.models.MiTextWidgetModel;
import com.zalralix.widgets.models.chart.bar.MiBarChartWidgetModel;
import com.zalralix.widgets.models.chart.dial.MiDialChartWidgetModel;
import com.zalralix.widgets.models.chart.pie.MiPieChartWidgetModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.valuepicker.MiValuePickerWidgetModel;
import com.zalralix.widgets.ui.McAbstractPickerWidget;
import com.zalralix.widgets.ui.McCalendarWidget;
import com.zalralix.widgets.ui.McCheckBoxWidget;
import com.zalralix.widgets.ui.McDatePickerWidget;
import com.zalralix.widgets.ui.McPopupPickerWidget;
import com.zalralix.widgets.ui.McTextWidget;
import com.zalralix.widgets.ui.McValuePickerWidget;
import com.zalralix.widgets.ui.MiShowHideDropDownListener;
import com.zalralix.widgets.ui.chart.bar.McBarChartWidget;
import com.zalralix.widgets.ui.chart.dial.McDialChartWidget;
import com.zalralix.widgets.ui.chart.dial.MiDialChartWidget;
import com.zalralix.widgets.ui.chart.pie.McPieChartWidget;
import com.zalralix.widgets.ui.chart.pie.MiPieChartWidget;
import com.zalralix.widgets.ui.link.McLinkLabelWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.swt.IFocusService;

/**
 * Holds no state besides INSTANCE, and every method works only from its parameters, so the one
 * shared object can serve all callers.
 */
public final class McFieldGuiFactory implements MiFieldGuiFactory {

	/**
	 * Created eagerly when the class loads; nothing in this class reassigns it, so getInstance
	 * always returns this same object.
	 */
	static private McFieldGuiFactory INSTANCE = new McFieldGuiFactory();

	static public MiFieldGuiFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public MiFieldGui4Pane createFieldGui(final Composite parent, final MiWrap<MiFieldState4Gui<?>> wrappedField) {
		// Unwrapped once here so that each helper gets the typed field state directly.
		MiFieldState4Gui<?> fieldState = wrappedField.unwrap();
		MeGuiWidgetType widgetType = fieldState.getWidgetLayout().getWidgetType();
		switch(widgetType) {
		case CHECKBOX:
		case LABELED_CHECKBOX:
		case DROPDOWN_CHECKBOX:
			return createCheckboxCardField(parent, fieldState);
		case CALENDAR_WITH_INPUT_FIELD:
			return createCalendarCardFieldWithInputField(parent, fieldState);
		case CALENDAR_WITHOUT_INPUT_FIELD:
			return createCalendarCardFieldWithoutInputField(parent, fieldState);
		case DATE_PICKER:
			return createDatePickerCardField(parent, fieldState);
		case TEXT_FIELD:
			return createTextCardField(parent, fieldState);
		case LONG_TEXT_FIELD:
			return createLongTextCardField(parent, fieldState);
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
			return createTextCardComboField(parent, fieldState);
		case PASSWORD_TEXT_FIELD:
			throw McError.createNotYetImplemented();
		case VALUE_PICKER:
		case POPUP_FIELD:
			// The widget type is passed on because one helper serves both picker kinds and must
			// choose which widget class to create.
			return createPickerCardField(parent, fieldState, widgetType);
		case LINK_LABEL_NO_ICON:
		case LINK_LABEL_PREFIX_ICON:
		case LINK_LABEL_POSTFIX_ICON:
		case LABEL:
			throw McError.createNotSupported();
		case DIAL_CHART:
			return createDialChart(parent, fieldState);
		case BAR_CHART:
			return createBarChart(parent, fieldState);
		case PIE_CHART:
			return createPieChart(parent, fieldState);
		default:
			throw McError.create("Unknown widget type: " + widgetType);
		}
	}

	@Override
	public MiFieldGui4Pane createLabelGui(final Composite parent, final MiWrap<MiFieldState4Gui<?>> wrappedField) {
		MeGuiWidgetType widgetType = wrappedField.unwrap().getWidgetLayout().getWidgetType();
		switch(widgetType) {
		case CHECKBOX:
		case LABELED_CHECKBOX:
		case DROPDOWN_CHECKBOX:
		case CALENDAR_WITH_INPUT_FIELD:
		case CALENDAR_WITHOUT_INPUT_FIELD:
		case DATE_PICKER:
		case TEXT_FIELD:
		case LONG_TEXT_FIELD:
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
		case PASSWORD_TEXT_FIELD:
		case VALUE_PICKER:
		case POPUP_FIELD:
		case LABEL:
			return createLabelCardField(parent, wrappedField.unwrap());
		case LINK_LABEL_NO_ICON:
		case LINK_LABEL_PREFIX_ICON:
		case LINK_LABEL_POSTFIX_ICON:
			return createLinkLabelCardField(parent, wrappedField.unwrap());
		case DIAL_CHART:
			return createDialChart(parent, wrappedField.unwrap());
		case BAR_CHART:
			return createBarChart(parent, wrappedField.unwrap());
		case PIE_CHART:
			return createPieChart(parent, wrappedField.unwrap());
		default:
			throw McError.create("Unknown widget type: " + widgetType);
		}
	}

	@Override
	public MiTableWidgetColumnModel createTableColumn(final MiWrap<MiFieldState4Gui<?>> wrappedField) {
		MiFieldState4Gui<?> field = wrappedField.unwrap();
		// The column adapter wraps the field state itself; per-row models come from
		// createTableCellModel.
		return new McFieldGuiTableColumnAdapter(field);
	}

	@Override
	public MiBasicWidgetModel createTableCellModel(final MiWrap<MiFieldState4Gui<?>> wrappedField, final int row) {
		MiFieldState4Gui<?> fieldState = wrappedField.unwrap();
		MeGuiWidgetType widgetType = fieldState.getWidgetLayout().getWidgetType();
		switch(widgetType) {
		case CHECKBOX:
			return createCheckboxTableCellModel(fieldState, row);
		case LABELED_CHECKBOX:
			throw McError.createNotYetImplemented();
		case DROPDOWN_CHECKBOX:
			throw McError.createNotYetImplemented();
		case CALENDAR_WITH_INPUT_FIELD:
		case CALENDAR_WITHOUT_INPUT_FIELD:
		case DIAL_CHART:
			throw McError.createNotYetImplemented();
		case DATE_PICKER:
			return createDatePickerTableCellModel(fieldState, row);
		case TEXT_FIELD:
			return createTextTableCellModel(fieldState, row);
		case LONG_TEXT_FIELD:
			// A long text field uses the same single-cell text model as a plain text field when
			// shown in a table.
			return createTextTableCellModel(fieldState, row);
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
			return createTextTableCellComboModel(fieldState, row);
		case PASSWORD_TEXT_FIELD:
			throw McError.createNotYetImplemented();
		case VALUE_PICKER:
			return createValuePickerTableCellModel(fieldState, row);
		case POPUP_FIELD:
			return createPopupTableCellModel(fieldState, row);
		case LINK_LABEL_NO_ICON:
		case LINK_LABEL_PREFIX_ICON:
		case LINK_LABEL_POSTFIX_ICON:
			return createLinkTableCellModel(fieldState, row);
		case LABEL:
			throw McError.createNotSupported();
		case BAR_CHART:
		case PIE_CHART:
			throw McError.createNotYetImplemented();
		default:
			throw McError.create("Unknown widget type: " + widgetType);
		}
	}

	@Override
	public MiTableWidgetColumnModel createTotal(final MiWrap<MiFieldState4Gui<?>> field) {
		// Receives the field still wrapped; the totals adapter does its own unwrapping.
		return new McTotalTableColumnAdapter(field);
	}

	@Override
	public MiBasicWidgetModel createTotalCellModel(final MiTotalGuiCell total, final MiWrap<MiFieldState4Gui<?>> field) {
		// Delegates entirely to the total cell, which supplies the model for this field's total.
		return total.getTotalCellWidgetModelAdapter(field);
	}

	private static <T> MiFieldGui4Pane createCheckboxCardField(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		// Card checkboxes are the only checkbox-type fields here that also get the popup listener.
		// All three checkbox layouts go through the same factory call.
		MiCheckBoxWidgetModel checkboxModel = (MiCheckBoxWidgetModel) fieldState.getWidgetModelAdapter(MiCheckBoxWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(checkboxModel != null) {
			McCheckBoxWidget checkboxWidget = McCheckBoxWidget.createCheckboxField(parent, checkboxModel);
			// Without this listener, the InPopup context would not follow the checkbox drop-down
			// opening and closing.
			addShowHideListenerToCheckbox(checkboxWidget);
			return new McFieldGui<T>(fieldState, checkboxModel, checkboxWidget);
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiCheckBoxWidgetModel.");
	}

	/**
	 * Activates the "com.zalralix.ui.contexts.InPopup" context when the drop-down opens and
	 * deactivates it when the drop-down closes. Whatever is bound to that context id is therefore
	 * in effect only while the drop-down is showing. Picker widgets get an identical listener
	 * through addShowHideListenerToPickerWidget.
	 */
	private static void addShowHideListenerToCheckbox(final McCheckBoxWidget widget) {
		widget.addShowHideDropDownListener(new MiShowHideDropDownListener() {
			@Override
			public void popupVisible(final boolean visible) {
				if(visible) {
					McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InPopup");
				} else {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPopup");
				}
			}
		});
	}

	private static <T> MiFieldGui4Pane createCalendarCardFieldWithInputField(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		// Builds a calendar together with a date input field. The variant without an input field
		// differs only in the factory call it uses.
		MiDateWidgetModel model = (MiDateWidgetModel) fieldState.getWidgetModelAdapter(MiDateWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			McCalendarWidget calendarWidget = McCalendarWidget.createCalendarWidgetWithDateField(parent, model);
			return new McFieldGui<T>(fieldState, model, calendarWidget);
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiDateWidgetModel.");
	}

	private static <T> MiFieldGui4Pane createCalendarCardFieldWithoutInputField(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		MiDateWidgetModel model = (MiDateWidgetModel) fieldState.getWidgetModelAdapter(MiDateWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			McCalendarWidget calendarWidget = McCalendarWidget.createCalendarWidgetWithoutDateField(parent, model);
			return new McFieldGui<T>(fieldState, model, calendarWidget);
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiDateWidgetModel.");
	}

	private static <T> MiFieldGui4Pane createDialChart(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		MiDialChartWidgetModel model = (MiDialChartWidgetModel) fieldState.getWidgetModelAdapter(MiDialChartWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			// The chart factory returns the widget interface type, and that is all McFieldGui
			// needs.
			MiDialChartWidget dialWidget = McDialChartWidget.create(parent, model);

			return new McFieldGui<T>(fieldState, model, dialWidget);
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiDialWidgetModel.");
	}

	private static <T> MiFieldGui4Pane createBarChart(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		MiBarChartWidgetModel model = (MiBarChartWidgetModel) fieldState.getWidgetModelAdapter(MiBarChartWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			McBarChartWidget widget = McBarChartWidget.create(parent, model);
			return new McFieldGui<T>(fieldState, model, widget);
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiBarWidgetModel.");
	}

	private static <T> MiFieldGui4Pane createPieChart(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		MiPieChartWidgetModel model = (MiPieChartWidgetModel) fieldState.getWidgetModelAdapter(MiPieChartWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			MiPieChartWidget chartWidget = McPieChartWidget.create(parent, model);
			return new McFieldGui<T>(fieldState, model, chartWidget);
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiPieWidgetModel.");
	}

	private static <T> MiFieldGui4Pane createDatePickerCardField(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		// Date pickers open a drop-down, so, like checkboxes and value pickers, they toggle the
		// InPopup context through the show/hide listener.
		MiDateWidgetModel model = (MiDateWidgetModel) fieldState.getWidgetModelAdapter(MiDateWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			McDatePickerWidget datePickerWidget = McDatePickerWidget.createDatePickerCardField(parent, model);
			addShowHideListenerToPickerWidget(datePickerWidget);
			return new McFieldGui<T>(fieldState, model, datePickerWidget);
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiDateWidgetModel.");
	}

	private static <T> MiFieldGui4Pane createTextCardField(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		MiTextWidgetModel model = (MiTextWidgetModel) fieldState.getWidgetModelAdapter(MiTextWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			// The text widget is created inline from the adapted model; no listener or secondary
			// field is involved.
			return new McFieldGui<T>(fieldState, model, McTextWidget.createTextField(parent, model));
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiTextWidgetModel.");
	}

	private static <T> MiFieldGui4Pane createTextCardComboField(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		// The main model is fetched before any check, and the secondary field is checked first. A
		// missing COMBO_BLOCK field is therefore reported even when the main model would also have
		// failed to adapt.
		MiTextWidgetModel model = (MiTextWidgetModel) fieldState.getWidgetModelAdapter(MiTextWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));

		MiOpt<MiFieldState4Gui<?>> secondaryField = fieldState.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK);
		if(secondaryField.isNone()) {
			throw McError.create("Cannot create a combo field without a secondary field.");
		}
		// The secondary model gets its own card fetcher bound to the secondary field's state, so
		// its value is read separately from the primary field's value.
		MiTextWidgetModel secondaryModel = (MiTextWidgetModel) secondaryField.get().getWidgetModelAdapter(MiTextWidgetModel.class,
				new McCardModelValueFetcher(secondaryField.get()));

		if(model == null || secondaryModel == null) {
			throw McError.create("Could not adapt the field " + fieldState + " to a MiTextWidgetModel.");
		}

		// The secondary model is attached before its alignment is set, and both happen before the
		// widget is created, so the widget is built from a fully configured model.
		model.setSecondaryField(secondaryModel);
		resolveSecondaryFieldAlignment(fieldState, model);
		return new McFieldGui<T>(fieldState, model, McTextWidget.createTextField(parent, model));
	}

	/**
	 * Tells the text model on which side the secondary field sits. POSTFIX gives SWT.RIGHT and
	 * PREFIX gives SWT.LEFT. CURRENCY reads the default currency unit position from the formats
	 * preferences each time it runs: PREFIX maps to left, POSTFIX maps to right, and any other
	 * value leaves the model's alignment unchanged. Any non-combo type throws "Invalid combo
	 * type", so callers must check the type first, as createLabelCardField does.
	 */
	private static <T> void resolveSecondaryFieldAlignment(final MiFieldState4Gui<T> field, final MiTextWidgetModel model) {
		MeGuiWidgetType widgetType = field.getWidgetLayout().getWidgetType();
		switch(widgetType) {
		case COMBO_TEXT_FIELD_POSTFIX:
			model.setSecondaryFieldAlignment(SWT.RIGHT);
			break;
		case COMBO_TEXT_FIELD_PREFIX:
			model.setSecondaryFieldAlignment(SWT.LEFT);
			break;
		case COMBO_TEXT_FIELD_CURRENCY:
			McFormatsPreferencePage.MeUnitPosition currencyPosition = McFormatsPreferencePage.getDefaultUnitPositionForCurrency();
			switch(currencyPosition) {
			case PREFIX:
				model.setSecondaryFieldAlignment(SWT.LEFT);
				break;
			case POSTFIX:
				model.setSecondaryFieldAlignment(SWT.RIGHT);
				break;
			default:
				break;
			}
			break;
		default:
			throw McError.create("Invalid combo type: " + field.getWidgetLayout().getWidgetType());
		}
	}

	private static <T> MiFieldGui4Pane createPickerCardField(final Composite parent, final MiFieldState4Gui<T> fieldState, final MeGuiWidgetType type) {
		// Value pickers and popup fields share one model interface and differ only in the widget
		// class chosen below.
		MiValuePickerWidgetModel model = (MiValuePickerWidgetModel) fieldState.getWidgetModelAdapter(MiValuePickerWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));

		if(model != null) {
			MiWidget pickerWidget;
			switch(type) {
			case VALUE_PICKER:
				// The value picker also takes the model's widget style; the popup variant is built
				// from the model alone.
				pickerWidget = McValuePickerWidget.createValuePicker(parent, model, model.getWidgetStyle());
				break;
			case POPUP_FIELD:
				pickerWidget = McPopupPickerWidget.createPopupPickerCardField(parent, model);
				break;
			default:
				throw McError.createNotSupported();
			}

			// Unlike the combo text fields, a picker's secondary field is optional. When
			// COMBO_BLOCK is absent, the model is left without one.
			MiOpt<MiFieldState4Gui<?>> secondaryField = fieldState.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK);
			if(secondaryField.isDefined()) {
				MiTextWidgetModel secondaryModel = (MiTextWidgetModel) secondaryField.get().getWidgetModelAdapter(MiTextWidgetModel.class, new McCardModelValueFetcher(secondaryField.get()));
				model.setSecondaryField(secondaryModel);
			}

			// The picker's drop-down toggles the InPopup context in the same way as the checkbox
			// and date picker.
			addShowHideListenerToPickerWidget((McAbstractPickerWidget)pickerWidget);
			// Registers focus tracking on the picker and its child controls so that the workbench
			// focus service knows when the picker holds focus.
			addFocusTrackerToValuePicker((McValuePickerWidget)pickerWidget);

			return new McFieldGui<T>(fieldState, model, pickerWidget);
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiValuePickerWidgetModel.");
	}

	/**
	 * Same activate-on-show, deactivate-on-hide handling of the InPopup context as
	 * addShowHideListenerToCheckbox, written for the shared picker base class.
	 */
	private static void addShowHideListenerToPickerWidget(final McAbstractPickerWidget widget) {
		widget.addShowHideDropDownListener(new MiShowHideDropDownListener() {
			@Override
			public void popupVisible(final boolean visible) {
				if(visible) {
					McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InPopup");
				} else {
					McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPopup");
				}
			}
		});
	}

	private static void addFocusTrackerToValuePicker(final McValuePickerWidget valuePickerWidget) {
		// The focus service is looked up from the running workbench, so this needs PlatformUI's
		// workbench to be up when a picker is built.
		IFocusService service = PlatformUI.getWorkbench().getService(IFocusService.class);
		// One id per picker, made from its hash code, for example "valuePicker-12345". The picker
		// and its children are all registered under this single id.
		String id = "valuePicker-" + valuePickerWidget.hashCode();
		service.addFocusTracker(valuePickerWidget, id);

		// Only direct children are registered, so focus moving between the picker's own inner
		// controls is reported under the same id.
		for(final Control child : valuePickerWidget.getChildren()) {
			service.addFocusTracker(child, id);
		}
	}

	private static <T> MiFieldGui4Pane createLongTextCardField(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		MiTextWidgetModel model = (MiTextWidgetModel) fieldState.getWidgetModelAdapter(MiTextWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			// The multiline flag comes from the field state. The widget is chosen by the
			// LONG_TEXT_FIELD type, but the flag still decides how the text wraps.
			return new McFieldGui<T>(fieldState, model, McTextWidget.createMultilineWidget(parent, model, fieldState.isMultiline()));
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiTextWidgetModel.");
	}

	private static <T> MiFieldGui4Pane createLabelCardField(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		// Every non-link, non-chart type reaches this method, so the text model must adapt for all
		// of them, including checkbox and date fields.
		MiTextWidgetModel model = (MiTextWidgetModel) fieldState.getWidgetModelAdapter(MiTextWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			// The secondary field is optional for labels too. The secondary model is applied only
			// when the COMBO_BLOCK field exists and adapts to a text model; its alignment is
			// resolved only for the combo text types.
			MiOpt<MiFieldState4Gui<?>> secondaryFieldPtr = fieldState.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK);
			if(secondaryFieldPtr.isDefined()) {
				// Set secondary model, if defined.
				MiFieldState4Gui<?> secondaryField = secondaryFieldPtr.get();
				MiTextWidgetModel secondaryModel = (MiTextWidgetModel) secondaryField.getWidgetModelAdapter(MiTextWidgetModel.class, new McCardModelValueFetcher(secondaryField));
				if(secondaryModel != null) {
					model.setSecondaryField(secondaryModel);
					MeGuiWidgetType widgetType = fieldState.getWidgetLayout().getWidgetType();
					if(widgetType == MeGuiWidgetType.COMBO_TEXT_FIELD_POSTFIX || widgetType == MeGuiWidgetType.COMBO_TEXT_FIELD_PREFIX
						|| widgetType == MeGuiWidgetType.COMBO_TEXT_FIELD_CURRENCY) {
						resolveSecondaryFieldAlignment(fieldState, model);
					}
				}
			}

			// Picks a wrapping label when the field asks for multiline text or its style asks for
			// more than one row. Otherwise a single-line label is used.
			if(isMultilineFieldOrModelHasPositiveMultilineHeight(fieldState, model)) {
				return new McFieldGui<T>(fieldState, model, McTextWidget.createMultilineLabel(parent, model));
			} else {
				return new McFieldGui<T>(fieldState, model, McTextWidget.createLabel(parent, model));
			}
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiTextWidgetModel.");
	}

	private static <T> boolean isMultilineFieldOrModelHasPositiveMultilineHeight(final MiFieldState4Gui<T> fieldState, final MiTextWidgetModel model) {
		// Operator precedence makes this isMultiline() || (isField() && height defined && height >
		// 1). With isMultiline true, the result is true and the style is never read. Otherwise a
		// field whose row height is 3 gives true, a row height of 1 gives false, and a non-field
		// gives false without reading the model's style.
		return fieldState.isMultiline() || fieldState.isField()
			&& model.getWidgetStyle().getMultilineRowHeight().isDefined()
			&& model.getWidgetStyle().getMultilineRowHeight().get().intValue() > 1;
	}

	private static <T> MiFieldGui4Pane createLinkLabelCardField(final Composite parent, final MiFieldState4Gui<T> fieldState) {
		// Link labels adapt to a link model rather than a text model, and they never get a
		// secondary field.
		MiLinkWidgetModel model = (MiLinkWidgetModel) fieldState.getWidgetModelAdapter(MiLinkWidgetModel.class, new McCardModelValueFetcher<T>(fieldState));
		if(model != null) {
			return new McFieldGui<T>(fieldState, model, McLinkLabelWidget.createLinkLabelCardField(parent, model));
		}
		throw McError.create("Could not adapt the field " + fieldState + " to a MiLinkWidgetModel.");
	}

	// CELL MODELS

	private static <T> MiCheckBoxWidgetModel createCheckboxTableCellModel(final MiFieldState4Gui<T> field, final int row) {
		// Each cell-model builder asks for the same adapter interface as its card counterpart but
		// passes a table fetcher bound to this row. It returns the model as is, with no widget,
		// listener or focus tracking.
		MiCheckBoxWidgetModel model = (MiCheckBoxWidgetModel) field.getWidgetModelAdapter(MiCheckBoxWidgetModel.class, new McTableModelValueFetcher<T>(field, row));
		if(model != null) {
			return model;
		}
		throw McError.create("Could not adapt the field " + field + " to a MiCheckBoxWidgetModel.");
	}

	private static <T> MiDateWidgetModel createDatePickerTableCellModel(final MiFieldState4Gui<T> field, final int row) {
		// The same date model type serves card date pickers and table date cells; only the fetcher
		// differs.
		MiDateWidgetModel model = (MiDateWidgetModel) field.getWidgetModelAdapter(MiDateWidgetModel.class, new McTableModelValueFetcher<T>(field, row));
		if(model != null) {
			return model;
		}
		throw McError.create("Could not adapt the field " + field + " to a MiDateWidgetModel.");
	}

	private static <T> MiTextWidgetModel createTextTableCellModel(final MiFieldState4Gui<T> field, final int row) {
		MiTextWidgetModel model = (MiTextWidgetModel) field.getWidgetModelAdapter(MiTextWidgetModel.class, new McTableModelValueFetcher<T>(field, row));
		if(model != null) {
			return model;
		}
		throw McError.create("Could not adapt the field " + field + " to a MiTextWidgetModel.");
	}

	private static <T> MiTextWidgetModel createTextTableCellComboModel(final MiFieldState4Gui<T> field, final int row) {
		// Mirrors createTextCardComboField for a table cell. The secondary field's fetcher is
		// bound to the same row, so a combo cell in row 5 reads both parts from row 5.
		MiTextWidgetModel model = (MiTextWidgetModel) field.getWidgetModelAdapter(MiTextWidgetModel.class, new McTableModelValueFetcher<T>(field, row));

		MiOpt<MiFieldState4Gui<?>> secondaryField = field.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK);
		if(secondaryField.isNone()) {
			throw McError.create("Cannot create a combo field without a secondary field.");
		}
		MiTextWidgetModel secondaryModel = (MiTextWidgetModel) secondaryField.get().getWidgetModelAdapter(MiTextWidgetModel.class,
				new McTableModelValueFetcher(secondaryField.get(), row));

		if(model == null || secondaryModel == null) {
			throw McError.create("Could not adapt the field " + field + " to a MiTextWidgetModel.");
		}

		// The alignment rules are the same as for cards, so a currency cell follows the formats
		// preference in the same way.
		model.setSecondaryField(secondaryModel);
		resolveSecondaryFieldAlignment(field, model);

		return model;
	}

	private static <T> MiValuePickerWidgetModel createValuePickerTableCellModel(final MiFieldState4Gui<T> field, final int row) {
		// Value-picker cells get only the model; the secondary field that the card version may
		// attach is not looked up here.
		MiValuePickerWidgetModel model = (MiValuePickerWidgetModel) field.getWidgetModelAdapter(MiValuePickerWidgetModel.class, new McTableModelValueFetcher<T>(field, row));
		if(model != null) {
			return model;
		}
		throw McError.create("Could not adapt the field " + field + " to a MiValuePickerWidgetModel.");
	}

	private <T> MiValuePickerWidgetModel createPopupTableCellModel(final MiFieldState4Gui<T> field, final int row) {
		// Popup cells adapt to the same value-picker model interface as value-picker cells; the
		// two cases differ only in which table method calls them.
		MiValuePickerWidgetModel model = (MiValuePickerWidgetModel) field.getWidgetModelAdapter(MiValuePickerWidgetModel.class, new McTableModelValueFetcher<T>(field, row));
		if(model != null) {
			return model;
		}
		throw McError.create("Could not adapt the field " + field + " to a MiValuePickerWidgetModel.");
	}

	private static <T> MiLinkWidgetModel createLinkTableCellModel(final MiFieldState4Gui<T> field, final int row) {
		// All three link-label layouts share this one link cell model, whatever the icon
		// placement.
		MiLinkWidgetModel model = (MiLinkWidgetModel) field.getWidgetModelAdapter(MiLinkWidgetModel.class, new McTableModelValueFetcher<T>(field, row));
		if(model != null) {
			return model;
		}
		throw McError.create("Could not adapt the field " + field + " to a MiLinkWidgetModel.");
	}

	// SIZE ESTIMATES

	@Override
	public int getSizeEstimate(final MiWrap<MiFieldState4Gui<?>> wrappedField, final SizeEstimateMode mode) {
		// Returns a size value for a widget type from fixed tables. CardField first splits on
		// whether the layout is a label, so a DIAL_CHART estimates 7 as a label but 1 as a field.
		// TableColumn and FilterColumn have their own tables, and any other mode throws "not
		// supported".
		MiFieldState4Gui<?> fieldState = wrappedField.unwrap();
		MiFieldState4Gui.MiFieldLayout layout = fieldState.getWidgetLayout();
		MeGuiWidgetType widgetType = layout.getWidgetType();
		switch(mode) {
		case CardField:
			if(layout.isLabel()) {
				return getLabelSizeEstimate(widgetType);
			} else {
				return getFieldSizeEstimate(widgetType);
			}
		case TableColumn:
			return getTableColumnSizeEstimate(widgetType);
		case FilterColumn:
			return getFilterColumnSizeEstimate(widgetType);
		default:
			throw McError.createNotSupported();
		}
	}

	/**
	 * Estimates for a field widget on a card. The link-label types and LABEL are missing here, so
	 * a non-label layout with one of them ends in the "Unknown widget type" error.
	 */
	private int getFieldSizeEstimate(final MeGuiWidgetType widgetType) {
		switch(widgetType) {
		case CHECKBOX:
			return 1;
		case LABELED_CHECKBOX:
			return 3; // roughly
		case DROPDOWN_CHECKBOX:
			return 4; // roughly
		case CALENDAR_WITH_INPUT_FIELD:
			return 73; // large enough for the calendar widget
		case CALENDAR_WITHOUT_INPUT_FIELD:
			return 1;
		case DATE_PICKER:
			return 4;
		case TEXT_FIELD:
			return 2;
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
			return 2;
		case LONG_TEXT_FIELD:
			return 3;
		case PASSWORD_TEXT_FIELD:
			// A password field has an estimate even though createFieldGui throws for it.
			return 1;
		case VALUE_PICKER:
		case POPUP_FIELD:
			return 3;
		case DIAL_CHART:
		case BAR_CHART:
			return 1;
		case PIE_CHART:
			return 1;
		default:
			throw McError.create("Unknown widget type: " + widgetType);
		}
	}

	/**
	 * Estimates for a card caption. Every input type is shown as a plain label, so all of them
	 * share the value 1; only link labels and the dial chart differ.
	 */
	private int getLabelSizeEstimate(final MeGuiWidgetType widgetType) {
		switch(widgetType) {
		case CHECKBOX:
		case LABELED_CHECKBOX:
		case DROPDOWN_CHECKBOX:
		case CALENDAR_WITH_INPUT_FIELD:
		case CALENDAR_WITHOUT_INPUT_FIELD:
		case DATE_PICKER:
		case TEXT_FIELD:
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
		case LONG_TEXT_FIELD:
		case PASSWORD_TEXT_FIELD:
		case VALUE_PICKER:
		case POPUP_FIELD:
		case LABEL:
			return 1;
		case LINK_LABEL_NO_ICON:
			return 4; // roughly, label text only
		case LINK_LABEL_PREFIX_ICON:
		case LINK_LABEL_POSTFIX_ICON:
			return 5; // roughly, label text plus icon
		case DIAL_CHART:
			return 7; // roughly
		case BAR_CHART:
			return 1;
		case PIE_CHART:
			return 1;
		default:
			throw McError.create("Unknown widget type: " + widgetType);
		}
	}

	/**
	 * Estimates for a table column. The types that createTableCellModel cannot build mostly throw
	 * "not supported" here, so asking for a column size of a LABEL or a calendar fails before any
	 * cell is made.
	 */
	private int getTableColumnSizeEstimate(final MeGuiWidgetType widgetType) {
		switch(widgetType) {
		case CHECKBOX:
			return 3; // roughly
		case LABELED_CHECKBOX:
		case DROPDOWN_CHECKBOX:
		case CALENDAR_WITH_INPUT_FIELD:
		case CALENDAR_WITHOUT_INPUT_FIELD:
		case PASSWORD_TEXT_FIELD:
		case LABEL:
		case DIAL_CHART:
		case BAR_CHART:
			throw McError.createNotSupported();
		case DATE_PICKER:
			return 3;
		case TEXT_FIELD:
		case LONG_TEXT_FIELD:
			return 1; // can in principle be quite small
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
			return 1; // can in principle be quite small
		case VALUE_PICKER:
			return 2; // estimated
		case POPUP_FIELD:
			return 3;
		case LINK_LABEL_NO_ICON:
			return 1; // just label text of some length
		case LINK_LABEL_PREFIX_ICON:
		case LINK_LABEL_POSTFIX_ICON:
			return 2; // icon is fixed size
		// The pie chart throws here like the other chart types, just in a separate case.
		case PIE_CHART:
			throw McError.createNotSupported();
		default:
			throw McError.create("Unknown widget type: " + widgetType);
		}
	}

	/**
	 * Estimates for a filter column. These values are mostly larger than the table-column ones for
	 * the same type; for example, CHECKBOX is 6 here against 3 in a table column. The types that
	 * have no table column throw here too.
	 */
	private int getFilterColumnSizeEstimate(final MeGuiWidgetType widgetType) {
		switch(widgetType) {
		case CHECKBOX:
			return 6; // something like that
		case LABELED_CHECKBOX:
		case DROPDOWN_CHECKBOX:
		case CALENDAR_WITH_INPUT_FIELD:
		case CALENDAR_WITHOUT_INPUT_FIELD:
		case PASSWORD_TEXT_FIELD:
		case LABEL:
		case DIAL_CHART:
		case BAR_CHART:
			throw McError.createNotSupported();
		case DATE_PICKER:
			return 4; // something like that
		case TEXT_FIELD:
			return 2; // something like that
		case LONG_TEXT_FIELD:
			return 2;
		case COMBO_TEXT_FIELD_POSTFIX:
		case COMBO_TEXT_FIELD_PREFIX:
		case COMBO_TEXT_FIELD_CURRENCY:
			return 2; // something like that
		case VALUE_PICKER:
			return 3; // something like that
		case POPUP_FIELD:
			// A popup field gets the largest filter estimate, equal to the checkbox's.
			return 6;
		case LINK_LABEL_NO_ICON:
		case LINK_LABEL_PREFIX_ICON:
		case LINK_LABEL_POSTFIX_ICON:
			return 2; // something like that
		case PIE_CHART:
			throw McError.createNotSupported();
		default:
			throw McError.create("Unknown widget type: " + widgetType);
		}
	}

}
