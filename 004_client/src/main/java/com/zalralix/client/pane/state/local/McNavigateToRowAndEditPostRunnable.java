/*
 * Runs on the SWT display thread after a navigate-and-edit request, and finishes the edit only if
 * the pane is still on the row that was targeted. When it is, the stored value is set again if the
 * pane mode has changed since the request. Editing on the field then ends, and the transient focus
 * strategy and the error-handling focus flag are cleared.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.values.MiGuiValue;

import org.eclipse.ui.PlatformUI;

final class McNavigateToRowAndEditPostRunnable implements MiRequestRunner.MiRunnable {

	private final MiPaneFieldState field;
	private final MiGuiValue<?> value;
	private final McPaneStateZalralix paneState;
	private final MiOpt<Integer> targetRow;
	private final MePaneState paneMode;


	McNavigateToRowAndEditPostRunnable(final McPaneStateZalralix pane, final MiPaneFieldState field, final MiGuiValue<?> newValue, final MiOpt<Integer> currentRow, final MePaneState paneMode) {
		this.paneState = pane;
		this.field = field;
		this.value = newValue;
		this.targetRow = currentRow;
		this.paneMode = paneMode;
	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				if (isRowTheSame()) {
					updateCheckbox();
					field.endEditing();
					paneState.removeTransientFocusStrategy();
					paneState.resetFocusSetByErrorHandling();
				}
			}
		});
	}

	private boolean isRowTheSame() {
		return this.targetRow.equals(this.paneState.getCurrentRow());
	}

	private void updateCheckbox() {
		// The value is applied again only when the current pane mode differs from the mode
		// captured at construction; with an unchanged mode the field is left as it is.
		if (this.paneState.getPaneMode() != this.paneMode) {
			this.field.setNewValueFromPane(this.value, true, true);
		}
	}

	@Override
	public String toString() {
		return new StringBuilder().append("Navigate to row and edit post runnable: ").append(this.targetRow).toString();
	}
}
