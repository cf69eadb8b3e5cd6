/*
 * Accept handler bound to one dialog and one workspace pane that acts only when a transfer action
 * is present. While the filter search context is active it runs the filter search. Otherwise, if
 * the pane has a current row and is not waiting, it runs the transfer action and closes the
 * dialog.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui.MiWorkspacePane;
import com.zalralix.util.MiOpt;

import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class McWorkspaceCurrentPaneAcceptHandler extends AbstractHandler {
	public static final String ID = "com.zalralix.client.command.submitsearchpane";
	
	private final Dialog dialog;
	private final MiWorkspacePane paneComponent;
	private final MiOpt<MiAction> transferAction;

	public McWorkspaceCurrentPaneAcceptHandler(final Dialog dialog, final MiWorkspacePane paneComponent, final MiOpt<MiAction> transferAction) {
		this.dialog = dialog;
		this.paneComponent = paneComponent;
		this.transferAction = transferAction;
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		if(transferAction.isDefined()) {
			final Collection<String> activeContextIds = HandlerUtil.getActiveContextsChecked(event);
			if(activeContextIds.contains("com.zalralix.ui.contexts.InFilterSearch")) {
				final McSearchFilterHandler searchHandler = new McSearchFilterHandler();
				if(searchHandler.isEnabled()) {
					searchHandler.execute(event);
				}
				// Returning here keeps the filter search from also transferring a row and closing
				// the dialog.
				return null;
			} else {
				// With no current row, or while the pane is still waiting, the command is ignored
				// and the dialog stays open.
				if(paneComponent.getCurrentRow().isDefined() && !paneComponent.isWaiting()) {
					transferAction.get().execute();
					dialog.close();
				}
			}
		}
		return null;
	}

}
