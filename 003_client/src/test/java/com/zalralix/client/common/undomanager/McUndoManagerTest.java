/*
 * Tests the undo manager on an Eclipse DefaultOperationHistory with one ObjectUndoContext, using a
 * small field whose edits are recorded as mergeable commands. McField.edit sets the new value
 * first and then adds a command to the manager. McFieldEdit merges with a later edit of the same
 * field into one command that keeps the first old value and the newest new value. The tests check
 * that two edits in a row undo and redo as one step, that marking the last command nonmergeable
 * keeps edits apart, and that an edit from another origin leaves only itself undoable.
 */
package com.zalralix.client.common.undomanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zalralix.client.common.undomanager.command.McTimePeriodMergeableUndoableCommand;
import com.zalralix.client.common.undomanager.command.McUndoableCommandIdentifierOrigin;
import com.zalralix.client.common.undomanager.command.MiUndoableCommand;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.DefaultOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

class McUndoManagerTest {

	private final IOperationHistory history = new DefaultOperationHistory();
	private final ObjectUndoContext context = new ObjectUndoContext(this);
	private final McUndoManager undoManager = new McUndoManager(this.context, this.history);
	/**
	 * One origin stands for one pane; an origin built from a fresh identifier counts as a
	 * different pane.
	 */
	private final McUndoableCommandIdentifierOrigin pane = new McUndoableCommandIdentifierOrigin(new McIdentifier());

	/** A field whose edits are recorded the way a pane records them: value set, then command added. */
	private static final class McField {
		String value = "";

		void edit(final String newValue, final McUndoManager undoManager, final McUndoableCommandIdentifierOrigin origin) {
			// The old value is captured before the assignment below, so undo can restore what the
			// field held before this edit.
			final McFieldEdit edit = new McFieldEdit(this, this.value, newValue);
			this.value = newValue;
			undoManager.addCommand(edit, origin);
		}
	}

	private static final class McFieldEdit extends McTimePeriodMergeableUndoableCommand {
		private final McField field;
		private final String oldValue;
		private final String newValue;

		McFieldEdit(final McField field, final String oldValue, final String newValue) {
			this.field = field;
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		@Override
		public IStatus undo(final IProgressMonitor monitor, final IAdaptable info) {
			this.field.value = this.oldValue;
			return Status.OK_STATUS;
		}

		@Override
		public IStatus redo(final IProgressMonitor monitor, final IAdaptable info) {
			this.field.value = this.newValue;
			return Status.OK_STATUS;
		}

		@Override
		protected MiOpt<MiUndoableCommand> mergeCommand(final MiUndoableCommand newCommand) {
			// Only an edit of the same field instance merges, compared by identity. Example: "" →
			// "a" followed by "a" → "ab" becomes a single edit "" → "ab".
			if (newCommand instanceof McFieldEdit && ((McFieldEdit)newCommand).field == this.field) {
				// Builds a new command rather than changing this one, so the command already in
				// the history keeps its own values.
				return McOpt.opt(new McFieldEdit(this.field, this.oldValue, ((McFieldEdit)newCommand).newValue));
			}
			// None means no merge, so the new edit stays a separate undo step.
			return McOpt.none();
		}
	}

	@Test
	void quickEditsOfOneFieldAreUndoneAndRedoneInOneStep() throws ExecutionException {
		final McField field = new McField();
		field.edit("a", this.undoManager, this.pane);
		field.edit("ab", this.undoManager, this.pane);

		// Null monitor and info are passed; one undo has to bring the field all the way back to ""
		// for the two edits to count as merged.
		this.history.undo(this.context, null, null);
		assertEquals("", field.value);
		// Nothing left to undo shows that the history holds a single entry.
		assertFalse(this.history.canUndo(this.context));

		this.history.redo(this.context, null, null);
		assertEquals("ab", field.value);
	}

	@Test
	void editsMadeNonmergeableStayApart() throws ExecutionException {
		final McField field = new McField();
		field.edit("a", this.undoManager, this.pane);
		// After this call the next edit must not merge, so one undo only reverts "ab" to "a".
		this.undoManager.setLastCommandNonmergeable();
		field.edit("ab", this.undoManager, this.pane);

		this.history.undo(this.context, null, null);
		assertEquals("a", field.value);
	}

	@Test
	void anEditFromAnotherPaneClearsTheHistory() throws ExecutionException {
		final McField field = new McField();
		final McField otherField = new McField();
		field.edit("a", this.undoManager, this.pane);
		// This origin has its own fresh identifier, so it counts as another pane.
		otherField.edit("x", this.undoManager, new McUndoableCommandIdentifierOrigin(new McIdentifier()));

		this.history.undo(this.context, null, null);
		assertEquals("", otherField.value);
		// The first pane's edit can no longer be undone, yet the field keeps "a": it was removed
		// from the history without being undone.
		assertFalse(this.history.canUndo(this.context));
		assertEquals("a", field.value);
	}
}
