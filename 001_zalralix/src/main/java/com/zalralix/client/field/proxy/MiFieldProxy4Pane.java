/*
 * Pane-side view of a field proxy: a field request exposes a field id and descriptor, and the
 * proxy yields its wrapped model-side counterpart.
 */
package com.zalralix.client.field.proxy;

import com.zalralix.api.field.MiFieldDescriptor;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;

public interface MiFieldProxy4Pane {

	public interface MiFieldRequest {

		MiIdentifier getFieldId();

		MiFieldDescriptor getFieldDescriptor();
	}

	MiWrap<MiFieldProxy4Model> getFieldProxy4Model();
}
