/*
 * A labelled field action that can be executed, undone and redone.
 */
package com.zalralix.client.pane.state.local;

/**
 * <b>System layer:</b> Zalralix
 */

interface MiFieldsUndoAction {
	void undo();

	void redo();

	String getLabel();

	void execute();

	boolean canExecute();
}
