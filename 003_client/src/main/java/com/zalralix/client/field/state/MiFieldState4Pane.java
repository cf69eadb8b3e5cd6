/*
 * Declares the contract between a pane and one of its fields: MiFieldState4Pane is what the pane
 * calls on a field, and the nested MiCallBack is what the field calls back on its owner for rows,
 * searches, triggers, undo and focus. A field holds layouts keyed by MiAlternativeKey through
 * addLayout and picks one per sorted row with setAlternative, while per-row MiCellProperties are
 * applied and reset separately. Row positions appear both as plain sorted indices and as
 * MiModelIndex, and the callback translates between the two.
 */
package com.zalralix.client.field.state;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.field.MeSuggestionsType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.view.MiLayoutView;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.eventhandling.MiForeignKeySearchDataHandler;
import com.zalralix.client.common.focus.MiFocusReconciler;
import com.zalralix.client.common.table.MiTotalRef;
import com.zalralix.client.common.undomanager.command.MiUndoableCommand;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifierProvider;
import com.zalralix.ui.attributes.MeSelectionPeriod;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.models.MeDirection;
import com.zalralix.widgets.models.MeGuiWidgetType;
import com.zalralix.widgets.models.chart.MiDimension;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public interface MiFieldState4Pane {
	/**
	 * Properties applied to a single row through applyCellProperties; the closed and mandatory
	 * flags come in separate create and update variants, and each flag is optional, so a row may
	 * leave it unset.
	 */
	public interface MiCellProperties {
		public MiComplexWidgetStyle getComplexWidgetStyle();

		public MiOpt<Boolean> isClosedInCreate();

		public MiOpt<Boolean> isClosedInUpdate();

		public MiOpt<Boolean> isMandatoryInCreate();

		public MiOpt<Boolean> isMandatoryInUpdate();

		public MiOpt<Boolean> isDisabled();

		public MiOpt<Boolean> isStatic();
	}

	/**
	 * Read-only view of one layout registered for an alternative;
	 * MiFieldStateFactory.MiLayoutBuilder builds it and has a setter for each of these getters.
	 */
	public interface MiLayout {
		public MiKey getName();

		public MiTitleExpression getShadowTitleExpression();

		public MiOpt<Boolean> isAutoSelectEnabled();

		public MiOpt<MeSelectionPeriod> getSelectionPeriod();

		public MiOpt<Boolean> isFramedWhenClosed();

		public MiOpt<Boolean> isRequired();

		public MiOpt<Boolean> isAutoSubmit();

		public MiOpt<Boolean> isLinkDefined();

		public MiCellProperties getCellProperties();

		public MiOpt<MeGuiWidgetType> getWidgetType();

		public boolean isLabel();

		public MiLayoutName getSearchLayoutName();

		public MiLayoutView getSearchLayoutView();

		public MiKey getSearchOption();

		public MiOpt<MeSuggestionsType> getSuggestions();

		public MiKey getIcon();

		/**
		 * Takes whether the field is never open and returns this layout's resolved value; the
		 * builder supplies this as a Boolean-to-Boolean function.
		 */
		public boolean resolveDefaultFramedWhenClosed(boolean neverOpen);

		public MiList<MiDimension> getDimensions();

		public MiList<MiKey> getTriggers();
	}

	/**
	 * Marker type with no members that only tells alternative layouts apart; the callback's
	 * getDefaultAlternativeKey supplies the default key.
	 */
	public interface MiAlternativeKey {}

	/**
	 * Fluent builder for one field-change undo command, obtained from
	 * MiCallBack.getFieldChangeUndoCommandBuilder with the old and new GUI values; the three
	 * setters return the builder for chaining, and the chain ends either in addToUndoStack, which
	 * returns nothing, or in build, which hands back the command.
	 */
	public interface MiFieldChangeUndoCommandBuilder {
		public MiFieldChangeUndoCommandBuilder setCaret(MiOpt<Integer> caretBefore, MiOpt<Integer> caretAfter);

		public MiFieldChangeUndoCommandBuilder unmergeable();

		public MiFieldChangeUndoCommandBuilder noFocus();

		public void addToUndoStack();

		public MiUndoableCommand build();
	}

	public int getPreferredHeight();

	/**
	 * Overload of getWidth that takes a number of average characters.
	 */
	public int getWidth(int numberOfAverageChars);

	public MiOpt<MiRestrictionGuiValue<?>> getRestriction();

	public void setRestriction(MiRestrictionGuiValue<?> restriction);

	public MiList<MiTotalRef> getTotalRefs();

	public void setTotalRefs(MiList<MiTotalRef> totalRefs);

	public boolean hasKeyContent();

	public int getWidth();

	public void setInitialWidth(int width);

	public int getBaseline();

	public boolean isMultiline();

	public boolean isLink();

	/**
	 * The row is optional here, as it is for isClosed, isEmpty and isEmptyMandatoryField, so these
	 * checks can be made without naming a row.
	 */
	public boolean isMandatory(MiOpt<Integer> row);

	public boolean isClosed(MiOpt<Integer> row);

	public boolean isHidden();

	public boolean isFilterable();

	public void setLayoutFilterable(boolean filterable);

	public MiText getValidationMessage();

	public MiExpression<McBooleanDataValue> getQuery();

	public boolean executeFieldTriggers();

	public boolean evaluateShadowTitleExpression(MiEvaluationContext ctx);

	/**
	 * Cell properties are read back per int row with getCellProperties and dropped with
	 * resetCellProperties, independently of the alternative chosen for that row.
	 */
	public void applyCellProperties(MiCellProperties cellProperties, int rowIndex);

	public MiCellProperties getCellProperties(int rowIndex);

	public void resetCellProperties();

	public void resetAlternatives();

	/**
	 * Takes a sorted row index, whereas getOldValueAsDataValue also accepts a MiModelIndex; the
	 * callback's translate methods convert between the two and return optional results, so a
	 * translation can come back empty.
	 */
	public void setAlternative(int sortedRowIndex, MiAlternativeKey alternative);

	public MiDataType getType();

	/**
	 * Registers the layout for one alternative key; setLinkAction and setFunctionName are keyed by
	 * alternative in the same way.
	 */
	public void addLayout(MiAlternativeKey alternativeKey, MiLayout fieldLayout);

	public MiKey getModelName();

	public MiKey getName();

	public MiIdentifier getId();

	public MiText getTitle();

	/**
	 * The new value is optional, while the old value is read per row, either as a GUI value or as
	 * a data value.
	 */
	public MiOpt<McDataValue> getNewValueAsDataValue();

	public MiGuiValue<?> getOldValueAsGuiValue(int row);

	public boolean hasValidOldValue(int rowIndex);

	public McDataValue getOldValueAsDataValue(int row);


	public McDataValue getOldValueAsDataValue(MiModelIndex row);

	public MiGuiValue<?> getValue(int row);

	public boolean isEmpty(MiOpt<Integer> row);

	public McDataValue getEmptyDataValue();

	/**
	 * notifyPane controls whether the pane's dirty state is updated for this change. useFormatting
	 * is passed on to the value-changed notification.
	 */
	public void setNewValueFromPane(MiGuiValue<?> newValue, boolean notifyPane, boolean useFormatting);

	public MiText getInvalidTypeMessage();

	public boolean isNewValueInvalid();

	public boolean isEmptyMandatoryField(MiOpt<Integer> row);

	public void valueChanged(boolean useFormatting);

	public void resetNewValue();

	public MiOpt<Integer> getMaxLength();

	public void endEditing();

	public void setLinkAction(MiAlternativeKey alternativeKey, MiAction action);

	public void setFunctionName(MiAlternativeKey alternativeKey, MiKey functionName);

	public void updateMandatoryState();

	public void updateClosedState();

	public void update();

	public void waitingStateChanged();

	public MiWrap<MiFieldState4Gui<?>> getFieldState4Gui();

	public void setSearchDataHandler(MiOpt<MiForeignKeySearchDataHandler> searchDataHandler);

	public boolean isSearchDataHandlerDefined();

	/**
	 * The flag tells whether the search row is meant; an empty result
	 * means no key name.
	 */
	public MiOpt<MiKey> getSearchForeignKeyName(boolean isSearchRow);

	public boolean clearSearchRowRestriction();

	public boolean isAutoSubmitEnabled();

	/**
	 * @return
	 *         The framed state of the last valid cell properties. If no cell properties is set
	 *         or they are reset it's the value resolved from the layout.
	 */
	public boolean getFramed();

	/**
	 * @return
	 *         True if framed state of the last valid cell properties is true. If no cell properties is set
	 *         or they are reset then the value resolved from the layout must be true.
	 */
	public boolean resolveFramed();

	/**
	 * Services a field needs from its owner: row count and row translation, the current and dirty
	 * row, triggers, searches, submit, tab navigation, undo builders and focus requests.
	 */
	public interface MiCallBack extends MiMetadataQualifierProvider {

		public MiMetadataQualifier getMetadataQualifier();

		public MiMetadataContext getMetadataContext();

		public MiAlternativeKey getDefaultAlternativeKey();

		public MiFieldState4Pane getField(MiKey name);

		public MiOpt<Integer> getCurrentRow();

		public int getRowCount();

		public MiOpt<MiModelIndex> translateSortedRowToModelRow(int row);

		public MiOpt<Integer> translateModelRowToSortedRow(MiModelIndex row);

		public boolean preferEqualsOperator();

		/**
		 * Starts a search in the given mode; the optional background handler and foreign key fields
		 * are passed along with it.
		 */
		public void invokeSearch(MiOpt<MiKey> foreignKeyName, MiRestrictionGuiValue<?> restriction, MeSearchMode searchMode,
				boolean isRestrictedByFieldValue, MiOpt<MiForeignKeySearchDataHandler.MiCallback> fetchInBackgroundHandler, MiSet<MiKey> foreignKeyFields,
				boolean isSearchRow);

		public boolean executeTrigger(MiKey name);

		public MiOpt<Integer> getDirtyRowIndex();

		public void attemptToChangeCurrentRowAndSetNewValue(MiGuiValue<?> guiValue, int index);

		public boolean isFilter();

		public boolean isCard();

		public boolean isAutoSubmitEnabled();

		public boolean blanked(MiOpt<MiKey> searchForeignKeyName);

		public MiText getFilterShadowTitle(MiDataType ofType);

		public void tabPressed();

		public void shiftTabPressed();

		public void requestSubmit();

		public McDataValue evalFunction(MiKey functionName, MiOpt<Integer> paneRowIndex);

		public MePaneState getPaneMode();

		public void searchRowIsUpdated(MiRestrictionGuiValue<?> restriction);

		public MiFieldChangeUndoCommandBuilder getFieldChangeUndoCommandBuilder(MiGuiValue<?> oldValue, MiGuiValue<?> newValue);

		public void valueChanged();

		public void linkActivated(MiAction action, MiOpt<Integer> paneRowIndex);

		public MeGuiValueType getFieldGuiType();

		public void updateDirtyStateFromField(boolean doEdit);

		public boolean isWaiting();

		public boolean layoutHasUpdateAction();

		public boolean layoutHasCreateAction();

		public int getDefaultFieldWidth();

		public boolean isClosed();

		public void selectionChanged(MiKey fieldContextHelp);

		public void requestFocus(MiFocusReconciler focusReconciler);

		/**
		 * The three search modes passed to invokeSearch as its searchMode argument.
		 */
		public static enum MeSearchMode {
			SEARCH_AS_YOU_TYPE, POPUP, ADVANCED
		}
	}


	/**
	 * Takes a MeDirection; the result is the type that MiCallBack.requestFocus accepts.
	 */
	public MiFocusReconciler getFocusReconciler(MeDirection direction);

	public MeGuiValueType getFieldGuiType();

	/**
	 * Secondary fields are stored per MeSecondaryFieldType and read back with
	 * getParameterFieldState4Pane, which returns an option, so a type may have none.
	 */
	public void addParameterFieldState(MeSecondaryFieldType type, MiFieldState4Pane stateField);

	public MiOpt<MiFieldState4Pane> getParameterFieldState4Pane(MeSecondaryFieldType type);

	public boolean isDirty();

	public boolean isDirtyOrHasBeenDirty();

	public void metadataContextChanged();

	public int getCaretPosition();

	public void setCaretPosition(int position);

	public void dispose();

	public void selectText();

	/**
	 * The default returns an empty option, so an implementation that does not override it reports
	 * no selected text.
	 */
	public default MiOpt<Object> getSelectedTextInFocusedFieldState(){
		return McOpt.none();
	}

	public boolean isRestrictionValid();
	public void forceNewValueFromPane(MiGuiValue<?> forcedValue);

}
