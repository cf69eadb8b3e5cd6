/*
 * Wraps another evaluation context so that restriction expressions can read only variables
 * declared as view parameters of the pane state's MDML views. Variable lookups go to the wrapped
 * resolver, and its result is passed on only when one of those views lists the identifier;
 * otherwise an empty lookup result is returned. Function lookups pass through unchanged, and every
 * binding method throws a not-supported error.
 */
package com.zalralix.client.pane.state.local.filter;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView;
import com.zalralix.expression.contexts.McLookupResult;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;

/**
 * Decorator for MiEvaluationContext that only resolves variables which are view parameters of the pane state's views, and
 * disallows appending new evaluation contexts or bindings.
 */
public final class McRestrictionEvaluationContext implements MiEvaluationContext {

	private final MiPaneStateZalralix paneState;
	private final MiEvaluationContext evaluationContext;

	private final MiVariableResolver variableResolver;

	public McRestrictionEvaluationContext(MiPaneStateZalralix paneState, MiEvaluationContext evaluationContext) {
		// Created once; as an inner class it reads paneState and evaluationContext at lookup time,
		// so the view list is fetched on each lookup rather than captured here.
		this.variableResolver = new McRestrictionVariableResolver();
		this.paneState = paneState;
		this.evaluationContext = evaluationContext;
	}

	private final class McRestrictionVariableResolver implements MiVariableResolver {

		@Override
		public MiVariableResolver.MiLookupResult resolveVariable(MiKey variableIdentifier) {
			// The wrapped lookup runs before the view check, so it happens even when its result is
			// then discarded.
			final MiVariableResolver.MiLookupResult resolvedVariable = McRestrictionEvaluationContext.this.evaluationContext.getVariableResolver().resolveVariable(
					variableIdentifier);
			for(final MiView view : McRestrictionEvaluationContext.this.paneState.getMdmlView()) {
				if(view.getParameters().getViewParameters().containsKeyTS(variableIdentifier)) {
					return resolvedVariable;
				}
			}
			// Undeclared identifiers look unbound to the expression, even if the wrapped context
			// knows them.
			return McLookupResult.empty();
		}
	}

	@Override
	public MiVariableResolver getVariableResolver() {
		return this.variableResolver;
	}

	@Override
	public MiFunctionResolver getFunctionResolver() {
		return this.evaluationContext.getFunctionResolver();
	}

	@Override
	public MiEvaluationContext bindVariables(MiVariableResolver newVariableResolver) {
		throw McError.createNotSupported("Restriction evaluation context does not support adding new bindings");
	}

	@Override
	public MiEvaluationContext bindFunctions(MiFunctionResolver newFunctionResolver) {
		throw McError.createNotSupported("Restriction evaluation context does not support adding new bindings");
	}

	public MiEvaluationContext bindEvaluationContext(MiEvaluationContext newEvaluationContext) {
		throw McError.createNotSupported("Restriction evaluation context does not support adding new contexts");
	}

}
