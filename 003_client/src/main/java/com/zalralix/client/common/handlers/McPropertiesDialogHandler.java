/*
 * Opens the workbench property dialog for the current selection of the active site. The handler is
 * enabled only when the shared administrator-or-developer expression from
 * McCommandsContributionFactory holds. The InMsgDialog context is active for as long as the
 * dialog's open call runs.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.layer.gui.contextmenu.McCommandsContributionFactory;
import com.zalralix.ui.contexts.McContextService;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.Expression;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * <p>
 * Opens a properties dialog for the selection in the active site; enabled, as the context menu's entry is shown,
 * for administrators and developers only.
 * </p>
 */
public class McPropertiesDialogHandler extends McAbstractEnabledHandler {

	@Override
	protected Expression getEnabledWhenExpression() {
		// Reusing the context menu's expression keeps this handler's enablement in step with
		// whether that menu entry is offered.
		return McCommandsContributionFactory.IS_ADMINISTRATOR_OR_DEVELOPER;
	}

	// *****************************************************************************************************************
	// ** Override methods
	// *****************************************************************************************************************

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IWorkbenchSite site = HandlerUtil.getActiveSite(event);
		// With no active site there is no selection to show, so the command ends doing nothing.
		if (site != null) {
			final ISelectionProvider selectionProvider = site.getSelectionProvider();
			final PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(HandlerUtil.getActiveShell(event),
					selectionProvider.getSelection(), null, null, null, 0);
			// A null dialog means none could be built for the selection, and the InMsgDialog
			// context is then never touched.
			if (dialog != null) {
				McContextService.getInstance().activateContext("com.zalralix.ui.contexts.InMsgDialog");
				dialog.open();
				McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InMsgDialog");
			}
		}

		return null;
	}
}
