/*
 * Groups child commands so that one undo or redo runs all of them in insertion order, between
 * overridable before and after hooks that default to OK. A non-OK status from a before hook or
 * from any child ends the pass at once and is returned, so later children and the after hook are
 * skipped. Composites never merge. They report that they can undo or redo when at least one child
 * can.
 */
package com.zalralix.client.common.undomanager.command;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class McCompositeUndoableCommand extends McAbstractUndoableCommand {

	/**
	 * Children are held in the order add was called, and both undo and redo walk this same order.
	 */
	private final MiList<MiUndoableCommand> commands = McTypeSafe.<MiUndoableCommand> createArrayList();

	public void add(final MiUndoableCommand command) {
		commands.add(command);
	}

	@Override
	public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
		final IStatus beforeRedoStatus = beforeRedo();
		if(!beforeRedoStatus.isOK()) {
			return beforeRedoStatus;
		}
		for(final MiUndoableCommand command : commands) {
			final IStatus redoStatus = command.redo(monitor, info);
			if(!redoStatus.isOK()) {
				return redoStatus;
			}
		}
		return afterRedo();
	}

	@Override
	public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
		final IStatus beforeUndoStatus = beforeUndo();
		if(!beforeUndoStatus.isOK()) {
			return beforeUndoStatus;
		}
		for(final MiUndoableCommand command : commands) {
			final IStatus undoStatus = command.undo(monitor, info);
			if(!undoStatus.isOK()) {
				return undoStatus;
			}
		}
		return afterUndo();
	}

	protected IStatus beforeUndo() {
		return Status.OK_STATUS;
	}

	protected IStatus afterUndo() {
		return Status.OK_STATUS;
	}

	protected IStatus beforeRedo() {
		return Status.OK_STATUS;
	}

	protected IStatus afterRedo() {
		return Status.OK_STATUS;
	}

	@Override
	public MiOpt<MiUndoableCommand> merge(final MiUndoableCommand newCommand) {
		return McOpt.none();
	}

	@Override
	public boolean canUndo() {
		// An empty composite returns false here, and one child that can undo is enough to return
		// true.
		for(MiUndoableCommand command : commands) {
			if(command.canUndo()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canRedo() {
		for(MiUndoableCommand command : commands) {
			if(command.canRedo()) {
				return true;
			}
		}
		return false;
	}

}
