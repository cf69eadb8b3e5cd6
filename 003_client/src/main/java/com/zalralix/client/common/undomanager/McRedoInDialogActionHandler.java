/*
 * Eclipse command handler that redoes the most recent undone operation in the active editor's undo
 * context. execute and isEnabled walk the same chain: the active editor, its IUndoContext adapter,
 * the workbench operation support, then its operation history. If any link is missing, execute
 * does nothing and isEnabled reports false.
 */
package com.zalralix.client.common.undomanager;

import com.zalralix.client.common.handlers.McAbstractHandler;
import com.zalralix.eclipse.ui.McWorkbenchUtils;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.operations.IWorkbenchOperationSupport;

public class McRedoInDialogActionHandler extends McAbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final MiOpt<IEditorPart> editor = McWorkbenchUtils.getActiveEditor();
		if (editor.isDefined()) {
			final IUndoContext undoContext = editor.get().getAdapter(IUndoContext.class);
			if (undoContext != null) {
				final MiOpt<IWorkbenchOperationSupport> operationSupport = McWorkbenchUtils.getOperationSupport();
				if (operationSupport.isDefined()) {
					final IOperationHistory operationHistory = operationSupport.get().getOperationHistory();
					if (operationHistory != null) {
						// Null monitor and info arguments run the redo without progress reporting
						// or a UI context, and the returned status is discarded.
						operationHistory.redo(undoContext, null, null);
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Starts false so that any missing link in the lookup chain leaves the command disabled.
		boolean isEnabled = false;
		final MiOpt<IEditorPart> editor = McWorkbenchUtils.getActiveEditor();
		if (editor.isDefined()) {
			final IUndoContext undoContext = editor.get().getAdapter(IUndoContext.class);
			if (undoContext != null) {
				final MiOpt<IWorkbenchOperationSupport> operationSupport = McWorkbenchUtils.getOperationSupport();
				if (operationSupport.isDefined()) {
					final IOperationHistory operationHistory = operationSupport.get().getOperationHistory();
					if (operationHistory != null) {
						// Enabled only when the history holds a redoable operation tagged with
						// this editor's context.
						isEnabled = operationHistory.canRedo(undoContext);
					}
				}
			}
		}
		return isEnabled;
	}
}
