/*
 * Describes a card-data fetch for one pane, carrying the field list and whether the card is to be
 * initialized before create. Visitors reach it through accept, and adapter lookups for the card
 * context return the descriptor itself. toString renders a two-line debug form: the pane line,
 * then the fields.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;

import org.eclipse.core.runtime.Platform;

public final class McCardDataFetchCommandDescriptor extends McAbstractPaneRelatedDataFetchCommandDescriptor implements MiDataFetchCommandDescriptor, MiDataFetchCommandDescriptor.MiCardContext {

	final private boolean initializeBeforeCreate;

	public McCardDataFetchCommandDescriptor(final MiContainerPaneName paneName, final boolean initializeBeforeCreate, final MiFieldList fieldList) {
		super(paneName, fieldList);
		this.initializeBeforeCreate = initializeBeforeCreate;
	}

	@Override
	public MeCommandCategory getCommandCategory() {
		return MeCommandCategory.CARD_DATA;
	}

	@Override
	public boolean isInitializeBeforeCreate() {
		return initializeBeforeCreate;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter) {
		// Only the card context type is answered directly. Every other type goes to the platform
		// adapter manager, and null comes back if that lookup yields nothing.
		if (adapter.equals(MiCardContext.class)) {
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
		sb.append("CARD_DATA[pane='").append(getPaneName().toString()).append("']\n")
				.append("  fields:").append(getFieldList().toString());
		return sb.toString();
	}

}
