/*
 * Declares what a pane sees of one field model and what the field model may ask of its pane.
 * Through the outer interface the pane reads the field's name, type and maximum length, its stored
 * value per row, the value being edited, and its hidden, key, closed and dirty states. It also
 * clears data and reaches the state-facing view of the same field. Through the nested callback the
 * field asks the pane for metadata, row values, row count and offset, and the current row. The
 * same callback settles the foreign key rules, whether the field is closed, popup restriction
 * checks and buffer table values.
 */
package com.zalralix.client.field.model;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataContextProvider;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

public interface MiFieldModel4Pane {

	MiKey getName();

	MiDataType getType();

	/**
	 * An empty option means the field sets no maximum length.
	 */
	MiOpt<Integer> getMaxLength();

	MiWrap<MiFieldModel4State> getFieldModel4State();
	
	/**
	 * Returns a value for any row; an implementation may fall back to the type's null value when
	 * the row holds none.
	 */
	McDataValue getOldDataValue(MiModelIndex row);

	/**
	 * Empty when the pane has no current row.
	 */
	MiOpt<McDataValue> getOldDataValueCurrentRow();

	McDataValue getUpdatedDataValue(MiModelIndex row);
	
	MiOpt<McDataValue> getUpdatedValidDataValue(MiModelIndex row);

	MiOpt<McDataValue> getNewDataValue();

	boolean isHidden();

	boolean hasKeyContent();

	boolean isClosed();

	/**
	 * Search is decided per row and per pane state, so the answer can change as either changes.
	 */
	boolean isSearchEnabled(MiOpt<MiModelIndex> modelIndex, MePaneState paneMode);

	boolean isDirty();

	/**
	 * Drops the per-row values read so far, so the next read fetches them again.
	 */
	void clearData();

	McDataValue getPerceivedValue(MiModelIndex modelIndex);

	MiOpt<MiRestrictionGuiValue<?>> getRestriction();

	/**
	 * The field model gets its row data, row geometry and foreign key rules only through this
	 * callback.
	 */
	public static interface MiCallback extends MiMetadataContextProvider {
		MiMetadataContext getMetadataContext();
		
		MiOpt<McDataValue> getValue(MiKey fieldName, MiModelIndex rowIndex);

		int getRowCount();

		/**
		 * Row indexes are absolute; subtracting this offset gives the position within the rows the
		 * pane currently holds.
		 */
		int getRowOffset();

		MiOpt<MiModelIndex> getCurrentRowIndex();

		boolean isForeignKeyEnabled(MiKey fkName, boolean isSearchRow, MiOpt<MiModelIndex> modelRowIndex);

		MiOpt<MiKey>  getForeignKeySwitchFieldName(MiKey fkName);
		
		boolean isSearchEnabled(MiKey fkName, MePaneState paneMode);

		boolean isLinkForeignKeyField(MiKey fkName, MiKey fieldName);

		/**
		 * Receives the field's two closed flags and lets the pane pick the one for its current
		 * mode.
		 */
		boolean resolveIsFieldClosed(boolean isClosedInInitMode, boolean isClosedInExistMode);

		MiOpt<McPopupDataValue> isPopupRestrictionValid(MiKey fkName, McPopupDataValue popupValue);
		/**
		 * An empty result means the buffer table has no value for that field and row.
		 */
		MiOpt<McDataValue> getValueInBufferTable( MiKey name, MiModelIndex rowIndex);
	}
}
