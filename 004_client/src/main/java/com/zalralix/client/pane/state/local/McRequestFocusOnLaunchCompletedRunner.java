package com.zalralix.client.pane.state.local;

import com.zalralix.logging.markers.McStandardMarkers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This runner will request focus in the pane when the launch is completed. If the launch was cancelled, the focus is put in the pane that had it before
 * the wizard.
 */
final class McRequestFocusOnLaunchCompletedRunner implements Runnable {

	private final static Logger logger = LoggerFactory.getLogger(McRequestFocusOnLaunchCompletedRunner.class);
	private final McPaneStateZalralix paneState;
	/**
	 * Starts false; launchIsCancelled must be called before run for focus to go back to the saved
	 * pane. It is never reset.
	 */
	private boolean wasLaunchCancelled = false;

	McRequestFocusOnLaunchCompletedRunner(final McPaneStateZalralix paneState) {
		super();
		this.paneState = paneState;
	}

	@Override
	public void run() {
		// After a cancelled launch, focus returns to the pane saved before the wizard and not to
		// this pane.
		if(wasLaunchCancelled) {
			if(logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				logger.debug(McStandardMarkers.FOCUS, "Wizard was cancelled. Put focus in the saved pane.");
			}
			paneState.requestFocusToPaneBeforeWizard();
		} else {
			if(logger.isDebugEnabled(McStandardMarkers.FOCUS)) {
				// The debug check comes first so the pane title is only computed when debug
				// logging is enabled.
				logger.debug(McStandardMarkers.FOCUS, "Request focus to {} when launch is complete.", paneState.getTitle().asString());
			}
			paneState.requestFocus();
		}
	}

	void launchIsCancelled() {
		wasLaunchCancelled = true;
	}

	@Override
	public String toString() {
		return "Request focus when launch is completed.";
	}
}
