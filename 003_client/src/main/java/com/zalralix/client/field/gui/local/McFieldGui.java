/*
 * Binds one field state to one widget and its model, forwarding each field-state callback to the
 * matching widget-model method. The constructor registers this object as the GUI callback on the
 * field state and, when present, on its combo-block parameter state, then listens for the widget's
 * disposal. On disposal, unregisterCallbacks removes the callbacks from the same two states. Focus
 * requests are applied only when the parent has focus, and dispose tears down the underlying SWT
 * control.
 */
package com.zalralix.client.field.gui.local;

import com.zalralix.client.field.gui.MiFieldGui4Pane;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MiBasicWidgetModel;

import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McFieldGui<T> implements MiFieldGui4Pane, MiFieldState4Gui.MiCallback, MiWidgetDisposedListener {

	private static final Logger logger = LoggerFactory.getLogger(McFieldGui.class);

	private final MiFieldState4Gui<T> fieldState;
	private final MiWidget widget;
	private final MiBasicWidgetModel widgetModel;

	McFieldGui(MiFieldState4Gui<T> fieldState, MiBasicWidgetModel model, MiWidget widget) {
		this.fieldState = fieldState;
		this.widget = widget;
		this.widgetModel = model;

		// Registration happens in the constructor, so creating the object is enough to start
		// receiving value and state changes.
		registerCallbacks();
		// When the widget is disposed, widgetDisposed removes the callbacks registered just above.
		widget.addWidgetDisposedListener(this);
	}

	private void registerCallbacks() {
		this.fieldState.registerFieldGuiCallback(this);
		// Changes on the combo-block parameter state, if there is one, are routed to this same
		// widget model; without one, only the main state is registered.
		MiOpt<MiFieldState4Gui<?>> parameterFieldState = this.fieldState.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK);
		if (parameterFieldState.isDefined()) {
			MiFieldState4Gui<?> secondaryFieldState = parameterFieldState.get();
			secondaryFieldState.registerFieldGuiCallback(this);
		}
	}

	private void unregisterCallbacks() {
		this.fieldState.removeFieldGuiCallback();
		// The combo-block lookup is repeated here, so removal covers the same states that
		// registration covered.
		MiOpt<MiFieldState4Gui<?>> parameterFieldState = this.fieldState.getParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK);
		if (parameterFieldState.isDefined()) {
			MiFieldState4Gui<?> secondaryFieldState = parameterFieldState.get();
			secondaryFieldState.removeFieldGuiCallback();
		}
	}

	public void widgetDisposed() {
		unregisterCallbacks();
	}

	@Override
	public MiWidget getWidget() {
		return this.widget;
	}

	@Override
	public void currentValueChanged(boolean useFormatting) {
		this.widgetModel.valueChanged(useFormatting);
	}

	@Override
	public void closedStateChanged() {
		this.widgetModel.closeStateChanged();
	}

	@Override
	public void waitingStateChanged() {
		this.widgetModel.waitingStateChanged();
	}

	@Override
	public void mandatoryStateChanged() {
		this.widgetModel.mandatoryStateChanged();
	}

	@Override
	public void shadowTitleChanged() {
		this.widgetModel.shadowTitleChanged();
	}

	@Override
	public void styleChanged() {
		this.widgetModel.widgetStyleChanged();
	}

	@Override
	public void updateCaretPosition() {
		this.widgetModel.updateCaretPosition();
	}

	@Override
	public void applyFocus(MeDirection direction, boolean parentHasFocus) {
		// When the parent lacks focus, the request is dropped without a log entry and the widget
		// model is not asked to take focus.
		if (parentHasFocus) {
			// The level check avoids building the field name string when focus debug logging is
			// off.
			if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "{} - direction: {}.", this.fieldState.getName().asString(), direction);
			}
			this.widgetModel.acquireFocus(direction);
		}
	}

	@Override
	public void retrieveFocus() {
		if (logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}", this.fieldState.getName().asString());
		}
		this.widgetModel.retrieveFocus();
	}

	@Override
	public void selectText() {
		this.widgetModel.selectText();
	}

	@Override
	public MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return this.widgetModel.getSelectedTextInFocusedFieldState();
	}

	@Override
	public void dispose() {
		Control component = this.widget.getComponent();
		// A null control is skipped, so dispose does nothing when the widget has no component.
		if (component != null) {
			component.dispose();
		}
	}

	@Override
	public String toString() {
		return this.fieldState.getName().asString();
	}
}
