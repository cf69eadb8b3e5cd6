/*
 * Serves as a request-runner precondition that stops a request when the pane has an invalid or
 * empty mandatory field, or a changed field that is closed for the checked row. isApproved runs
 * both checks on the workbench display thread through syncExec and waits on a blocking
 * synchronizer for the answer. The checked row is the unclutter row when one is given, otherwise
 * the current row captured at construction. On failure it moves the current row and focus to the
 * field and reports the message through the pane state.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.McBlockingSyncExec;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.values.MiGuiValue;

import org.eclipse.ui.PlatformUI;

class McPaneStatePrecondition implements MiRequestRunner.MiPrecondition {

	private final McPaneStateZalralix								paneState;
	private final McBlockingSyncExec<Boolean>						synchronizer	= new McBlockingSyncExec<Boolean>();
	private final MiOpt<Integer>									unclutterRow;
	private final MiMap<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>>	deltaMap;
	private final MiOpt<Integer>									initialCurrentRow;

	public McPaneStatePrecondition(McPaneStateZalralix paneState, MiOpt<Integer> unclutterRow, MiMap<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>> deltaMap) {
		this.paneState = paneState;
		this.unclutterRow = unclutterRow;
		this.deltaMap = deltaMap;
		// Captured once, so later moves of the current row do not change which row the checks use.
		this.initialCurrentRow = paneState.getCurrentRow();
	}

	@Override
	public boolean isApproved() {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				// The && short-circuits: when a mandatory field fails, the closed-field check and
				// its reports are skipped.
				synchronizer.setResult(checkInvalidOrEmptyMandatoryFields() && checkChangedFieldsAreOpen());
			}
		});
		synchronizer.waitForResult();
		return synchronizer.getResult();
	}

	private boolean checkInvalidOrEmptyMandatoryFields() {
		// With an unclutter row only empty mandatory fields fail; without one, invalid values fail
		// as well.
		final MiOpt<McInValidField> field = unclutterRow.isDefined() ? paneState.getEmptyMandatoryField(unclutterRow) : paneState.getInvalidOrEmptyMandatoryField(initialCurrentRow);
		if (field.isDefined()) {
			final MiPaneFieldState paneFieldState = field.get().getField();
			fail(paneFieldState, field.get().getErrorMessage());
			return false;
		}
		return true;
	}

	private boolean checkChangedFieldsAreOpen() {
		boolean result = true;

		// Each changed field that is closed calls fail, so several closed fields each report
		// before false is returned; ids the pane does not know are skipped.
		for (final MiIdentifier fieldId : deltaMap.keySetTS()) {
			final MiOpt<MiPaneFieldState> field = paneState.getPaneFields().getField(fieldId);
			final MiOpt<Integer> rowToCheck = unclutterRow.isDefined() ? unclutterRow : initialCurrentRow;
			if (field.isDefined() && field.get().isClosed(rowToCheck)) {
				fail(field.get(), McClientText.closedFieldModificationErrorDialogMessageText());
				result = false;
			}
		}

		return result;
	}

	private void fail(MiPaneFieldState field, MiText message) {
		// With an unclutter row, the current row is set locally to it together with the failing
		// field; otherwise the row is taken from the model.
		if (unclutterRow.isDefined()) {
			paneState.setCurrentRowLocally(unclutterRow.get(), McOpt.opt(field));
		} else {
			paneState.setCurrentRowByModel();
		}
		paneState.requestFocusToField(field);
		paneState.updateCurrentRowInGui();
		paneState.handleFailedPrecondition(field, message);
	}

	@Override
	public String toString() {
		return "McPaneStatePrecondition";
	}

}
