package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.MiEvaluable;

/**
 * A trigger step that checks a condition; its child is the error shown when the check fails.
 */
public interface MiTriggerValidation extends MiAstNode {

	MiEvaluable<McBooleanDataValue> getCondition();
}
