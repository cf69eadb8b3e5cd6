/*
 * Binds one fixed origin to a shared MiUndoManager so callers can add, queue and submit commands
 * without passing the origin each time. Clearing, cancelling and origin queries go straight to the
 * shared manager.
 */
package com.zalralix.client.common.undomanager;

import com.zalralix.client.common.undomanager.command.MiUndoableCommand;
import com.zalralix.client.common.undomanager.command.MiUndoableCommandOrigin;
import com.zalralix.util.MiOpt;

public class McOriginUndoManager implements MiOriginUndoManager {
	private final MiUndoableCommandOrigin origin;
	private final MiUndoManager undoManager;

	public McOriginUndoManager(final MiUndoManager undoManager, final MiUndoableCommandOrigin origin) {
		this.origin = origin;
		this.undoManager = undoManager;
	}

	@Override
	public void addCommand(final MiUndoableCommand command) {
		undoManager.addCommand(command, origin);
	}

	@Override
	public void clearHistory() {
		// Unlike clearOrigin, this clears the shared history whichever origin owns it.
		undoManager.clearHistory();
	}

	@Override
	public MiOpt<MiUndoableCommandOrigin> getCurrentOrigin() {
		return undoManager.getCurrentOrigin();
	}

	@Override
	public void setLastCommandNonmergeable() {
		undoManager.setLastCommandNonmergeable();
	}

	@Override
	public void addPendingCommand(final MiUndoableCommand command) {
		undoManager.addPendingCommand(command, origin);
	}

	@Override
	public void submitPendingCommand() {
		undoManager.submitPendingCommand(origin);
	}

	@Override
	public void cancelPendingCommand() {
		undoManager.cancelPendingCommand();
	}

	@Override
	public void clearOrigin() {
		final MiOpt<MiUndoableCommandOrigin> currentOriginPtr = getCurrentOrigin();
		// No recorded origin, or a match with this adapter's origin, allows the clear; otherwise
		// another origin owns the history and it is left intact.
		if (currentOriginPtr.isNone() || currentOriginPtr.get().equals(origin)) {
			undoManager.clearHistory();
		}
	}
}
