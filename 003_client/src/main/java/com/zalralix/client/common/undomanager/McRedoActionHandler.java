package com.zalralix.client.common.undomanager;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The global redo action of a workspace editor: redoes the latest undone operation of the
 * editor's undo context. update() refreshes its enablement after the waiting state changed.
 */
public class McRedoActionHandler extends McAbstractOperationActionHandler {

	public McRedoActionHandler(final IWorkbenchPartSite site, final IUndoContext context) {
		super(site, context);
		setId(ActionFactory.REDO.getId());
	}

	@Override
	boolean canPerform(final IOperationHistory operationHistory, final IUndoContext context) {
		return operationHistory.canRedo(context);
	}

	@Override
	void perform(final IOperationHistory operationHistory, final IUndoContext context) throws ExecutionException {
		operationHistory.redo(context, null, null);
	}
}
