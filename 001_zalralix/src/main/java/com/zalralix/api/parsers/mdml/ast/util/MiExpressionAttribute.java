package com.zalralix.api.parsers.mdml.ast.util;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

/**
 * An attribute holding an expression. resolve evaluates it and keeps the value, which cache then
 * returns; a failed evaluation leaves the cache empty.
 */
public interface MiExpressionAttribute<T extends McDataValue> {

	void resolve(MiEvaluationContext context);

	MiOpt<T> cache();

	MiExpression<T> getExpression();

	/**
	 * The expression with every part the context can resolve replaced by its value.
	 */
	MiExpression<T> partiallyEvaluate(MiEvaluationContext context);
}
