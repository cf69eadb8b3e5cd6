package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.common.undomanager.command.MiUndoableCommand;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.values.MiGuiValue;

/**
 * Pre step for a row navigation. It makes rowIndex current, optionally sets a field value with an
 * undo command, and pushes a transient focus strategy for that row. The post runnables remove that
 * strategy again.
 */
final class McNavigateToRowPreRunnable implements MiRequestRunner.MiRunnable, Runnable {

	private final McPaneStateCommonTable paneState;
	private final int rowIndex;
	private final MiOpt<MiPaneFieldState> field;

	private final MiOpt<MiGuiValue<?>> value;

	/**
	 * Navigates to the row without setting any field value.
	 */
	McNavigateToRowPreRunnable(final McPaneStateCommonTable pane, final int rowIndex) {
		// Null field and value become undefined options, so updateCheckbox and updateUndo do
		// nothing.
		this(pane, rowIndex, null, null);
	}

	/**
	 * Navigates to the row and, if newField is given, sets newValue on that field
	 * and registers a pending undo command for the change.
	 */
	McNavigateToRowPreRunnable(final McPaneStateCommonTable pane, final int rowIndex, final MiPaneFieldState newField, final MiGuiValue<?> newValue) {
		this.paneState = pane;
		this.rowIndex = rowIndex;
		this.field = McOpt.opt(newField);
		this.value = McOpt.opt(newValue);
	}

	@Override
	public void run() {
		this.paneState.setSortedCurrentRow(McOpt.opt(this.rowIndex));
		// The row is made current before the field value is set, because setNewValueFromPane takes
		// no row argument.
		this.paneState.updateCurrentRowInGui();
		this.updateCheckbox();
		this.pushFocusStrategy();
	}

	// read the old value, set the new value on the field and add the pending undo command with the old value
	private void updateCheckbox() {
		if (this.field.isDefined()) {
			// The old value and caret are read before the set, so undo returns to the state before
			// this change.
			final MiGuiValue oldValue = this.field.get().getValue(this.rowIndex);
			final int oldCaretPosition = field.get().getCaretPosition();
			// value.get() requires a value to have been given whenever a field was.
			this.field.get().setNewValueFromPane(this.value.get(), true, false);
			this.updateUndo(oldValue, oldCaretPosition);
		}
	}

	private void updateUndo(final MiGuiValue oldValue, final int oldCaretPosition) {
		if (this.field.isDefined()) {
			final MiPaneFieldState paneFieldState = this.field.get();
			final int newCaretPosition = paneFieldState.getCaretPosition();
			final MiUndoableCommand command = this.paneState
					.createFieldUndoCommandBuilder(paneFieldState, oldValue, this.value.get())
					.setCaret(McOpt.opt(oldCaretPosition), McOpt.opt(newCaretPosition))
					.unmergeable()
					.build();

			// Added as pending; McNavigateToRowPostCancelRunnable cancels it if the navigation is
			// cancelled.
			this.paneState.addPendingUndoCommand(command);
		}
	}

	private void pushFocusStrategy() {
		this.paneState.pushTransientFocusStrategy(this.rowIndex);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.paneState.getTitle().asString());
		sb.append(" - navigate to row: ");
		sb.append(this.rowIndex);
		return sb.toString();
	}
}
