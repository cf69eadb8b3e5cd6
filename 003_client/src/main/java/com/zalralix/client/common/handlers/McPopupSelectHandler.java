package com.zalralix.client.common.handlers;

import java.util.Collection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.services.IEvaluationService;

/**
 * <p>
 * A handler used to enable an "enter" binding for choosing values on the proposal pop ups. The enabledWhen
 * expression of the handler only holds if the context is in the pop up.
 * </p><p>
 * Example:
 * </p><p>
 * The SWT api does not provide an API to fire an "enter" key press event (for example on accept suggestion).
 * Therefore the only possible solution is to generate and dispatch an "enter" key SWT event.
 * </p>
 */
public class McPopupSelectHandler extends McAbstractEnabledHandler {

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// A null shell leaves nothing to send the key to, so the command is a no-op.
		final Shell shell = HandlerUtil.getActiveShell(event);
		if (shell != null) {
			// HACK!!!, notify the listeners on shell to dispatch enter key event
			final Event e = new Event();
			// Only data carries the CR code. keyCode and character keep their defaults, so
			// listeners have to read e.data.
			e.data = new Integer(SWT.CR); // simulate enter
			e.widget = shell;

			// Only listeners registered on the shell itself receive this synthetic KeyDown.
			shell.notifyListeners(SWT.KeyDown, e);
		}
		return null;
	}

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public boolean isEnabled() {
		// Any Shell in the evaluation state's activeShell variable enables the handler.
		// super.isEnabled is consulted only when there is none.
		final IWorkbench workbench = PlatformUI.getWorkbench();

		final IEvaluationService service = workbench.getService(IEvaluationService.class);
		final Object activeShell = service.getCurrentState().getVariable("activeShell");
		if (activeShell instanceof Shell) {
			return true;
		}

		return super.isEnabled();
	}

	// *****************************************************************************************************************
	// ** Protected methods
	// *****************************************************************************************************************

	@Override
	protected Expression getEnabledWhenExpression() {
		// Built lazily once and cached, so every call returns the same Expression instance.
		if (enabledWhen == null) {
			enabledWhen = new Expression() {

				@Override
				public EvaluationResult evaluate(final IEvaluationContext context) {
					return McPopupSelectHandler.this.evaluate(context);
				}

				@Override
				public void collectExpressionInfo(final ExpressionInfo info) {
					// Declaring the activeContexts dependency makes the expression re-evaluate
					// when contexts change.
					info.addVariableNameAccess("activeContexts");
				}
			};
		}
		return enabledWhen;
	}

	// *****************************************************************************************************************
	// ** Private members
	// *****************************************************************************************************************

	private Expression enabledWhen;

	// *****************************************************************************************************************
	// ** Private methods
	// *****************************************************************************************************************

	private EvaluationResult evaluate(final IEvaluationContext context) {
		// A missing or non-collection activeContexts variable counts as disabled.
		final Collection activeContexts = getActiveContexts(context);
		if (activeContexts == null) {
			return EvaluationResult.FALSE;
		}
		for (final Object element : activeContexts) {
			// True only while the InPopup context is among the active contexts.
			if (element.equals("com.zalralix.ui.contexts.InPopup")) {
				return EvaluationResult.TRUE;
			}
		}
		return EvaluationResult.FALSE;
	}

	/**
	 * Returns null for anything that is not an IEvaluationContext, including null.
	 */
	private static Object getVariable(final Object appContext, final String name) {
		if (appContext instanceof IEvaluationContext) {
			return ((IEvaluationContext) appContext).getVariable(name);
		} else {
			return null;
		}
	}

	/**
	 * Returns null unless the variable is a Collection. Callers must treat null as disabled.
	 */
	private static Collection getActiveContexts(final Object appContext) {
		final Object o = getVariable(appContext, ISources.ACTIVE_CONTEXT_NAME);
		if (o instanceof Collection) {
			return (Collection) o;
		} else {
			return null;
		}
	}
}
