/*
 * Describes a primary-key query over one pane and field list with no particular record targeted.
 * The specific record value, its current row index and the added record row index all report none.
 * It reports PRIMARY_KEY_QUERY and returns itself for primary-key context adapter lookups. Other
 * adapter types go to the platform adapter manager.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.core.runtime.Platform;

public class McPrimaryKeyQueryDataFetchCommandDescriptor extends McAbstractPaneRelatedDataFetchCommandDescriptor implements MiDataFetchCommandDescriptor, MiDataFetchCommandDescriptor.MiPrimaryKeyQueryContext {

	public McPrimaryKeyQueryDataFetchCommandDescriptor(final MiContainerPaneName paneName, final MiFieldList fieldList) {
		super(paneName, fieldList);
	}

	@Override
	public MeCommandCategory getCommandCategory() {
		return MeCommandCategory.PRIMARY_KEY_QUERY;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter) {
		if (adapter.equals(MiPrimaryKeyQueryContext.class)) {
			return this;
		}
		final Object o = Platform.getAdapterManager().getAdapter(this, adapter);
		if (o != null) {
			return o;
		}
		return null;
	}

	@Override
	public <T> T accept(final MiVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Two-line form: PRIMARY_KEY_QUERY[pane='P'], then '  fields:' with the field list text.
		sb.append("PRIMARY_KEY_QUERY[pane='").append(getPaneName().toString()).append("']\n")
			.append("  fields:").append(getFieldList().toString());
		return sb.toString();
	}

	/**
	 * All three optional values are none here. Targeting a record uses the specific-record
	 * descriptor that the provider builds for refresh variants.
	 */
	@Override
	public MiOpt<MiRecordValue> getSpecificRecordValue() {
		return McOpt.none();
	}

	@Override
	public MiOpt<Integer> getSpecificRecordCurrentRowIndex() {
		return McOpt.none();
	}

	@Override
	public MiOpt<Integer> getAddedRecordRowIndex() {
		return McOpt.none();
	}

}
