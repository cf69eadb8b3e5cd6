/*
 * Fires the default button of the active shell with a synthetic selection event. It acts only when
 * the shell belongs to a wizard dialog, an McInputDialog or an McManageSearchFavoritesDialog.
 * Enablement mirrors the default button's own enabled state.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.layer.gui.messagedialog.McInputDialog;
import com.zalralix.client.layer.gui.messagedialog.McManageSearchFavoritesDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.services.IEvaluationService;

public class McWizardDefaultButtonHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final Shell activeShell = HandlerUtil.getActiveShell(event);
		// The owning dialog is recognised through the shell's data object, which a JFace window
		// sets to itself.
		if(activeShell != null && (activeShell.getData() instanceof WizardDialog || activeShell.getData() instanceof McInputDialog || activeShell.getData() instanceof McManageSearchFavoritesDialog)) {
			final org.eclipse.swt.widgets.Button defaultButton = activeShell.getDefaultButton();
			if(defaultButton != null) {
				// An empty Event is enough to run the button's selection listeners as if it were
				// clicked.
				defaultButton.notifyListeners(SWT.Selection, new Event());
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		final IEvaluationService service = PlatformUI.getWorkbench().getService(IEvaluationService.class);
		// isEnabled receives no event, so the active shell is read from the evaluation service's
		// current state, and here any shell type is considered.
		final Object activeShell = service.getCurrentState().getVariable(ISources.ACTIVE_SHELL_NAME);
		if(activeShell instanceof Shell) {
			final Button defaultButton = ((Shell) activeShell).getDefaultButton();
			if(defaultButton != null) {
				return defaultButton.isEnabled();
			}
		}
		return super.isEnabled();
	}
}
