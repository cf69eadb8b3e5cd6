/*
 * Describes one view parameter: a name key, a data type and an optional expression that yields its
 * default value.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public interface MiViewParameter {
	
	MiKey getName();
	
	MiDataType.MeType getType();
	
	MiOpt<MiExpression<McDataValue>> getDefaultValue();

}
