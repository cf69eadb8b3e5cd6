package com.zalralix.client.pane.model.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;

/* Starts the cell editor of the current row once the GUI has caught up. */
final class McStartCellEditorRunnable implements MiRequestRunner.MiRunnable {

	private final McPaneModelStateCallbackManager stateCallbackManager;

	McStartCellEditorRunnable(final McPaneModelStateCallbackManager stateCallbackManager) {
		this.stateCallbackManager = stateCallbackManager;
	}

	@Override
	public void run() {
		stateCallbackManager.startCellEditor();
	}

	@Override
	public String toString() {
		return "Start cell editor";
	}
}
