/*
 * Wraps an expression evaluation context for a pane. get returns that context, functions are bound
 * from a resolver or defined one at a time as temporary, and a reset operation is offered.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;

/**
 * <b>System layer:</b> Zalralix
 */
public interface MiPaneEvaluationContext {

	MiEvaluationContext get();

	void bindFunctionDefinitions(MiFunctionResolver functionResolver);

	void defineTemporaryFunction(MiMdmlFunction<? extends McDataValue> function);

	void reset();

}
