/*
 * Groups the undoable steps of accepting a search result, and afterwards puts the user back in the
 * search field. The caret position is captured at construction, so undo refocuses the field and
 * restores that caret, while redo only refocuses. A merge flag is stored and exposed for callers
 * that decide whether to merge commands.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.undomanager.command.McCompositeUndoableCommand;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class McAcceptSearchUndoableCommand extends McCompositeUndoableCommand {
	private final MiPaneFieldState searchField;
	private final McPaneStateZalralix paneState;
	private final int searchFieldCaretPos;
	private final boolean enforceMerge;

	public McAcceptSearchUndoableCommand(McPaneStateZalralix paneState, MiPaneFieldState searchField, boolean enforceMerge) {
		super();
		// Read before any undo runs, so afterUndo can return the caret to where it was when the
		// command was built.
		this.searchFieldCaretPos = searchField.getCaretPosition();
		this.searchField = searchField;
		this.paneState = paneState;
		this.enforceMerge = enforceMerge;
	}

	@Override
	protected IStatus afterUndo() {
		paneState.requestFocusToField(searchField);
		searchField.setCaretPosition(searchFieldCaretPos);
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus afterRedo() {
		paneState.requestFocusToField(searchField);
		return Status.OK_STATUS;
	}

	public boolean enforceMerge() {
		return enforceMerge;
	}

}
