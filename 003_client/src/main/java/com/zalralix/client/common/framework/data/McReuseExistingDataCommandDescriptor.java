/*
 * Describes a fetch that reuses data the client already holds instead of querying again. It
 * carries only the current record, if any, and the field list. accept sends a visitor to its visit
 * overload for this type, and getAdapter exposes the instance only as MiReuseExistingDataContext.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.util.MiOpt;

public class McReuseExistingDataCommandDescriptor implements MiDataFetchCommandDescriptor, MiDataFetchCommandDescriptor.MiReuseExistingDataContext {

	private final MiFieldList fieldList;
	private final MiOpt<MiRecordValue> currentRecordValue;

	public McReuseExistingDataCommandDescriptor(final MiOpt<MiRecordValue> currentRecordValue, final MiFieldList fieldList) {
		this.currentRecordValue = currentRecordValue;
		this.fieldList = fieldList;
	}

	@Override
	public <T> T accept(final MiVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public MeCommandCategory getCommandCategory() {
		return MeCommandCategory.REUSE_EXISTING_DATA;
	}

	@Override
	public MiFieldList getFieldList() {
		return this.fieldList;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public Object getAdapter(final Class adapter) {
		// Class equality means only that exact interface matches. Any other class yields null,
		// with no lookup through the platform adapter manager.
		if (adapter.equals(MiReuseExistingDataContext.class)) {
			return this;
		}
		return null;
	}

	@Override
	public MiOpt<MiRecordValue> getCurrentRecordValue() {
		return this.currentRecordValue;
	}
}
