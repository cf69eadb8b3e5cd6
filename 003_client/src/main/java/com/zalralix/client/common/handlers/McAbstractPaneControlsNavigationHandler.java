/*
 * Enablement for pane-control navigation commands, built as a lazily created Expression. The
 * expression is false while the popup or message-dialog context is active and true otherwise. The
 * constructor calls the inherited registerEnablement.
 */
package com.zalralix.client.common.handlers;

import java.util.Collection;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;

abstract class McAbstractPaneControlsNavigationHandler extends McAbstractEnabledHandler {

	/**
	 * Created on first request and then reused, so every caller gets the same Expression instance.
	 */
	private Expression enabledWhen;

	public McAbstractPaneControlsNavigationHandler() {
		registerEnablement();
	}

	@Override
	protected Expression getEnabledWhenExpression() {
		if (enabledWhen == null) {
			enabledWhen = new Expression() {

				@Override
				public EvaluationResult evaluate(IEvaluationContext context) {
					return McAbstractPaneControlsNavigationHandler.this.evaluate(context);
				}

				// Declares the dependency on activeContexts, so the framework evaluates the
				// expression again when the active contexts change.
				@Override
				public void collectExpressionInfo(ExpressionInfo info) {
					info.addVariableNameAccess("activeContexts");
				}
			};
		}
		return enabledWhen;
	}

	private EvaluationResult evaluate(IEvaluationContext context) {
		Collection activeContexts = getActiveContexts(context);

		// A missing or non-collection activeContexts variable leaves the command enabled.
		if (activeContexts != null) {
			for (Object o : activeContexts) {
				if (o.equals("com.zalralix.ui.contexts.InPopup") || o.equals("com.zalralix.ui.contexts.InMsgDialog")) {
					return EvaluationResult.FALSE;
				}
			}
		}

		return EvaluationResult.TRUE;
	}

	/**
	 * Returns null when the context is not an IEvaluationContext.
	 */
	private static Object getVariable(Object appContext, String name) {
		if (appContext instanceof IEvaluationContext) {
			return ((IEvaluationContext)appContext).getVariable(name);
		}
		return null;
	}

	private static Collection getActiveContexts(Object appContext) {
		Object o = getVariable(appContext, "activeContexts"); //$NON-NLS-1$
		if (o instanceof Collection) {
			return (Collection)o;
		}
		return null;
	}

}
