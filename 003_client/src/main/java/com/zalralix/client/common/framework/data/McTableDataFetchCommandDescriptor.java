/*
 * Describes a table data fetch for one pane, adding a flag that says whether the table is to be
 * initialized before it is created. getAdapter answers MiTableContext with the descriptor itself
 * and passes other types to the Eclipse adapter manager. accept dispatches a visitor to its
 * overload for this type.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;

import org.eclipse.core.runtime.Platform;

public class McTableDataFetchCommandDescriptor extends McAbstractPaneRelatedDataFetchCommandDescriptor implements MiDataFetchCommandDescriptor, MiDataFetchCommandDescriptor.MiTableContext {

	private final boolean initializeBeforeCreate;

	public McTableDataFetchCommandDescriptor(final MiContainerPaneName paneName, final boolean initializeBeforeCreate, final MiFieldList fieldList) {
		super(paneName, fieldList);
		this.initializeBeforeCreate = initializeBeforeCreate;
	}

	@Override
	public MeCommandCategory getCommandCategory() {
		return MeCommandCategory.TABLE_DATA;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public Object getAdapter(final Class adapter) {
		// Exact class match, so this descriptor answers for MiTableContext without consulting any
		// adapter factory.
		if (adapter.equals(MiTableContext.class)) {
			return this;
		}

		// Other adapter types are looked up through the factories registered with the platform,
		// and the result, possibly null, is returned.
		final Object o = Platform.getAdapterManager().getAdapter(this, adapter);
		if (o != null) {
			return o;
		} else {
			return null;
		}
	}

	@Override
	public <T> T accept(final MiVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public boolean isInitializeBeforeCreate() {
		return this.initializeBeforeCreate;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Produces, for a pane whose string is P, the text TABLE_DATA[pane='P'] followed by a
		// newline, an indented fields: and the field list's own string.
		sb.append("TABLE_DATA[pane='").append(this.getPaneName().toString()).append("']").append("\n  fields:").append(this.getFieldList().toString());
		return sb.toString();
	}

}
