/*
 * Read-only field state whose row values come from a dynamic data source of data map values
 * instead of an editable field model. Edit, restriction, search and layout setters do nothing,
 * while validation, mandatory, empty and enabled queries return fixed answers, and several
 * data-level getters throw a not-supported error. Display refreshes and state changes go through
 * one callback manager that the registered GUI callback and the focus reconcilers share. Current
 * row, waiting state, tab navigation, selection and focus requests are handed to the pane callback
 * given at construction, and per-row styling lives in a cell properties list that
 * applyCellProperties fills and getWidgetStyle reads.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.MiDynamicDataSource;
import com.zalralix.api.data.type.McDataMapDataType;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.eventhandling.MiForeignKeySearchDataHandler;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.table.MiTotalRef;
import com.zalralix.client.field.model.MiFieldModel4State;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McGroupDataIdentifier;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.MiBasicWidgetModel;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.models.valuepicker.MiGroupDataCallback;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//
// Abstract field state for data map values taken from a dynamic data source, not from a field model
//
public abstract class McDataMapFieldState<T> implements MiFieldState<T>
{
	/**
	 * Used only by requestFocus, under the FOCUS marker.
	 */
	private static final Logger logger = LoggerFactory.getLogger(McDataMapFieldState.class);

	/**
	 * Serves as both the model name and the display name, and as the base of the key sent on
	 * selection changes.
	 */
	private final MiKey fieldName;
	/**
	 * A fresh identifier is created per instance, so two states built for the same field name
	 * still have different ids.
	 */
	private final MiIdentifier fieldId;
	/**
	 * Relays value, style, mandatory, closed and waiting changes to the registered GUI callback;
	 * it is also handed to every focus reconciler this state creates.
	 */
	private final McFieldStateGuiCallbackManager fieldGuiCallbackManager = new McFieldStateGuiCallbackManager();
	private final MiFieldState4Pane.MiCallBack paneState;
	/**
	 * Holds cell properties per sorted row index; written by applyCellProperties and read by
	 * getCellProperties and getWidgetStyle.
	 */
	private final McCellPropertiesList cellPropertiesList;
	private final MeGuiWidgetType widgetType;
	/**
	 * Not final and left unset by the constructor, so getDimensions returns null until addLayout
	 * has run.
	 */
	private MiList<MiDimension> dimensions;
	/**
	 * Sole source of row values; read only through getDataMapValue.
	 */
	private final MiDynamicDataSource<McDataMapDataValue> dataSource;

	/**
	 * Keeps the given references without checking them; the widget type is used later to build the
	 * widget layout.
	 */
	public McDataMapFieldState(final MiFieldState4Pane.MiCallBack paneState, final MiKey fieldName, final MeGuiWidgetType widgetType,
			final MiDynamicDataSource<McDataMapDataValue> dataSource)
	{
		this.fieldName = fieldName;
		this.fieldId = new McIdentifier();
		this.paneState = paneState;
		this.cellPropertiesList = new McCellPropertiesList();
		this.widgetType = widgetType;
		this.dataSource = dataSource;
	}

	@Override
	public void addLayout(final MiAlternativeKey alternativeKey, final MiLayout fieldLayout)
	{
		// The alternative key is ignored, so each call replaces the dimensions with those of the
		// latest layout.
		dimensions = fieldLayout.getDimensions();
	}

	@Override
	public void addParameterFieldState(final MeSecondaryFieldType secondaryFieldType, final MiFieldState4Pane fieldState)
	{
	}

	@Override
	public MiOpt<MiFieldState4Pane> getParameterFieldState4Pane(final MeSecondaryFieldType secondaryFieldType)
	{
		return McOpt.none();
	}

	@Override
	public boolean isDirty()
	{
		// Never dirty, since every way of setting a new value discards it.
		return false;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MiWrap<MiFieldState4Gui<?>> getFieldState4Gui()
	{
		// Wraps this same object as its GUI-facing state; the raw types let the wrapper be
		// returned under the wildcard type.
		return (MiWrap)new McWrap(this);
	}

	@Override
	public MiDataType getType()
	{
		return McDataMapDataType.get();
	}

	@Override
	public MiKey getModelName()
	{
		return fieldName;
	}

	@Override
	public MiKey getName()
	{
		return fieldName;
	}

	@Override
	public void setInitialWidth(final int initialWidth)
	{
	}

	@Override
	public int getBaseline()
	{
		return 0;
	}

	@Override
	public MiText getTitle()
	{
		return McText.undefined();
	}

	@Override
	public boolean isHidden()
	{
		return false;
	}

	@Override
	public MiExpression<McBooleanDataValue> getQuery()
	{
		// A constant true query, so this field never narrows which rows are shown.
		return McExpressionUtil.TRUE;
	}

	@Override
	public MiIdentifier getId()
	{
		return fieldId;
	}

	@Override
	public boolean clearSearchRowRestriction()
	{
		return false;
	}

	@Override
	public MiOpt<McDataValue> getNewValueAsDataValue()
	{
		return McOpt.none();
	}

	@Override
	public boolean hasValidOldValue(final int sortedRow)
	{
		// Old values are not offered at data level; callers must read them as GUI values through
		// getOldValueAsGuiValue.
		throw McError.createNotSupported();
	}

	@Override
	public McDataValue getOldValueAsDataValue(final int row)
	{
		throw McError.createNotSupported();
	}

	@Override
	public McDataValue getOldValueAsDataValue(final MiModelIndex modelRowIndex)
	{
		throw McError.createNotSupported();
	}

	@Override
	public MiGuiValue<T> getOldValueAsGuiValue(final int row)
	{
		// Nothing is ever edited here, so the old value of a row is simply its current value from
		// getValue.
		return getValue(row);
	}

	@Override
	public void valueChanged(final boolean useFormatting)
	{
		// Forwarded unchanged; the formatting flag decides how the GUI redraws the value.
		fieldGuiCallbackManager.currentValueChanged(useFormatting);
	}

	@Override
	public void resetNewValue()
	{
	}

	@Override
	public boolean isNewValueInvalid()
	{
		return false;
	}

	@Override
	public MiText getValidationMessage()
	{
		return McText.undefined();
	}

	@Override
	public boolean isEmptyMandatoryField(final MiOpt<Integer> row)
	{
		return false;
	}

	@Override
	public boolean isEmpty(final MiOpt<Integer> row)
	{
		return false;
	}

	@Override
	public MiText getInvalidTypeMessage()
	{
		return McText.undefined();
	}

	@Override
	public void setNewValueFromPane(final MiGuiValue<?> value, final boolean notifyPane, final boolean useFormatting)
	{
	}

	@Override
	public MiOpt<MiRestrictionGuiValue<?>> getRestriction()
	{
		return McOpt.none();
	}

	@Override
	public void setRestriction(final MiRestrictionGuiValue<?> value)
	{
	}

	@Override
	public void setTotalRefs(final MiList<MiTotalRef> totalsRef)
	{
	}

	@Override
	public MiList<MiTotalRef> getTotalRefs()
	{
		return McTypeSafe.emptyList();
	}

	@Override
	public MiOpt<MiKey> getSearchForeignKeyName(final boolean isSearchRow)
	{
		return McOpt.none();
	}

	@Override
	public boolean hasKeyContent()
	{
		return false;
	}

	@Override
	public boolean isMultiline()
	{
		return false;
	}

	@Override
	public int getCaretPosition()
	{
		throw McError.createNotSupported();
	}

	@Override
	public void setCaretPosition(final int newCaretPosition)
	{
	}

	@Override
	public boolean isAutoSubmitEnabled()
	{
		return false;
	}

	@Override
	public boolean isClosed(final MiOpt<Integer> row)
	{
		// Every row reports closed, matching the no-op value setters.
		return true;
	}

	@Override
	public boolean isMandatory(final MiOpt<Integer> sortedRowIndex)
	{
		return false;
	}

	@Override
	public boolean isFilterable()
	{
		return false;
	}

	@Override
	public void setLayoutFilterable(final boolean filterable)
	{
	}

	@Override
	public void applyCellProperties(final MiCellProperties cellProperties, final int sortedRowIndex)
	{
		// Properties are stored before the style notification so the GUI reads the new style when
		// it reacts.
		cellPropertiesList.applyCellProperties(cellProperties, sortedRowIndex);
		fieldGuiCallbackManager.styleChanged();
	}

	@Override
	public MiCellProperties getCellProperties(final int sortedRowIndex)
	{
		return cellPropertiesList.getCellProperties(sortedRowIndex);
	}

	@Override
	public void resetCellProperties()
	{
		// Unlike applyCellProperties, no style change is announced here.
		cellPropertiesList.reset();
	}

	@Override
	public void resetAlternatives()
	{
	}

	@Override
	public void setAlternative(final int sortedRowIndex, final MiAlternativeKey alternative)
	{
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void updateMandatoryState()
	{
		fieldGuiCallbackManager.mandatoryStateChanged();
	}

	@Override
	public void updateClosedState()
	{
		fieldGuiCallbackManager.closedStateChanged();
	}

	@Override
	public void update()
	{
		// A general update is treated as a value change with formatting on.
		fieldGuiCallbackManager.currentValueChanged(true);
	}

	@Override
	public void waitingStateChanged()
	{
		fieldGuiCallbackManager.waitingStateChanged();
	}

	@Override
	public boolean evaluateShadowTitleExpression(final MiEvaluationContext evaluationContext)
	{
		return false;
	}

	@Override
	public MiOpt<Integer> getMaxLength()
	{
		return McOpt.none();
	}

	@Override
	public void setSearchDataHandler(final MiOpt<MiForeignKeySearchDataHandler> searchDataHandler)
	{
	}

	@Override
	public boolean isSearchDataHandlerDefined()
	{
		return false;
	}

	@Override
	public boolean getFramed()
	{
		return false;
	}

	@Override
	public boolean resolveFramed()
	{
		return false;
	}

	@Override
	public void setLinkAction(final MiAlternativeKey alternativeKey, final MiAction action)
	{
	}

	@Override
	public void setFunctionName(final MiAlternativeKey alternative, final MiKey functionName)
	{
	}

	@Override
	public MiFocusReconciler getFocusReconciler(final MeDirection direction)
	{
		// Each call builds a new reconciler, but all of them share the same callback manager.
		return new McFieldFocusReconciler(this, fieldGuiCallbackManager, direction);
	}

	@Override
	public boolean isAutoSelectEnabled()
	{
		return false;
	}

	@Override
	public boolean isWaiting()
	{
		// The waiting state belongs to the pane, not to this field.
		return paneState.isWaiting();
	}

	@Override
	public boolean isField()
	{
		return true;
	}

	@Override
	public void setNewValueFromGui(final MiGuiValue<T> value, final boolean changedByTyping)
	{
	}

	@Override
	public MiGuiValue<T> getCurrentValue()
	{
		// Without a current row in the pane the empty GUI value is returned; with current row 3
		// the value of row 3 is returned.
		return getCurrentRow().isDefined() ? getValue(getCurrentRow().get()) : getEmptyGuiValue();
	}

	@Override
	public MiOpt<Integer> getCurrentRow()
	{
		return paneState.getCurrentRow();
	}

	@Override
	public MiFieldLayout getWidgetLayout()
	{
		// A new layout object on every call, built from the widget type given at construction.
		return new McFieldStateWidgetLayout(widgetType, false);
	}

	@Override
	public MiRestrictionGuiValue<T> getSearchRowRestriction()
	{
		throw McError.createNotSupported();
	}

	@Override
	public MiOpt<MiFieldState4Gui<?>> getParameterFieldState(final MeSecondaryFieldType secondaryFieldType)
	{
		return McOpt.none();
	}

	@Override
	public void setSearchRowRestriction(final MiRestrictionGuiValue<T> value)
	{
	}

	@Override
	public MiList<MiValuePickerGroup> getValuePickerGroups()
	{
		return McTypeSafe.emptyList();
	}

	@Override
	public int getVisibleSizeForValuePicker()
	{
		throw McError.createNotSupported();
	}

	@Override
	public boolean doForeignKeySearch(final MiRestrictionGuiValue<T> value, final McGroupDataIdentifier valueId, final MiGroupDataCallback<T> caller,
			final boolean isRestrictedByFieldValue)
	{
		return false;
	}

	@Override
	public boolean isRestrictionValid()
	{
		return true;
	}

	@Override
	public void updateCaretPosition(final int newCaretPosition)
	{
	}

	@Override
	public void performAdvancedSearch(final MiRestrictionGuiValue<T> restrictionValue, final boolean isSearchRow)
	{
	}

	@Override
	public void attemptToChangeCurrentRowAndSetNewValueFromGui(final MiGuiValue<T> value, final int row)
	{
	}

	@Override
	public MiBasicWidgetModel getWidgetModelSearchRowAdapter()
	{
		throw McError.createNotSupported();
	}

	@Override
	public boolean isRequired()
	{
		return false;
	}

	@Override
	public void tabPressed()
	{
		paneState.tabPressed();
	}

	@Override
	public void shiftTabPressed()
	{
		paneState.shiftTabPressed();
	}

	@Override
	public void linkActivated(final MiOpt<Integer> sortedRowIndex)
	{
	}

	@Override
	public MiWidgetStyle getWidgetStyle(final int sortedRowIndex)
	{
		// Reads the stored cell properties of that row; applyCellProperties must have supplied
		// them for the style to reflect anything.
		return cellPropertiesList.getCellProperties(sortedRowIndex).getComplexWidgetStyle().getWidgetStyle();
	}

	@Override
	public MeTextJustification getDefaultTextAlignment()
	{
		return MeTextJustification.LEFT;
	}

	@Override
	public MiText getTooltip()
	{
		return McText.undefined();
	}

	@Override
	public MiText getShadowTitle()
	{
		return McText.undefined();
	}

	@Override
	public void selectionChanged()
	{
		// The pane is told about the selection under the field name combined with "#field", not
		// under the bare field name.
		paneState.selectionChanged(fieldName.concat("#field"));
	}

	@Override
	public void registerFieldGuiCallback(final MiFieldState4Gui.MiCallback callback)
	{
		fieldGuiCallbackManager.registerCallback(callback);
	}

	@Override
	public void removeFieldGuiCallback()
	{
		fieldGuiCallbackManager.removeCallback();
	}

	@Override
	public void resized(final int width)
	{
	}

	@Override
	public int getInitialWidth()
	{
		// Throws even though setInitialWidth accepts a width silently.
		throw McError.createNotSupported();
	}

	@Override
	public boolean isEnabled(final MiOpt<Integer> sortedRowIndex)
	{
		return false;
	}

	@Override
	public boolean isLinkDefined(final MiOpt<Integer> sortedRowIndex)
	{
		return false;
	}

	@Override
	public MiList<MiDimension> getDimensions()
	{
		return dimensions;
	}

	@Override
	public void requestFocus()
	{
		// The guard skips building the name string when focus debugging is off.
		if(logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
			logger.debug(McStandardMarkers.FOCUS, "{}", getName().asString());
		}
		// Focus goes through the pane with a reconciler that carries no navigation direction.
		paneState.requestFocus(getFocusReconciler(MeDirection.NO_DIRECTION));
	}

	@Override
	public void newValueChanged(final MiFieldModel4State.MiCallback fieldStateUpdater)
	{
	}

	@Override
	public void closeForeignKeySearch()
	{
	}

	@Override
	public MeSuggestionsType getSuggestions()
	{
		return MeSuggestionsType.NONE;
	}

	@Override
	public McDataValue getEmptyDataValue()
	{
		throw McError.createNotSupported();
	}

	@Override
	public MeGuiValueType getFieldGuiType()
	{

		return MeGuiValueType.STANDARD;
	}

	@Override
	public void endEditing()
	{
	}

	@Override
	public boolean executeFieldTriggers()
	{
		// Reports success without running anything.
		return true;
	}

	@Override
	public void selectText()
	{
	}

	protected McDataMapDataValue getDataMapValue(final int row)
	{
		// The row index is passed straight to the data source, so its valid range is whatever that
		// source accepts; subclasses use this to turn a row into a data map value.
		return dataSource.getData(row);
	}

	@Override
	public void metadataContextChanged()
	{
	}

}
