/*
 * Anything that can supply the context its expressions are evaluated with.
 */
package com.zalralix.expression.contexts;

public interface MiEvaluationContextProvider {

	MiEvaluationContext getEvaluationContext();
}
