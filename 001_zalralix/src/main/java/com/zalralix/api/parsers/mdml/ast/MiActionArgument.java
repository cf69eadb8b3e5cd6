package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;

/**
 * A named argument handed to an action or report.
 */
public interface MiActionArgument extends MiAstNode {

	MiKey getParameterName();

	MiExpression<McDataValue> getValue();
}
