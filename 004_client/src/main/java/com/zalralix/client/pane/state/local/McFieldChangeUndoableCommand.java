/*
 * Records one change to one field's value in a pane as an undoable command, with optional caret
 * positions for before and after the change. Undo writes the old value back and redo writes the
 * new value, and both share one apply routine that may also move focus and the caret. Undo and
 * redo are offered only while the field is still in the pane's layout and the pane is neither
 * closed nor waiting. Two commands for the same pane and field can merge into one command that
 * spans both changes. Instances are created only through the nested Builder, which can also push
 * the built command onto the pane's undo stack.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.undomanager.command.McTimePeriodMergeableUndoableCommand;
import com.zalralix.client.common.undomanager.command.MiUndoableCommand;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.values.MiGuiValue;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McFieldChangeUndoableCommand extends McTimePeriodMergeableUndoableCommand {
	private final MiPaneStateZalralix pane;
	private final MiPaneFieldState field;
	private final MiGuiValue oldValue;
	private final MiGuiValue newValue;
	/**
	 * Caret positions are optional; when one is absent, applying the value leaves the caret alone.
	 */
	private final MiOpt<Integer> oldCaretPositionPtr;
	private final MiOpt<Integer> newCaretPositionPtr;
	/**
	 * When true, applying the value never requests focus and never touches the caret, even if
	 * caret positions were recorded.
	 */
	private final boolean noFocus;

	private final static Logger logger = LoggerFactory.getLogger(McFieldChangeUndoableCommand.class);

	private McFieldChangeUndoableCommand(Builder builder) {
		this.pane = builder.pane;
		this.field = builder.field;
		this.oldValue = builder.oldValue;
		this.newValue = builder.newValue;
		this.oldCaretPositionPtr = builder.oldCaretPositionPtr;
		this.newCaretPositionPtr = builder.newCaretPositionPtr;
		this.noFocus = builder.noFocus;
		// Commands start mergeable in the base class, so this call is only needed when the builder
		// was told unmergeable().
		if (!builder.mergeable) {
			setNonmergeable();
		}
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (logger.isDebugEnabled()) {
			logger.debug("Undoing {}", this.toString());
		}
		return applyField(oldValue, oldCaretPositionPtr);
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (logger.isDebugEnabled()) {
			logger.debug("Redoing {}", this.toString());
		}
		return applyField(newValue, newCaretPositionPtr);
	}

	/**
	 * The value is written in both directions, but focus and caret changes happen only when
	 * noFocus is false and the field is in the layout. The caret is set to -1 before the write and
	 * to the recorded position after it, so the final caret position is the one the command
	 * stored. Always returns OK_STATUS.
	 */
	private IStatus applyField(MiGuiValue value, MiOpt<Integer> caretPosition) {
		if (!noFocus && pane.isFieldInLayout(field)) {
			pane.requestFocusToField(field);
		}
		// Computed once so the caret calls before and after the write follow the same decision; a
		// defined position is also required because get() is called later.
		boolean caretMustBeSet = !noFocus && pane.isFieldInLayout(field) && caretPosition.isDefined();
		if (caretMustBeSet) {
			field.setCaretPosition(-1);
		}
		field.setNewValueFromPane(value, true, false);
		if (caretMustBeSet) {
			field.setCaretPosition(caretPosition.get());
		}

		return Status.OK_STATUS;
	}

	public boolean canUndo() {
		return isUndoRedoEnabled();
	}

	public boolean canRedo() {
		return isUndoRedoEnabled();
	}

	/**
	 * Checks in order: field still in the layout, pane not closed, pane not waiting; the first one
	 * that fails returns false.
	 */
	private boolean isUndoRedoEnabled() {
		if (!pane.isFieldInLayout(field)) {
			return false;
		}
		if (pane.isClosed()) {
			return false;
		}
		if (pane.isWaiting()) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// "X" stands for an empty value or an absent caret. A valid value prints its validated
		// form and an invalid one prints its raw editor value, for example
		// "McFieldChangeUndoableCommand : name [a => ab]; caret [1->2]".
		StringBuilder sb = new StringBuilder();
		sb.append("McFieldChangeUndoableCommand : ");
		sb.append(field.getName().asCanonical());
		sb.append(" [");
		sb.append(oldValue.isEmpty() ? "X" : oldValue.isValid() ? oldValue.getValidValue().toString() : oldValue.getEditorValue().toString());
		sb.append(" => ");
		sb.append(newValue.isEmpty() ? "X" : newValue.isValid() ? newValue.getValidValue().toString() : newValue.getEditorValue().toString());
		sb.append("]; caret [");
		sb.append(oldCaretPositionPtr.isDefined() ? oldCaretPositionPtr.get().toString() : "X");
		sb.append("->");
		sb.append(newCaretPositionPtr.isDefined() ? newCaretPositionPtr.get().toString() : "X");
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Merges only with a command of this type that has the same pane and field instances, compared
	 * by reference; otherwise it returns none. The result keeps this command's old value and caret
	 * and takes the argument's new value and caret, so merging A (x => y) with B (y => z) gives x
	 * => z. The merged command uses the builder defaults, so it is mergeable and not noFocus,
	 * whatever either source had.
	 */
	public MiOpt<MiUndoableCommand> mergeCommand(MiUndoableCommand command) {
		// @formatter:off
		if(!(command instanceof McFieldChangeUndoableCommand)) { return McOpt.none(); }
		McFieldChangeUndoableCommand fieldChangeCommand = (McFieldChangeUndoableCommand)command;

		if( pane != fieldChangeCommand.pane ) { return McOpt.none(); }
		if( field != fieldChangeCommand.field ) { return McOpt.none(); }

		MiUndoableCommand mergedCommand =
			new McFieldChangeUndoableCommand.Builder( pane, field, oldValue, fieldChangeCommand.newValue )
				.setCaret( oldCaretPositionPtr, fieldChangeCommand.newCaretPositionPtr )
				.build();

		return McOpt.opt( mergedCommand );
		// @formatter:on
	}

	/**
	 * Defaults: mergeable, focus allowed, no caret positions. The setters return this so calls can
	 * be chained before build().
	 */
	static class Builder implements MiFieldState4Pane.MiFieldChangeUndoCommandBuilder {
		private final MiPaneStateZalralix pane;
		private final MiPaneFieldState field;
		private final MiGuiValue oldValue;
		private final MiGuiValue newValue;
		private boolean mergeable = true;
		private boolean noFocus = false;
		private MiOpt<Integer> oldCaretPositionPtr = McOpt.none();
		private MiOpt<Integer> newCaretPositionPtr = McOpt.none();

		public Builder(MiPaneStateZalralix pane, MiPaneFieldState field, MiGuiValue<?> oldValue, MiGuiValue<?> newValue) {
			this.pane = pane;
			this.field = field;
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		@Override
		public MiUndoableCommand build() {
			return new McFieldChangeUndoableCommand(this);
		}

		/**
		 * Builds with the current settings and hands the command straight to the pane's undo
		 * stack.
		 */
		public void addToUndoStack() {
			MiUndoableCommand command = build();
			pane.addUndoCommand(command);
		}

		@Override
		public MiFieldState4Pane.MiFieldChangeUndoCommandBuilder setCaret(MiOpt<Integer> oldCaretPosPtr, MiOpt<Integer> newCaretPosPtr) {
			this.oldCaretPositionPtr = oldCaretPosPtr;
			this.newCaretPositionPtr = newCaretPosPtr;
			return this;
		}

		@Override
		public MiFieldState4Pane.MiFieldChangeUndoCommandBuilder unmergeable() {
			this.mergeable = false;
			return this;
		}

		@Override
		public MiFieldState4Pane.MiFieldChangeUndoCommandBuilder noFocus() {
			this.noFocus = true;
			return this;
		}
	}

}
