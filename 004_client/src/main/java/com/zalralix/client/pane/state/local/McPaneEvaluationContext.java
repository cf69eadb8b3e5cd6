/*
 * Holds a pane's evaluation context with a function resolver for temporary functions bound into it
 * once, at creation. That resolver reads a live map, so functions added through
 * defineTemporaryFunction become resolvable right away without binding again.
 * bindFunctionDefinitions replaces the held context with one that has another resolver bound, and
 * reset empties only the temporary map, leaving every resolver that has been bound in place.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.client.pane.state.local.mdml.function.MiMdmlFunction;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.McFunctionResolver;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

final class McPaneEvaluationContext implements MiPaneEvaluationContext {
	static MiPaneEvaluationContext create(final MiEvaluationContext initialContext) {
		// A null initial context is rejected here, before the constructor calls bindFunctions on
		// it.
		McAssert.assertNotNull(initialContext, "Cannot create a null context");
		return new McPaneEvaluationContext(initialContext);
	}

	private MiEvaluationContext evaluationContext;

	@SuppressWarnings("TooBroadScope")
	private final MiMap<MiKey, MiEvaluable<? extends McDataValue>> temporaryFunctions = McTypeSafe.createHashMap();

	private McPaneEvaluationContext(final MiEvaluationContext initialContext) {
		// The resolver is an inner instance that reads temporaryFunctions on each lookup, so later
		// changes to the map are seen through this binding.
		this.evaluationContext = initialContext.bindFunctions(new McTemporaryFunctionResolver());
	}

	@Override
	public void bindFunctionDefinitions(final MiFunctionResolver functionResolver) {
		this.evaluationContext = this.evaluationContext.bindFunctions(functionResolver);
	}

	@Override
	public void defineTemporaryFunction(final MiMdmlFunction<? extends McDataValue> function) {
		// Names are qualified with the default namespace before storing, so a second definition
		// with the same qualified name replaces the first.
		final MiKey qualifiedFunctionName = McFunctionResolver.qualifyWithDefaultNamespace(function.getName());
		this.temporaryFunctions.put(qualifiedFunctionName, function.getExpression());
	}

	@Override
	public MiEvaluationContext get() {
		return this.evaluationContext;
	}

	@Override
	public void reset() {
		this.temporaryFunctions.clear();
	}

	private final class McTemporaryFunctionResolver implements MiFunctionResolver {
		@Override
		public MiOpt<MiEvaluable<? extends McDataValue>> resolveFunction(final MiKey functionName) {
			// Returns none for any name not defined since the last reset.
			return McPaneEvaluationContext.this.temporaryFunctions.getOptTS(functionName);
		}
	}
}
