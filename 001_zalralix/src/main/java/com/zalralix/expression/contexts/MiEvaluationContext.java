package com.zalralix.expression.contexts;

/**
 * The variables and functions an expression is evaluated with. Binding gives a new context in
 * which the new resolver is asked first; the context itself is not changed.
 */
public interface MiEvaluationContext {

	MiVariableResolver getVariableResolver();

	MiFunctionResolver getFunctionResolver();

	MiEvaluationContext bindVariables(MiVariableResolver variableResolver);

	MiEvaluationContext bindFunctions(MiFunctionResolver functionResolver);
}
