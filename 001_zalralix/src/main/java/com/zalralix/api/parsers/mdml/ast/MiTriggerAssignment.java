package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;

/**
 * A trigger step that sets a field to a value.
 */
public interface MiTriggerAssignment extends MiAstNode {

	MiKey getFieldSource();

	MiExpression<McDataValue> getFieldValue();
}
