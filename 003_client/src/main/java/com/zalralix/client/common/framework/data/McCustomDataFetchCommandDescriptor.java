/*
 * Describes a custom-data fetch that carries only a field list and no pane. It reports the
 * CUSTOM_DATA category and answers adapter lookups for the custom context with itself. It
 * dispatches visitors to their overload for this type.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.field.MiFieldList;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;

import org.eclipse.core.runtime.Platform;

public class McCustomDataFetchCommandDescriptor extends McAbstractDataFetchCommandDescriptor implements MiDataFetchCommandDescriptor, MiDataFetchCommandDescriptor.MiCustomDataContext {

	final private MiFieldList fieldList;

	public McCustomDataFetchCommandDescriptor(final MiFieldList fieldList) {
		this.fieldList = fieldList;
	}

	@Override
	public MeCommandCategory getCommandCategory() {
		return MeCommandCategory.CUSTOM_DATA;
	}

	@Override
	public MiFieldList getFieldList() {
		return fieldList;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(final Class adapter) {
		// Other adapter types are resolved by the platform adapter manager, and the result is null
		// when the manager finds none.
		if (adapter.equals(MiCustomDataContext.class)) {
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
		// Output is 'CUSTOM', a newline, then '  fields:' followed by the field list's own text.
		sb.append("CUSTOM\n")
				.append("  fields:").append(getFieldList().toString());
		return sb.toString();
	}

}
