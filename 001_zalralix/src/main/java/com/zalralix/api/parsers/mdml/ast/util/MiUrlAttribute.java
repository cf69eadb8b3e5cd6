package com.zalralix.api.parsers.mdml.ast.util;

import com.zalralix.api.data.datavalue.McDataValue;

/**
 * A url attribute: an expression whose value is the url.
 */
public interface MiUrlAttribute extends MiExpressionAttribute<McDataValue> {
}
