package com.zalralix.client.common.undomanager;

import com.zalralix.client.common.undomanager.command.MiUndoableCommandOrigin;
import com.zalralix.util.MiOpt;

/**
 * A manager used to register user actions which can be undone and redone - editor actions in other words.
 * <p>
 * When a command is received, the undo manager may merge it with preceding commands into a new command.
 */
interface MiBaseUndoManager {
	/**
	 * Clears the history of commands, so that further merging is not possible
	 */
	void clearHistory();

	/**
	 * Mark the last added command as being non-mergeable. This can be used
	 * for undo manager interaction when merging should not happen.
	 */
	void setLastCommandNonmergeable();

	/**
	 * Get the current origin of undo commands
	 *
	 * @return the current origin or NONE if no commands
	 */
	MiOpt<MiUndoableCommandOrigin> getCurrentOrigin();

	/**
	 * Discards the pending command without adding it to the history. In McUndoManager this empties
	 * the slot whichever origin filled it.
	 */
	void cancelPendingCommand();
}
