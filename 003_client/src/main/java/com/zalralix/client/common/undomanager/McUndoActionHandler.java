package com.zalralix.client.common.undomanager;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The global undo action of a workspace editor: undoes the latest operation of the editor's undo
 * context. update() refreshes its enablement after the waiting state changed.
 */
public class McUndoActionHandler extends McAbstractOperationActionHandler {

	public McUndoActionHandler(final IWorkbenchPartSite site, final IUndoContext context) {
		super(site, context);
		setId(ActionFactory.UNDO.getId());
	}

	@Override
	boolean canPerform(final IOperationHistory operationHistory, final IUndoContext context) {
		return operationHistory.canUndo(context);
	}

	@Override
	void perform(final IOperationHistory operationHistory, final IUndoContext context) throws ExecutionException {
		operationHistory.undo(context, null, null);
	}
}
