/*
 * Declares the contract of a field widget model. It covers what the model reports (id, mandatory,
 * closed and waiting state, style), the calls its widget makes as the user acts, and the calls its
 * owner makes on state changes. It also declares the change ids by which models notify their
 * widgets through MiObserved.
 */
package com.zalralix.widgets.models;

import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.listener.McSimpleChangeId;
import com.zalralix.util.listener.McValueChangeId;
import com.zalralix.util.listener.MiObserved;

/**
 * What every field widget shows and reports. The owner tells the model of state changes (the
 * "...Changed" calls); the model passes them to its widgets as change events.
 */
public interface MiBasicWidgetModel extends MiObserved {

	/**
	 * Identifiers of the change events sent to observers; each constant is a single instance,
	 * created when the interface is initialised.
	 */
	McSimpleChangeId VALUE_CHANGED = new McSimpleChangeId("value changed");
	McSimpleChangeId GUI_VALUE_CHANGED = new McSimpleChangeId("gui value changed");
	McSimpleChangeId CLOSED_STATE_CHANGED = new McSimpleChangeId("closed state changed");
	McSimpleChangeId WAITING_STATE_CHANGED = new McSimpleChangeId("waiting state changed");
	McSimpleChangeId MANDATORY_STATE_CHANGED = new McSimpleChangeId("mandatory state changed");
	McSimpleChangeId SHADOW_TITLE_CHANGED = new McSimpleChangeId("shadow title changed");
	McSimpleChangeId WIDGET_STYLE_CHANGED = new McSimpleChangeId("widget style changed");
	McSimpleChangeId CHANGE_CARET_POSITION_EVENT = new McSimpleChangeId("caret position changed");
	/**
	 * The only id here that carries a value: the MeDirection by which focus arrived, as fired by
	 * acquireFocus in the models.
	 */
	McValueChangeId<MeDirection> ACQUIRE_FOCUS = new McValueChangeId<MeDirection>("acquire focus");
	McSimpleChangeId RETRIEVE_FOCUS = new McSimpleChangeId("retrieve focus");
	McSimpleChangeId SELECT_TEXT = new McSimpleChangeId("select text");
	McSimpleChangeId OPEN_POPUP = new McSimpleChangeId("open popup");

	String getId();

	boolean isMandatory();

	boolean isClosed();

	boolean isWaiting();

	MiWidgetStyle getWidgetStyle();

	// calls from the widget

	void focusGained();

	void tabPressed();

	void shiftTabPressed();

	void selectionChanged();

	void endEditing();

	/**
	 * Text for copying the field; the text models return the formatted display text, and the chart
	 * models return the entry list.
	 */
	String copyValue();

	MiOpt<Object> getSelectedTextInFocusedFieldState();

	// calls from the owner

	void valueChanged(boolean useFormatting);

	void closeStateChanged();

	void waitingStateChanged();

	void mandatoryStateChanged();

	void shadowTitleChanged();

	void widgetStyleChanged();

	void updateCaretPosition();

	/**
	 * Asks the widget to take the focus, passing on whether it came by Tab, Shift+Tab or neither.
	 */
	void acquireFocus(MeDirection direction);

	void retrieveFocus();

	void selectText();
}
