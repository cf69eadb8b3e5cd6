package com.zalralix.client.common.handlers;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationReference;
import org.eclipse.ui.services.IEvaluationService;

/**
 * A handler enabled by its own enabledWhen expression, evaluated against the workbench's current
 * evaluation state instead of the focus control.
 */
public abstract class McAbstractEnabledHandler extends McAbstractHandler {

	private static final String PROPERTY_ENABLED = "com.zalralix.client.handler.enabled"; //$NON-NLS-1$

	private IEvaluationService enablementService;

	private IEvaluationReference enablementReference;

	/**
	 * Must return the same instance on every call, since the evaluation service tracks it.
	 */
	protected abstract Expression getEnabledWhenExpression();

	/**
	 * Lets the evaluation service re-evaluate the expression whenever a variable it reads changes,
	 * and tells the framework that the enablement changed.
	 */
	protected void registerEnablement() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		final IEvaluationService service = PlatformUI.getWorkbench().getService(IEvaluationService.class);
		if (service != null) {
			enablementService = service;
			enablementReference = service.addEvaluationListener(getEnabledWhenExpression(), new IPropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent event) {
					if (PROPERTY_ENABLED.equals(event.getProperty())) {
						fireHandlerChanged(new HandlerEvent(McAbstractEnabledHandler.this, true, false));
					}
				}
			}, PROPERTY_ENABLED);
		}
	}

	@Override
	public void dispose() {
		if (enablementService != null && enablementReference != null) {
			enablementService.removeEvaluationListener(enablementReference);
		}
		enablementService = null;
		enablementReference = null;
		super.dispose();
	}

	@Override
	public boolean isEnabled() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return false;
		}
		final IEvaluationService service = PlatformUI.getWorkbench().getService(IEvaluationService.class);
		if (service == null) {
			return false;
		}
		try {
			return getEnabledWhenExpression().evaluate(service.getCurrentState()) == EvaluationResult.TRUE;
		} catch (final CoreException e) {
			return false;
		}
	}
}
