package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.table.MiTotalRef;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiPaneFieldState extends MiFocusablePanePart {

	/**
	 * One parameter field state per secondary field type; it can be read back through
	 * getParameterFieldState4Pane.
	 */
	void addParameterFieldState(MeSecondaryFieldType secondaryFieldType, MiPaneFieldState parameterFieldState);


	MiOpt<MiFieldState4Pane> getParameterFieldState4Pane(MeSecondaryFieldType parameterType);


	MiFieldState4Pane getFieldState();


	boolean isDirty();


	boolean isSecret();


	MiWrap<MiFieldState4Gui<?>> getFieldState4Gui();


	//Setup methods

	void addLayout(MiFieldState4Pane.MiAlternativeKey id, MiFieldState4Pane.MiLayout layout);


	MiDataType getType();


	MiKey getModelName();


	MiKey getName();


	MiKey getElementName();


	int getPreferredHeight();


	/**
	 * The width depends on font size; the parameterless overload returns the current width.
	 */
	int getWidth(int numberOfAverageChars);


	int getWidth();


	/**
	 * Sets the starting width before any later change through layout.
	 */
	void setInitialWidth(int width);


	int getBaseline();


	MiText getTitle();


	MiExpression<McBooleanDataValue> getQuery();


	MiIdentifier getId();


	/**
	 * Value get/set functions
	 */

	boolean clearSearchRowRestriction();


	MiOpt<McDataValue> getNewValueAsDataValue();


	/**
	 * @param rowIndex specifies zero-based table row index or -1 for footer and model row index for panes (toolbar).
	 */
	McDataValue getOldValueAsDataValue(int rowIndex);


	/**
	 * Looks up the old value by model index instead of by row number; the int overload also
	 * accepts -1 for the footer.
	 */
	McDataValue getOldValueAsDataValue(MiModelIndex modelIndex);


	/**
	 * rowIndex follows the same rules as getOldValueAsDataValue(int).
	 */
	MiGuiValue<? extends Object> getOldValueAsGuiValue(int rowIndex);


	MiGuiValue<? extends Object> getValue(int rowIndex);


	McDataValue getEmptyDataValue();


	/**
	 * @param userChange specifies whether the change is caused directly by the user (text or checkbox changed etc.) or indirectly as a result of the
	 *            change caused, for example, by selecting a new row in the table.
	 */
	void valueChanged(boolean userChange);


	void resetNewValue();


	boolean isNewValueInvalid();


	MiText getValidationMessage();


	/**
	 * The row is optional; none asks about the field as a whole rather than about one table row.
	 */
	boolean isEmptyMandatoryField(MiOpt<Integer> row);


	boolean isEmpty(MiOpt<Integer> row);


	MiText getInvalidTypeMessage();


	/**
	 * restoreOnError puts the previous value back if the new one fails. forceServerValidation
	 * makes the server validate the value.
	 */
	void setNewValueFromPane(MiGuiValue<? extends Object> newValue, boolean restoreOnError, boolean forceServerValidation);


	void setRestriction(MiRestrictionGuiValue<? extends Object> restriction);


	MiOpt<MiRestrictionGuiValue<? extends Object>> getRestriction();


	void setTotalRefs(MiList<MiTotalRef> totalRefs);


	MiList<MiTotalRef> getTotalRefs();


	/**
	 * In case the field has a search expression assigned this method return the name(s) of the field(s) which are used for the expression. Otherwise it
	 * returns an empty Optional.
	 */
	MiOpt<MiKey> getSearchForeignKeyName();


	/**
	 * If the field has a search foreign key it does not neccesarily mean that the user has entered a value in it.
	 * This method returns true only if the user has entered a value in the field which represents a key. If there is no such field
	 * then the method returns true if the field itself has a value. Otherwise it returns false.
	 */
	boolean hasKeyContent();


	boolean isMultiline();


	int getCaretPosition();


	void setCaretPosition(int newCaretPosition);


	boolean isClosed(MiOpt<Integer> row);


	boolean isMandatory(MiOpt<Integer> row);


	boolean isLabel();


	boolean isDerived();


	boolean isStatic();


	boolean isFilterable();


	boolean isLink();


	void applyCellProperties(MiFieldState4Pane.MiCellProperties cellProperties, int rowIndex);


	MiFieldState4Pane.MiCellProperties getCellProperties(int rowIndex);


	void resetCellProperties();


	void resetAlternatives();


	/**
	 * Alternatives are chosen per row; resetAlternatives clears all of them.
	 */
	void setAlternative(int rowIndex, MiFieldState4Pane.MiAlternativeKey alternative);


	void dispose();


	/**
	 * The previous and next links form a chain of fields; getPrevious and getNext return none at
	 * either end.
	 */
	void setPreviousField(MiPaneFieldState field);


	void setNextField(MiPaneFieldState field);


	MiOpt<MiPaneFieldState> getPrevious();


	MiOpt<MiPaneFieldState> getNext();


	void updateMandatoryState();


	void updateClosedState();


	/**
	 * The update method is called when something has been changed for this the field. This could be a projection (default/visible) change or it could be
	 * a request to (re)draw the field on an existing component.
	 */
	void update();


	void updateWaitingState();


	MiOpt<Integer> getMaxLength();


	//Projections
	void addToDefaultLayout(MiKey projectionName);


	void addToLayout(MiKey projectionName);


	/**
	 * Places the field at a given index in the projection of that layout type, instead of
	 * appending it as addToLayout does.
	 */
	void insertInLayout(MiWorkspace.MeLayoutType layoutType, int projectionIndex);


	void removeFromLayout(MiKey layoutProjectionName);


	void removeLayout();


	boolean isInProjection(MiKey projectionName);


	Iterable<MiKey> getLayoutTypes();


	void endEditing();


	boolean executeFieldTriggers();


	void setLinkAction(MiFieldState4Pane.MiAlternativeKey alternativeKey, MiAction linkAction);


	MiPaneStateZalralix getPaneState();


	boolean getFramed();


	/**
	 * getFramed returns the stored flag, while resolveFramed works out the effective value.
	 */
	boolean resolveFramed();


	void setFunctionName(MiFieldState4Pane.MiAlternativeKey alternative, MiKey functionName);


	MiGuiValue<? extends Object> convertValue(McDataValue d);


	/**
	 * Stays true after a field has been saved, unlike isDirty.
	 */
	boolean isDirtyOrHasBeenDirty();


	void metadataContextChanged();


	void setMetadata(boolean newMetadata);


	boolean isMetadata();


	void setSortable(boolean sortable);


	boolean isSortable();


	void setFilterable(boolean filterable);


	void selectText();


	/**
	 * The default implementation returns none; override it only where a field can hold selected
	 * text.
	 */
	public default MiOpt<Object> getSelectedTextInFocusedFieldState() {
		return McOpt.none();
	}


	boolean isRestrictionValid();


	/**
	 * Sets the value even where setNewValueFromPane would not.
	 */
	void forceNewValueFromPane(MiGuiValue<? extends Object> guiValue);


	/**
	 * Evaluated against the given local context rather than the pane's own context.
	 */
	boolean evaluateShadowTitleExpression(MiEvaluationContext localEvaluationContext);

}
