package com.zalralix.client.common.undomanager;

import com.zalralix.client.common.undomanager.command.MiUndoableCommand;

/**
 * A manager used to register user actions which can be undone and redone - editor actions in other words.
 * <p>
 * When a command is received, the undo manager may merge it with preceding commands into a new command.
 */
public interface MiOriginUndoManager extends MiBaseUndoManager {

	/**
	 * Adds a command to do/undo history. The command may be automatically merged with the last recorded command.
	 * If the command cannot be merged with the latest command in the stack, the new command is placed on the top of
	 * the command stack. If the new command can be merged with the previous command, the new command is not placed
	 * on the stack - rather a new command will be created which represents the merged commands.
	 *
	 * @param command the command to add
	 */
	void addCommand(MiUndoableCommand command);

	/**
	 * Add a pending undoable. This will later be submitted to the UndoManager to be processed as a normal command.
	 * Adding a pending command removes any previously pending command.
	 *
	 * @param command the command to record
	 */
	void addPendingCommand(MiUndoableCommand command);

	/**
	 * Submit the currently pending undoable. This will add the pending command to the UndoManager command stack, and remove
	 * the command from the pending command slot.
	 */
	void submitPendingCommand();

	/**
	 * Clears the whole shared history, but only when its current origin is this manager's origin
	 * or there is none. History belonging to another origin is left intact.
	 */
	void clearOrigin();
}
