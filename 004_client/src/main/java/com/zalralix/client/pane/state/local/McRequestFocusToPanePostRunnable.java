/*
 * Runnable that, on the display thread, asks the pane state to take focus, but only when the pane
 * is visible; a debug line is logged under the focus marker first.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.logging.markers.McStandardMarkers;

import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McRequestFocusToPanePostRunnable implements MiRequestRunner.MiRunnable {

	private static final Logger logger = LoggerFactory.getLogger(McRequestFocusToPanePostRunnable.class);
	private final McPaneStateZalralix paneState;

	McRequestFocusToPanePostRunnable(final McPaneStateZalralix paneState) {
		super();
		this.paneState = paneState;
	}

	@Override
	public void run() {
		// Run this code on the SWT UI thread
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// A hidden pane is skipped, so no focus request is made for it.
				if(paneState.isVisible()) {
					if(logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
						logger.debug(McStandardMarkers.FOCUS, "Request focus in Post Gui state of request runner.");
					}
					paneState.requestFocus();
				}
			}
		});
	}

	@Override
	public String toString() {
		return "Request focus";
	}
}
