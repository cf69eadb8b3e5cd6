/*
 * Lets a pane be queried by field key for field models, current and perceived values, and action
 * specs; it also accepts listeners and records fields used from outside.
 */
package com.zalralix.client.pane.model.util;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.field.model.MiFieldModel4Pane;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiCollection;

public interface MiComponentProvider {
	MiOpt<MiFieldModel4Pane> getFieldModel(final MiKey fieldName);

	MiOpt<McDataValue> getCurrentValue(final MiKey fieldName);

	MiOpt<McDataValue> getPerceivedValue(final MiKey fieldName);

	/**
	 * The listener is called with a flag telling whether the update must be delivered immediately.
	 */
	void addListener(final MiComponentProviderListener listener);

	MiOpt<MiActionSpec> getActionSpec(final MiKey qualifiedActionName, final boolean disabledDefinedByLayout);

	void addExternallyUsedFields(final MiCollection<MiKey> externallyUsedFields);
}
