/*
 * Pre-run step for a page-size change: it sends focus back to the pane's saved focus candidate
 * only when the size was chosen with the mouse. A keyboard selection leaves focus where it is.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

final class McSetPageSizePreRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;
	/**
	 * Fixed at construction; it is the only input deciding whether `run` moves focus.
	 */
	private final boolean isSelectionByKeyboard;

	McSetPageSizePreRunnable(
		final McPaneStateZalralix paneState,
		final boolean isSelectionByKeyboard) {
		this.paneState = paneState;
		this.isSelectionByKeyboard = isSelectionByKeyboard;
	}

	@Override
	public void run() {
		if(!isSelectionByKeyboard) {
			/*
			 * Page size set with the mouse: focus goes back to the saved focus candidate.
			 */
			paneState.requestFocusToSavedFocusCandidate();
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("McSetPageSizePreRunnable [paneState=") //$NON-NLS-1$
				.append(paneState)
				.append(", isSelectionByKeyboard=").append(isSelectionByKeyboard).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
