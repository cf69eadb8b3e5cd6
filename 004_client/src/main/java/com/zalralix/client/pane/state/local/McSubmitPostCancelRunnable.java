/*
 * Post-cancel step for a submit: on the display thread it calls the inherited `setNewValues`,
 * whose base class received the delta map as an option at construction, and then refreshes the
 * pane's data in the GUI.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.values.MiGuiValue;

import org.eclipse.ui.PlatformUI;

final class McSubmitPostCancelRunnable extends McAbstractSubmitPostCancelRunnable implements
		MiRequestRunner.MiRunnable {

	McSubmitPostCancelRunnable(
			final McPaneStateZalralix paneState,
			final MiMap<MiIdentifier, MiPair<MiGuiValue<?>, MiGuiValue<?>>> deltaMap) {
		super(paneState, McOpt.opt(deltaMap));
	}

	@Override
	public void run() {
		// `syncExec` blocks until both GUI updates are done and keeps the values written before
		// the refresh reads them.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				setNewValues();
				paneState.refreshDataInGui();
			}
		});
	}

	@Override
	public String toString() {
		return "Submit post cancel"; //$NON-NLS-1$
	}
}
