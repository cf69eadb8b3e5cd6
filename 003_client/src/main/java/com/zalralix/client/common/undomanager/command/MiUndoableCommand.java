package com.zalralix.client.common.undomanager.command;

import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.operations.IUndoableOperation;

public interface MiUndoableCommand extends IUndoableOperation {

	/** Check if the newCommand can merge with this command,
		If they can merge, will return a merged command 
		otherwise returns an empty MiOpt. 
	*/
	MiOpt<MiUndoableCommand> merge(final MiUndoableCommand newCommand);

	/** Should mark the MiCommand as non Mergeable (after now)*/
	void setNonmergeable();
	

	/** Returning true signals that the command must be merged into an undo-redo list
	 * even if this would result in loosing the undo-redo history.
	 */
	boolean enforceMerge();

}
