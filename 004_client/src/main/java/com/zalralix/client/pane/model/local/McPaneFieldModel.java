/*
 * Connects one field of a pane to its pane model. The constructor gets the field model factory
 * from the main factory, builds the field model with itself as the field's callback, then creates
 * a metadata context named after the field under the parent context. After that, the field model's
 * questions about rows, values, foreign keys, search, closed state, popup validity and buffered
 * values are forwarded to the pane model. The field's own name is added where the pane needs it.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.client.field.model.MiFieldModel4Pane;
import com.zalralix.client.field.model.MiFieldModelFactory;
import com.zalralix.client.field.proxy.MiFieldProxy4Model;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.client.main.McMainFactory;
import com.zalralix.metadata.McMetadataContext;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

import jaxb.mdsl.structure.XField;

public class McPaneFieldModel implements MiPaneFieldModel, MiFieldModel4Pane.MiCallback {

	private final MiFieldModel4Pane fieldModel;
	private final McPaneModelZalralix paneModel;
	private final MiMetadataContext metadataContext;

	public McPaneFieldModel(final XField xField, final MiWrap<MiFieldProxy4Model> fieldProxy, final McPaneModelZalralix paneModel, final MiMetadataContext parentContext) {
		this.paneModel = paneModel;
		final MiFieldModelFactory fieldFactory = McMainFactory.getInstance().getFieldModelFactory();
		// paneModel is assigned before this call because the new field model receives this object
		// as its callback; metadataContext is not yet set while the field is being created.
		this.fieldModel = fieldFactory.createField(xField, this, fieldProxy);
		// Must follow field creation, since the context is named by the field model's name.
		metadataContext = McMetadataContext.create(parentContext, fieldModel.getName());
	}

	@Override
	public MiOpt<MiModelIndex> getCurrentRowIndex() {
		return this.paneModel.getCurrentModelRowIndex();
	}

	@Override
	public int getRowCount() {
		return this.paneModel.getRowCount();
	}

	@Override
	public int getRowOffset() {
		return this.paneModel.getRowOffset();
	}

	@Override
	public MiOpt<McDataValue> getValue(final MiKey fieldName, final MiModelIndex row) {
		return this.paneModel.getValue(fieldName, row);
	}

	@Override
	public boolean isForeignKeyEnabled(final MiKey foreignKeyName, final boolean isSearchRow, final MiOpt<MiModelIndex> modelRowIndex) {
		return this.paneModel.isForeignKeyEnabled(foreignKeyName, isSearchRow, modelRowIndex);
	}

	@Override
	public MiOpt<MiKey> getForeignKeySwitchFieldName(final MiKey foreignKeyName) {
		return this.paneModel.getForeignKeySwitchFieldName(foreignKeyName);
	}

	@Override
	public boolean isLinkForeignKeyField(final MiKey foreignKeyName, final MiKey fieldName) {
		return this.paneModel.isLinkForeignKeyField(foreignKeyName, fieldName);
	}

	@Override
	public boolean isSearchEnabled(final MiKey foreignKeyName, final MePaneState paneMode) {
		// The field's own name is passed along so the pane can decide on search per field, not
		// only per foreign key.
		return this.paneModel.isSearchEnabled(foreignKeyName, this.fieldModel.getName(), paneMode);
	}

	@Override
	public boolean resolveIsFieldClosed(final boolean closedInInitMode, final boolean closedInExistsMode) {
		return this.paneModel.resolveIsFieldClosed(closedInInitMode, closedInExistsMode);
	}

	@Override
	public MiMetadataContext getMetadataContext() {
		return this.metadataContext;
	}

	@Override
	public String toString() {
		return "McPaneFieldModel";
	}

	@Override
	public MiFieldModel4Pane getFieldModel() {
		return this.fieldModel;
	}

	@Override
	public void clearData() {
		this.fieldModel.clearData();
	}

	@Override
	public MiOpt<McPopupDataValue> isPopupRestrictionValid(final MiKey foreignKeyName, final McPopupDataValue popupValue) {
		return this.paneModel.isPopupValueValid(foreignKeyName, popupValue);
	}

	@Override
	public MiOpt<McDataValue> getValueInBufferTable(final MiKey fieldName, final MiModelIndex row) {
		// Unlike getValue, this asks the pane for the value held in its buffer table.
		return paneModel.getValueInBufferTable(fieldName, row);
	}
}
