package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;

/**
 * An alternative that replaces a node while its condition holds.
 */
public interface MiOverride<T> {

	MiExpressionAttribute<McBooleanDataValue> getCondition();

	T getOverride();
}
