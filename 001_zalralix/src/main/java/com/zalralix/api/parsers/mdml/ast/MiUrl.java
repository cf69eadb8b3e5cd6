package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.data.datavalue.McDataValue;

/**
 * A url: its base value and, as children, its query parameters.
 */
public interface MiUrl extends MiAstNode {

	MiExpressionAttribute<McDataValue> getValue();
}
