/*
 * Declares the contract a field's GUI-side state offers to widgets, typed by the Java value the
 * widget displays. Widgets read values, style, titles and closed or mandatory state, either for a
 * given row or for the current row. They push edits back through setNewValueFromGui and related
 * methods. They register a MiCallback through which the state announces value, style, focus, caret
 * and waiting changes. Nested interfaces describe the layout, a value fetcher for widget adapters
 * and value-picker groups. The typed subinterfaces fix T to String, Calendar, BigDecimal, Long and
 * other value types.
 */
package com.zalralix.client.field.state;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.common.focus.MiFocusRequestable;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.McChartData;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.models.valuepicker.MiGroupDataCallback;
import com.zalralix.widgets.values.McTimeDuration;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiPopupValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 *
 * a GUI-representation of a MiField - allows various contexts to "listen" to the MiFields current state
 *
 */
public interface MiFieldState4Gui<T> extends MiFocusRequestable {

	/**
	 * Takes an optional row index, while getValue and getWidgetStyle take a plain int row.
	 */
	boolean isMandatory(final MiOpt<Integer> row);

	boolean isClosed(final MiOpt<Integer> row);

	MiDataType getType();

	MiGuiValue<T> getValue(int row);

	/**
	 * Current-row counterpart of getValue; getCurrentRow tells which row that is, or none.
	 */
	MiGuiValue<T> getCurrentValue();

	MiOpt<Integer> getCurrentRow();

	MiGuiValue<T> getEmptyGuiValue();

	MiFieldLayout getWidgetLayout();

	MiIdentifier getId();

	MiKey getName();

	MiKey getModelName();

	MiRestrictionGuiValue<T> getSearchRowRestriction();

	MiOpt<MiFieldState4Gui<?>> getParameterFieldState(MeSecondaryFieldType parameterType);

	void setSearchRowRestriction(MiRestrictionGuiValue<T> restriction);

	MiList<MiValuePickerGroup> getValuePickerGroups();

	int getVisibleSizeForValuePicker();

	/**
	 * Found values are delivered through the callback, keyed by the group data identifier, rather
	 * than returned; the method itself returns only a boolean.
	 */
	boolean doForeignKeySearch(MiRestrictionGuiValue<T> restriction, McGroupDataIdentifier valueId, MiGroupDataCallback<T> callback, boolean isRestrictedByFieldValue);

	void updateCaretPosition(int caretPosition);

	int getCaretPosition();

	boolean isFilterable();

	boolean isAutoSelectEnabled();

	boolean isWaiting();

	void performAdvancedSearch(MiRestrictionGuiValue<T> restriction, boolean isSearchRow);

	/**
	 * Takes the target row together with the value, so one call covers both the row change and the
	 * edit.
	 */
	void attemptToChangeCurrentRowAndSetNewValueFromGui(MiGuiValue<T> newValue, int newRow);

	/**
	 * Untyped: callers pass the adapter class they expect and must cast the returned Object, and
	 * the fetcher supplies the model values it uses.
	 */
	Object getWidgetModelAdapter(Class expectedAdapterClass, MiModelValueFetcher<T> fetcher);

	boolean isMultiline();

	MiBasicWidgetModel getWidgetModelSearchRowAdapter();

	boolean useValuePickerSearchRowAdapter();

	boolean isRequired();

	void tabPressed();

	void shiftTabPressed();

	void linkActivated(MiOpt<Integer> row);

	boolean isField();

	MiWidgetStyle getWidgetStyle(int row);

	MeTextJustification getDefaultTextAlignment();

	MiText getTooltip();

	MiText getShadowTitle();

	MiText getTitle();

	boolean isEnabled(MiOpt<Integer> row);

	boolean isLinkDefined(MiOpt<Integer> row);

	void selectionChanged();

	void setNewValueFromGui(MiGuiValue<T> newValue, boolean changedByTyping);

	/**
	 * Registration takes a callback, but removeFieldGuiCallback takes none, so removal names no
	 * particular callback.
	 */
	void registerFieldGuiCallback(MiFieldState4Gui.MiCallback callback);

	void endEditing();

	void removeFieldGuiCallback();

	void resized(int columnWidth);

	int getInitialWidth();

	MiOpt<Integer> getMaxLength();

	MiList<MiDimension> getDimensions();


	interface MiFieldLayout {

		boolean isLabel();

		MeGuiWidgetType getWidgetType();
	}

	/**
	 * Notifications sent from the state back to the widget. Every method except
	 * getSelectedTextInFocusedFieldState must be implemented.
	 */
	interface MiCallback {
		void currentValueChanged(boolean useFormatting);

		void mandatoryStateChanged();

		void shadowTitleChanged();

		void closedStateChanged();

		void waitingStateChanged();

		void styleChanged();

		void applyFocus(MeDirection direction, boolean parentHasFocus);

		void retrieveFocus();

		void updateCaretPosition();

		void selectText();

		/**
		 * The default returns none, so implementers without a text selection need not override it.
		 */
		default MiOpt<Object> getSelectedTextInFocusedFieldState() {
			return McOpt.none();
		};

		void dispose();
	}

	/**
	 * Supplies the model's value, style, row and closed or mandatory flags to an adapter obtained
	 * through getWidgetModelAdapter.
	 */
	interface MiModelValueFetcher<T> {
		MiGuiValue<T> getModelValue();

		MiWidgetStyle getWidgetStyle();

		MiOpt<Integer> getRow();

		boolean isClosed();

		boolean isMandatory();
	}

	/**
	 * A group of table records shown in a value picker. setCurrentRow and getGuiValue take boxed
	 * Integer rows, while getRecord takes an int.
	 */
	interface MiValuePickerGroup {
		MiText getName();

		MiTableWidgetRecord<?>[] createData();

		MiCollection<MiTableWidgetRecord> getRecords();

		int getRecordCount();

		MiTableWidgetRecord getRecord(int row);

		Iterable<MiTableWidgetColumnModel> getColumns();

		MiIdentifier getColumnIdentifier();

		void setCurrentRow(Integer row);

		MiGuiValue<?> getGuiValue(MiIdentifier columnIdentifier, Integer row);

		void acceptCurrentRow();
	}

	interface MiStringFieldState4Gui extends MiFieldState4Gui<String> {

	}

	interface MiPopupFieldState4Gui extends MiFieldState4Gui<MiPopupValue> {

	}

	interface MiChartFieldState4Gui extends MiFieldState4Gui<McChartData> {

	}

	/**
	 * Date states add style and tooltip lookups for a candidate value, plus week and period
	 * selection. Both the date and time variants use Calendar as T.
	 */
	interface MiDateFieldState4Gui extends MiFieldState4Gui<Calendar> {

		MiWidgetStyle resolveWidgetStyle(MiGuiValue<Calendar> newValue);

		MiText resolveToolTip(MiGuiValue<Calendar> newValue);

		MiList<Calendar> getCurrentWeekSelection();

		MiOpt<MeSelectionPeriod> getSelectionPeriod();

	}

	interface MiIntegerFieldState4Gui extends MiFieldState4Gui<Integer> {

	}

	interface MiDecimalFieldState4Gui extends MiFieldState4Gui<BigDecimal> {

	}

	/**
	 * Amount values are carried as Long.
	 */
	interface MiAmountFieldState4Gui extends MiFieldState4Gui<Long> {

	}

	interface MiTimeDurationFieldState4Gui extends MiFieldState4Gui<McTimeDuration> {

	}

	interface MiBooleanFieldState4Gui extends MiFieldState4Gui<Boolean> {

	}

	interface MiTimeFieldState4Gui extends MiFieldState4Gui<Calendar> {

	}

}
