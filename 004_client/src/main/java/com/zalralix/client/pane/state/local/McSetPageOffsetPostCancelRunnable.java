package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

/**
 * A runnable which is used as post cancel for the "setPageOffset" api method.
 * This post cancel will put the page offset back to the original value if the
 * paging operation is cancelled.
 *
 */
final class McSetPageOffsetPostCancelRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneStateZalralix paneState;
	private final int originalPageOffsetValue;

	McSetPageOffsetPostCancelRunnable(final McPaneStateZalralix paneStateToUse) {
		paneState = paneStateToUse;
		// Read at construction, so this must be created before the offset changes; run() restores
		// this value.
		originalPageOffsetValue = paneState.getPaneSearchHandler().getPageOffset();
	}

	@Override
	public void run() {
		paneState.getPaneSearchHandler().setPageOffset(originalPageOffsetValue);
		// Also removes the transient focus strategy, like the one McSetPageOffSetPreRunnable
		// pushes.
		paneState.removeTransientFocusStrategy();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(paneState.getTitle().asString());
		sb.append(" Set page offset to: ");
		sb.append(originalPageOffsetValue);
		return sb.toString();
	}

}
