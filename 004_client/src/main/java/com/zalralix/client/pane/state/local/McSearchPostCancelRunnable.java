package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

import org.eclipse.ui.PlatformUI;

final class McSearchPostCancelRunnable implements MiRequestRunner.MiRunnable {
	private final McPaneStateZalralix paneState;
	private final MiPaneFieldState field;
	private final MiRestrictionGuiValue<?> oldRestrictionValue;

	McSearchPostCancelRunnable(final McPaneStateZalralix paneState, final MiPaneFieldState field, final MiRestrictionGuiValue<?> oldRestrictionValue) {
		this.paneState = paneState;
		this.field = field;
		this.oldRestrictionValue = oldRestrictionValue;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {
		// syncExec runs the restore on the UI thread and blocks the request runner until it
		// completes.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// Puts back the restriction the field had before the search was cancelled.
				paneState.getPaneSearchHandler().setFieldRestriction(field.getModelName(), oldRestrictionValue);
				// We must notify the pane that we updated the restrictions, so it will synchronize
				// the value to the current restriction set.
				paneState.restrictionUpdated();
			}
		});
	}
}
