/*
 * Records undoable commands in an Eclipse IOperationHistory under a single IUndoContext, merging
 * each new command into the top undo operation where possible. addCommand first clears the history
 * if the command comes from an origin other than the current one. It then wraps the new and top
 * commands in a composite, replaces the top with the result of merge, or seals the top and adds
 * the new command. A single pending slot holds one command and its origin until
 * submitPendingCommand routes it through addCommand or cancelPendingCommand drops it.
 */
package com.zalralix.client.common.undomanager;

import com.zalralix.client.common.undomanager.command.McCompositeUndoableCommand;
import com.zalralix.client.common.undomanager.command.MiUndoableCommand;
import com.zalralix.client.common.undomanager.command.MiUndoableCommandOrigin;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McUndoManager implements MiUndoManager {

	private final IUndoContext undoContext;
	private final IOperationHistory operationHistory;
	/**
	 * Origin of the commands now in the history. getCurrentOrigin resets it lazily once nothing is
	 * left to undo or redo.
	 */
	private MiOpt<MiUndoableCommandOrigin> currentOriginPtr = McOpt.none();
	/**
	 * The pending slot: this and pendingCommandOriginPtr are always set and cleared together.
	 */
	private MiOpt<MiUndoableCommand> pendingCommandPtr = McOpt.none();
	private MiOpt<MiUndoableCommandOrigin> pendingCommandOriginPtr = McOpt.none();
	private static final Logger logger = LoggerFactory.getLogger(McUndoManager.class);

	public static final int LIMIT = 1000;

	public McUndoManager(final IUndoContext undoContext, final IOperationHistory operationHistory) {
		this.undoContext = undoContext;
		this.operationHistory = operationHistory;
	}

	// MiUndoManager interface

	@Override
	public void clearHistory() {
		// Drops every undo and redo operation in this context. currentOriginPtr is left as is
		// here, but getCurrentOrigin resets it once the history is empty.
		operationHistory.dispose(undoContext, true, true, true);
		if (logger.isDebugEnabled()) {
			logger.debug("Undo history erased");
		}
	}

	@Override
	public void addCommand(final MiUndoableCommand command, final MiUndoableCommandOrigin origin) {
		// Must run before the top operation is read: a different origin clears the history, so the
		// new command can never merge with another origin's command.
		checkOrigin(origin);
		final MiOpt<MiUndoableCommand> lastCommandPtr = getNextUndoOperation();
		if (lastCommandPtr.isDefined()) {
			final MiUndoableCommand lastCommand = lastCommandPtr.get();
			// Forced merge: a composite of the new command followed by the old one takes the old
			// top's place, and the origin is not updated on this path.
			if (command.enforceMerge()) {
				final McCompositeUndoableCommand merged = new McCompositeUndoableCommand() {};
				merged.add(command);
				merged.add(lastCommand);
				replaceCommand(lastCommand, merged);
				return;
			}
			final MiOpt<MiUndoableCommand> mergedCommandPtr = lastCommand.merge(command);
			if (mergedCommandPtr.isDefined()) {
				replaceCommand(lastCommand, mergedCommandPtr.get());
				return;
			}
			// Neither kind of merge applied, so the old top is sealed and later commands can merge
			// only with the new one.
			lastCommand.setNonmergeable();
		}
		commitCommand(command);
		// Recorded only on the commit path; both merge paths return earlier and keep the origin
		// already stored.
		currentOriginPtr = McOpt.opt(origin);
	}

	private void checkOrigin(final MiUndoableCommandOrigin origin) {
		final MiOpt<MiUndoableCommandOrigin> originPtr = getCurrentOrigin();
		// An empty history (no origin) or the same origin keeps the existing commands.
		if (originPtr.isDefined() && !originPtr.get().equals(origin)) {
			clearHistory();
		}
	}

	@Override
	public void setLastCommandNonmergeable() {
		final MiOpt<MiUndoableCommand> lastCommandPtr = getNextUndoOperation();
		if (lastCommandPtr.isDefined()) {
			lastCommandPtr.get().setNonmergeable();
		}
	}

	@Override
	public MiOpt<MiUndoableCommandOrigin> getCurrentOrigin() {
		// Reset the current origin when there is nothing left to undo or redo
		if (!operationHistory.canUndo(undoContext) && !operationHistory.canRedo(undoContext)) {
			currentOriginPtr = McOpt.none();
		}
		return currentOriginPtr;
	}

	private void replaceCommand(final MiUndoableCommand oldCommand, final MiUndoableCommand newCommand) {
		// The replaced command is sealed before it is swapped out of the history.
		oldCommand.setNonmergeable();
		if (logger.isDebugEnabled()) {
			logger.debug("{}  >>>   {}", oldCommand.toString(), newCommand.toString());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Replaced command  >> {}", newCommand.toString());
		}
		// Without this context, the history would not return the new command as the undo operation
		// for this editor.
		newCommand.addContext(undoContext);
		operationHistory.replaceOperation(oldCommand, new IUndoableOperation[] {newCommand});
	}

	private MiOpt<MiUndoableCommand> getNextUndoOperation() {
		final IUndoableOperation nextUndoOperation = operationHistory.getUndoOperation(undoContext);
		// Any other operation type at the top counts as none, so nothing is merged into it or
		// sealed on it.
		if (nextUndoOperation != null && nextUndoOperation instanceof MiUndoableCommand) {
			return McOpt.opt((MiUndoableCommand) nextUndoOperation);
		}
		return McOpt.none();
	}

	private void commitCommand(final MiUndoableCommand command) {
		if (logger.isDebugEnabled()) {
			logger.debug(command.toString());
		}
		command.addContext(undoContext);
		operationHistory.add(command);
	}

	@Override
	public void addPendingCommand(final MiUndoableCommand command, final MiUndoableCommandOrigin origin) {
		if (logger.isDebugEnabled()) {
			logger.debug(command.toString());
		}
		// Overwrites any earlier pending command without submitting it.
		pendingCommandPtr = McOpt.opt(command);
		pendingCommandOriginPtr = McOpt.opt(origin);
	}

	@Override
	public void submitPendingCommand(final MiUndoableCommandOrigin origin) {
		if (pendingCommandPtr.isDefined()) {
			// A pending command from another origin stays in the slot for its own origin to submit
			// or cancel.
			if (!pendingCommandOriginPtr.get().equals(origin)) {
				if (logger.isDebugEnabled()) {
					logger.debug("pending command is not from this origin, skipping");
				}
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("pending command available");
			}
			addCommand(pendingCommandPtr.get(), pendingCommandOriginPtr.get());
			// The slot is emptied after adding, so a second submit finds nothing and adds nothing.
			cancelPendingCommand();
		}
	}

	@Override
	public void cancelPendingCommand() {
		if (logger.isDebugEnabled()) {
			logger.debug("pending command purged");
		}
		// No origin check: any caller empties the slot.
		pendingCommandPtr = McOpt.none();
		pendingCommandOriginPtr = McOpt.none();
	}
}
