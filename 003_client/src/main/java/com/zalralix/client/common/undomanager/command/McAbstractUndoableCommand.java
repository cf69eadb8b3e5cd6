/*
 * Base undoable command that keeps its undo contexts in a list and supplies permissive defaults.
 * Every command reports that it can execute, undo and redo, has an empty label and never forces a
 * merge. Being made nonmergeable is ignored. The deprecated execute entry point is final and
 * always throws, so subclasses supply only undo and redo behaviour.
 */
package com.zalralix.client.common.undomanager.command;

import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McAbstractUndoableCommand implements MiUndoableCommand {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(McAbstractUndoableCommand.class);

	/**
	 * Contexts are kept in the order they were added, and addContext does not check for
	 * duplicates, so a context added twice is stored twice.
	 */
	private final MiList<IUndoContext> contexts = McTypeSafe.<IUndoContext> createArrayList();

	@Override
	public void addContext(final IUndoContext context) {
		contexts.add(context);
	}

	@Override
	public boolean canExecute() {
		return true;
	}

	@Override
	public boolean canRedo() {
		return true;
	}

	@Override
	public boolean canUndo() {
		return true;
	}

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	@Deprecated
	public final IStatus execute(final IProgressMonitor monitor, final IAdaptable info) throws ExecutionException {
		//This is deprecated => do not support!
		throw McError.createNotSupported();
	}

	@Override
	public IUndoContext[] getContexts() {
		// The contexts are copied into an array on each call, so changing the returned array
		// leaves the stored list untouched.
		return contexts.toArray(new IUndoContext[0]);
	}

	@Override
	public String getLabel() {
		return "";
	}

	@Override
	public boolean hasContext(final IUndoContext context) {
		return contexts.containsTS(context);
	}

	@Override
	public void removeContext(final IUndoContext context) {
		contexts.removeTS(context);
	}

	@Override
	public void setNonmergeable() {
		// If implementor thinks we are mergeable 
		// then he must handle this method !
	}
	@Override
	public boolean enforceMerge() {
		return false; //default value is false
	}
}
