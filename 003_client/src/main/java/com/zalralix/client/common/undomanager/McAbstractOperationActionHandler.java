package com.zalralix.client.common.undomanager;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A global undo or redo action of a part: it acts on the part's undo context in the workbench's
 * operation history and is enabled while the history can act on that context.
 */
abstract class McAbstractOperationActionHandler extends Action implements ActionFactory.IWorkbenchAction {

	private static final Logger logger = LoggerFactory.getLogger(McAbstractOperationActionHandler.class);

	private final IWorkbenchPartSite site;
	private final IUndoContext undoContext;
	private final IOperationHistory history;
	private final IOperationHistoryListener historyListener = new IOperationHistoryListener() {
		@Override
		public void historyNotification(final OperationHistoryEvent event) {
			// Any change of the history may change what can be undone or redone in this context.
			if (event.getOperation() == null || event.getOperation().hasContext(undoContext)) {
				final Display display = site.getShell().getDisplay();
				if (!display.isDisposed()) {
					display.asyncExec(McAbstractOperationActionHandler.this::update);
				}
			}
		}
	};

	McAbstractOperationActionHandler(final IWorkbenchPartSite site, final IUndoContext undoContext) {
		this.site = site;
		this.undoContext = undoContext;
		this.history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
		this.history.addOperationHistoryListener(this.historyListener);
		update();
	}

	abstract boolean canPerform(IOperationHistory operationHistory, IUndoContext context);

	abstract void perform(IOperationHistory operationHistory, IUndoContext context) throws ExecutionException;

	@Override
	public void run() {
		try {
			perform(this.history, this.undoContext);
		} catch (final ExecutionException e) {
			logger.error("The operation failed: {}", getId(), e);
		}
		update();
	}

	/**
	 * Enables the action when the history can act on the context.
	 */
	public void update() {
		setEnabled(canPerform(this.history, this.undoContext));
	}

	@Override
	public void dispose() {
		this.history.removeOperationHistoryListener(this.historyListener);
	}
}
