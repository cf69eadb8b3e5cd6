package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.util.MiKey;

/**
 * A trigger; its children are its steps in order.
 */
public interface MiTrigger extends MiAstNode {

	MiKey getTriggerName();

	MiEvaluable<McBooleanDataValue> getTriggerCondition();
}
