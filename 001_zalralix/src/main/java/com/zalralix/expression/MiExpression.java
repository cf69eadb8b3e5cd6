package com.zalralix.expression;

import java.io.Serializable;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.ast.McExpressionAstNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiTypeResolver;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

/**
 * A parsed expression giving a value of type T. Expressions compare by their trees; toString
 * gives source text that parses to an equal expression.
 */
public interface MiExpression<T extends McDataValue> extends MiEvaluable<T>, Serializable {

	/**
	 * The value, or none when evaluation fails.
	 */
	MiOpt<T> evalOpt(MiEvaluationContext context);

	McExpressionAstNode getTree();

	MiList<MiKey> getParameters();

	/**
	 * Replaces what the context can already compute with its value: known variables, calls of
	 * known functions with constant arguments, operations on constants. Unknown names stay.
	 */
	MiExpression<T> partiallyEvaluate(MiEvaluationContext context) throws McEvaluatorException;

	/**
	 * Checks that the variables the resolver knows are compared with values of their own type,
	 * converting constant text to that type, e.g. a date field compared with '2024-01-31'.
	 */
	MiExpression<T> typeCheckAndAnnotate(MiTypeResolver typeResolver) throws McEvaluatorException;
}
