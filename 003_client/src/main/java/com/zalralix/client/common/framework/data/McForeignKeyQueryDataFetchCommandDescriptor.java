/*
 * Describes a foreign-key query fetch. Its pane is the host container pane of the foreign key
 * descriptor, and it also carries the field list and an optional current record. The foreign key
 * name is read from the descriptor on each call. It answers adapter lookups for its own context
 * with itself, sends other types to the platform adapter manager, and dispatches visitors to its
 * own overload.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import org.eclipse.core.runtime.Platform;

public class McForeignKeyQueryDataFetchCommandDescriptor extends McAbstractPaneRelatedDataFetchCommandDescriptor implements MiDataFetchCommandDescriptor, MiDataFetchCommandDescriptor.MiForeignKeyQueryContext {

	final private MiForeignKeyDescriptor foreignKeyDescriptor;
	final private MiOpt<MiRecordValue> currentRecord;

	public McForeignKeyQueryDataFetchCommandDescriptor(final MiForeignKeyDescriptor foreignKeyDescriptor, final MiFieldList fieldList, final MiOpt<MiRecordValue> currentRecord) {
		// The host pane is read once here, so the pane name stays fixed for this descriptor's
		// life.
		super(foreignKeyDescriptor.getHostContainerPaneName(), fieldList);
		this.foreignKeyDescriptor = foreignKeyDescriptor;
		this.currentRecord = currentRecord;
	}

	@Override
	public MeCommandCategory getCommandCategory() {
		return MeCommandCategory.FOREIGN_KEY_QUERY;
	}

	@Override
	public MiKey getForeignKeyName() {
		return foreignKeyDescriptor.getName();
	}

	@Override
	public MiOpt<MiRecordValue> getCurrentRecord() {
		return currentRecord;
	}

	@Override
	public MiForeignKeyDescriptor getForeignKeyDescriptor() {
		return foreignKeyDescriptor;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter) {
		if (adapter.equals(MiForeignKeyQueryContext.class)) {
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
		// Renders as FOREIGN_KEY_QUERY[pane='P', fkName= 'K'] on the first line, then '  fields:'
		// with the field list text. P is the pane name and K the key's string form.
		sb.append("FOREIGN_KEY_QUERY[pane='").append(getPaneName().toString()).append("', fkName= '").append(getForeignKeyName().asString()).append("']\n")
			.append("  fields:").append(getFieldList().toString());
		return sb.toString();
	}

}
