/*
 * Request-runner finalize step that removes one row, identified by key, from a buffer table on the
 * display thread.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.MiIdentifier;

import org.eclipse.swt.widgets.Display;

final class McRemoveBufferTableRowRunnable implements MiRequestRunner.MiRunnableFinalize {

	private final McBufferTable bufferTable;
	private final MiIdentifier identifier;

	McRemoveBufferTableRowRunnable(final McBufferTable bufferTable, final MiIdentifier identifier) {
		this.bufferTable = bufferTable;
		this.identifier = identifier;
	}

	/**
	 * The edge is ignored; asyncExec only queues the removal, so run returns before the row is
	 * gone.
	 */
	@Override
	public void run(final MiRequestRunner.MeIngoingEdge edge) {
		// Remove the row asynchronously on the display thread.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				bufferTable.removeRow(identifier);
			}

		});
	}

	@Override
	public String toString() {
		return "Remove buffer table row";
	}
}
