/*
 * Gives the chart models the field behaviour of MiBasicWidgetModel for a value that is only shown:
 * never mandatory, always closed, with no text selection, caret or shadow title. State changes
 * from the owner become change events for the widget. The copied text is the data's entry list.
 * Subclasses supply the data and keep the value type given at construction.
 */
package com.zalralix.widgets.models.chart;

import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McObserved;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MiBasicWidgetModel;

/** Base of the chart models: a read-only field whose value is chart data. */
public abstract class McAbstractChartWidgetModel extends McObserved implements MiBasicWidgetModel {

	private final MeGuiValueType guiType;

	protected McAbstractChartWidgetModel(final MeGuiValueType guiType) {
		this.guiType = guiType;
	}

	public MeGuiValueType getGuiType() {
		return this.guiType;
	}

	public abstract McChartData getModelValue();

	@Override
	public boolean isMandatory() {
		return false;
	}

	@Override
	public boolean isClosed() {
		// Always closed: a chart cannot be edited.
		return true;
	}

	@Override
	public void selectionChanged() {
	}

	@Override
	public void endEditing() {
	}

	@Override
	public String copyValue() {
		// Copies the entries as label: value pairs, for example Q1: 10.0, 2: 20.0.
		return getModelValue().toString();
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return McOpt.none();
	}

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

	/**
	 * A chart has no shadow title, caret or text selection, so these three calls fire nothing.
	 */
	@Override
	public void shadowTitleChanged() {
	}

	@Override
	public void widgetStyleChanged() {
		fireSimpleChanged(WIDGET_STYLE_CHANGED);
	}

	@Override
	public void updateCaretPosition() {
	}

	@Override
	public void acquireFocus(final MeDirection direction) {
		// The event carries no old value, only the direction by which focus arrived.
		fireValueChanged(ACQUIRE_FOCUS, null, direction);
	}

	@Override
	public void retrieveFocus() {
		fireSimpleChanged(RETRIEVE_FOCUS);
	}

	@Override
	public void selectText() {
	}
}
