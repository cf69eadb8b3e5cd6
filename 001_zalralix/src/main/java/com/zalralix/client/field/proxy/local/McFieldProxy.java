/*
 * Serves as both the pane-facing and the model-facing field proxy. Its request factory builds each
 * field request as an anonymous object that keeps the arguments it was made from.
 */
package com.zalralix.client.field.proxy.local;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.field.McFieldDescriptor;
import com.zalralix.api.field.MiFieldDescriptor;
import com.zalralix.client.field.proxy.MiFieldProxy4Model;
import com.zalralix.client.field.proxy.MiFieldProxy4Pane;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrap;

public final class McFieldProxy implements MiFieldProxy4Pane, MiFieldProxy4Model {

	@Override
	public MiWrap<MiFieldProxy4Model> getFieldProxy4Model() {
		// The model view is this same instance, so no second proxy is created and both views reach
		// one object.
		return McWrap.wrap(this);
	}

	@Override
	public MiFieldRequestFactory getRequestFactory() {
		return new MiFieldRequestFactory() {
			@Override
			public MiWrap<MiFieldProxy4Pane.MiFieldRequest> createFieldRequest(final MiKey fieldId, final MiDataType dataType, final MiIdentifier dataValue) {
				// Built once per request, so every getFieldDescriptor call on that request returns
				// the same descriptor instance.
				final MiFieldDescriptor descriptor = new McFieldDescriptor(fieldId, dataType);
				return McWrap.wrap(new MiFieldProxy4Pane.MiFieldRequest() {
					@Override
					public MiIdentifier getFieldId() {
						return dataValue;
					}

					@Override
					public MiFieldDescriptor getFieldDescriptor() {
						return descriptor;
					}
				});
			}
		};
	}
}
