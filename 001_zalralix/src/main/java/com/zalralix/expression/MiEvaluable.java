package com.zalralix.expression;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

/**
 * Something that gives a value of type T in a context, e.g. a parsed expression or a function.
 */
public interface MiEvaluable<T extends McDataValue> {

	T eval(MiEvaluationContext context) throws McEvaluatorException;

	/**
	 * Evaluates with the arguments bound to the parameters, in order.
	 */
	T eval(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException;

	/**
	 * The value callers use when evaluation fails.
	 */
	MiOpt<T> getDefaultValue();
}
